/*
 * Two notification kinds: ERROR and INFO.
 */
package com.dorvania.app.notifications;

public enum NotificationType {
    ERROR,
    INFO
}
