package com.dorvania.app.toolbox.sorting;

import com.dorvania.model.User;

import java.util.Comparator;

/**
 * Orders users alphabetically, ignoring case, by the "First Last" name the lists show. A missing
 * first or last name counts as empty.
 */
public class UserNameComparator implements Comparator<User> {

    @Override
    public int compare(User lhs, User rhs) {
        return getName(lhs).compareToIgnoreCase(getName(rhs));
    }

    private static String getName(User user) {
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        return (firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "");
    }
}
