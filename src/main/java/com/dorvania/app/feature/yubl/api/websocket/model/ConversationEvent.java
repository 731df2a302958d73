/*
 * Abstract base for events that carry a non-null conversation_id.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import android.support.annotation.NonNull;

public abstract class ConversationEvent extends Event {
    @NonNull
    public abstract String conversation_id();
}
