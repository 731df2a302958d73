/*
 * Single no-argument callback for a click on the notification badge.
 */
package com.dorvania.framework.interfaces;

public interface INotificationBadgeListener {
    void onBadgeClick();
}
