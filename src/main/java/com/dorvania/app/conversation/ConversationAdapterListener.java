/*
 * Declares one callback, onYublLoaded, that receives a Yubl.
 */
package com.dorvania.app.conversation;

import com.dorvania.model.Yubl;

public interface ConversationAdapterListener {

    void onYublLoaded(Yubl yubl);

}
