package com.dorvania.model.exception;

/**
 * Error when a request is made while the device has no network connection.
 */
public class NoNetworkException extends Exception {

    public NoNetworkException(String detailMessage) {
        super(detailMessage);
    }
}
