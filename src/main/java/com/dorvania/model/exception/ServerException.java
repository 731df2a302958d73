package com.dorvania.model.exception;

/**
 * Generic error carrying the message and HTTP status code returned by the server.
 */

public class ServerException extends Exception {

    /**
     * HTTP 401 Unauthorized.
     */
    public static final int ERROR_UNAUTHORIZED = 401;

    private String detailMessage;

    private int statusCode;

    /**
     * The message is stored here rather than passed to Exception, so getMessage is overridden to
     * return it.
     */
    public ServerException(String message, int statusCode) {
        detailMessage = message;
        this.statusCode = statusCode;
    }

    @Override
    public String getMessage() {
        return detailMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
