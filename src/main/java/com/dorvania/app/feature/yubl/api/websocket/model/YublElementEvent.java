/*
 * Base for element events in which each public camelCase accessor just forwards to a protected
 * snake_case property that subclasses implement, so callers only ever see the camelCase names; all
 * four values are marked non-null.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

public abstract class YublElementEvent extends Event {

    @NonNull
    public String yublId() {
        return yubl_id();
    }

    @NonNull
    public String elementId() {
        return element_id();
    }

    @NonNull
    public String userId() {
        return user_id();
    }

    @NonNull
    public String creatorId() {
        return creator_id();
    }


    @NonNull
    protected abstract String yubl_id();

    @NonNull
    protected abstract String element_id();

    @NonNull
    protected abstract String user_id();

    @NonNull
    protected abstract String creator_id();
}
