/*
 * Supplies the server, web socket and client events addresses, a feed base URL for a given format,
 * and the environment name.
 */
package com.dorvania.app.network;

import android.support.annotation.NonNull;

public interface Host {
    @NonNull
    String getServerAddress();
    @NonNull
    String getWebSocketAddress();
    @NonNull
    String getClientEventsUrl();
    @NonNull
    String getFeedBaseUrl(@NonNull String format);
    @NonNull
    String getEnvironment();
}
