/*
 * Enumerates six background styles: default, lighter, call, missed call, error and info.
 */
package com.dorvania.model.internal.notifications;

public enum BackgroundType {
    DEFAULT,
    LIGHTER,
    CALL,
    MISSED_CALL,
    ERROR,
    INFO
}
