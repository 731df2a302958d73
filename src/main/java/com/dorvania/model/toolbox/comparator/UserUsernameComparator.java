/*
 * Orders users by username with String.compareTo, so the order is case-sensitive and goes by
 * UTF-16 code unit. A null or empty username sorts after any non-empty one, and two such usernames
 * compare equal.
 */
package com.dorvania.model.toolbox.comparator;

import com.dorvania.model.User;

import java.util.Comparator;

public class UserUsernameComparator implements Comparator<User> {

    @Override
    public int compare(User user1, User user2) {

        boolean name1Empty = false;
        boolean name2Empty = false;

        String name1 = user1.getUsername();
        if (name1 == null || name1.length() == 0) {
            name1Empty = true;
        }

        String name2 = user2.getUsername();
        if (name2 == null || name2.length() == 0) {
            name2Empty = true;
        }

        return (name1Empty && name2Empty) ? 0 : (name1Empty) ? 1 : (name2Empty) ? -1 : name1.compareTo(name2);
    }
}
