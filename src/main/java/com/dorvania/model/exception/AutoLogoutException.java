/*
 * Checked exception adding nothing to Exception; its constructors forward an optional message and
 * cause.
 */
package com.dorvania.model.exception;

public class AutoLogoutException extends Exception {

    public AutoLogoutException() {
    }

    public AutoLogoutException(String detailMessage) {
        super(detailMessage);
    }

    public AutoLogoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
