/*
 * Base for events about a single yubl, identified by its non-null yubl_id.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

public abstract class YublEvent extends Event {
    @NonNull
    public abstract String yubl_id();
}
