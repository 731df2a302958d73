package com.dorvania.model.exception;

/**
 * Exception to allow an API call to report that the user account has been blocked.
 */

public class AccountBlockedException extends Exception {

    /**
     * No-argument form leaves both message and cause null.
     */
    public AccountBlockedException() {}

    public AccountBlockedException(String detailMessage) {
        super(detailMessage);
    }

    public AccountBlockedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
