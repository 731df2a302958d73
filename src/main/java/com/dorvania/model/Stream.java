/*
 * List of Conversation objects whose put method replaces a matching entry or else appends.
 */
package com.dorvania.model;

import java.util.ArrayList;
import java.util.Collection;

public class Stream extends ArrayList<Conversation> {
    public Stream() {
        super();
    }

    public Stream(int capacity) {
        super(capacity);
    }

    public Stream(Collection<? extends Conversation> collection) {
        super(collection);
    }

    public void put(Conversation conversation) {
        if (conversation != null) {
            // indexOf matches by Conversation.equals, so an equal conversation replaces the stored
            // one in its current position. A null conversation is ignored.
            int index = this.indexOf(conversation);
            if (index > -1) {
                this.set(index, conversation);
            } else {
                this.add(conversation);
            }
        }
    }
}
