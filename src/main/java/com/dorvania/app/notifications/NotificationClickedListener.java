/*
 * Callback fired when a NotificationContentView is tapped; it receives the tapped wrapper so the
 * receiver can dismiss or inspect it.
 */
package com.dorvania.app.notifications;

public interface NotificationClickedListener {

    void onNotificationClicked(NotificationContentView contentView);

}
