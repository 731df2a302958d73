/*
 * Keeps the message in its own field, which getMessage returns; the superclass receives none.
 */
package com.dorvania.model.exception;

public class UserBlockedException extends Exception {

    private String detailMessage;

    public UserBlockedException(String message) {
        detailMessage = message;
    }

    @Override
    public String getMessage() {
        return detailMessage;
    }
}
