/*
 * Mutable holder for paging state: whether another page may exist, and which loaded interaction
 * the latest page request was bounded by, cleared once its response is checked.
 */
package com.dorvania.app.votes;

import com.dorvania.model.Interaction;

public class PagingInfo {
    private boolean hasMorePages;
    private Interaction lastRequestedInteraction;

    public boolean hasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public Interaction getLastRequestedInteraction() {
        return lastRequestedInteraction;
    }

    public void setLastRequestedInteraction(Interaction lastRequestedInteraction) {
        this.lastRequestedInteraction = lastRequestedInteraction;
    }
}
