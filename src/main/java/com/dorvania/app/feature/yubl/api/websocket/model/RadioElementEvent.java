/*
 * Base for radio events that adds a required child element id and an integer count to element
 * events.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

public abstract class RadioElementEvent extends YublElementEvent {

    @NonNull
    protected abstract String child_element_id();

    @NonNull
    public String childElementId() {
        return child_element_id();
    }

    public abstract int count();
}
