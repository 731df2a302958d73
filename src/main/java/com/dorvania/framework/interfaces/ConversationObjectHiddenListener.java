/*
 * Single-method callback handed the conversation object wrapper reported as hidden.
 */
package com.dorvania.framework.interfaces;

import com.dorvania.framework.data.yubl.ConversationObjectWrapper;

public interface ConversationObjectHiddenListener {
    void onConversationObjectHidden(ConversationObjectWrapper cow);
}
