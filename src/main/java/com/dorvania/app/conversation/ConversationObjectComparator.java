/*
 * Orders ConversationObjects, each cast to Yubl, by date: by default it compares creation dates in
 * ascending order, while reverse mode compares timestamps and puts the later one first.
 */
package com.dorvania.app.conversation;

import com.dorvania.model.ConversationObject;
import com.dorvania.model.Yubl;

import java.util.Comparator;
import java.util.Date;

public class ConversationObjectComparator implements Comparator<ConversationObject> {

    private final boolean reverse;

    public ConversationObjectComparator() {
        this(false);
    }

    public ConversationObjectComparator(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public int compare(ConversationObject lhs, ConversationObject rhs) {
        Yubl lObj = (Yubl) lhs;
        Yubl rObj = (Yubl) rhs;

        final Date lDate = reverse ? lObj.getTimestamp() : lObj.getCreatedAt();
        final Date rDate = reverse ? rObj.getTimestamp() : rObj.getCreatedAt();

        return reverse ? reverse(lDate, rDate) : lDate.compareTo(rDate);
    }

    /**
     * Descending order by milliseconds: equal dates give 0, and an earlier lhs gives 1 so it sorts
     * after rhs; for example, 100 ms against 200 ms returns 1.
     */
    private int reverse(Date lhs, Date rhs) {
        if (lhs.equals(rhs)) {
            return 0;
        }

        if (lhs.getTime() < rhs.getTime()) {
            return 1;
        }

        return -1;
    }

}
