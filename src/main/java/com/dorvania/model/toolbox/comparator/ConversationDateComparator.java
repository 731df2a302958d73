/*
 * Orders conversations by their update date, ascending or descending as chosen at construction. A
 * missing date sorts after any present date in both directions, and two missing dates compare
 * equal; the direction flag only flips the result of comparing two present dates.
 */
package com.dorvania.model.toolbox.comparator;

import com.dorvania.model.Conversation;

import java.util.Comparator;
import java.util.Date;

public class ConversationDateComparator implements Comparator<Conversation> {

    private boolean ascending;

    public ConversationDateComparator(boolean ascending) {
        super();
        this.ascending = ascending;
    }

    @Override
    public int compare(Conversation lhs, Conversation rhs) {

        int order = 1;

        Date lDate = lhs.getUpdatedAt();
        Date rDate = rhs.getUpdatedAt();

        if (lDate == null) {
            if (rDate == null) {
                order = 0;
            } else {
                order = 1;
            }
        } else {
            if (rDate == null) {
                order = -1;
            } else {
                int comparison = lDate.compareTo(rDate);
                if (!ascending) {
                    comparison *= -1;
                }
                order = comparison;
            }
        }

        return order;
    }

}
