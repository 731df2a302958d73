/*
 * Lets a host reach the UserListAdapter behind a fragment's user list.
 */
package com.dorvania.app.findpeople;

public interface UserListFragment {

    UserListAdapter getAdapter();
}
