/*
 * Base for events tied to one user; it requires a non-null user id.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

public abstract class UserEvent extends Event {

    @NonNull
    public abstract String user_id();
}
