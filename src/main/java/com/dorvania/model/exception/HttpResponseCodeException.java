/*
 * Checked exception that keeps the HTTP response code for getCode and builds its message from that
 * code and the detail text.
 */
package com.dorvania.model.exception;

/**
 * An exception to return an Http Response Code.
 */
public class HttpResponseCodeException extends Exception {

    private int code;

    public HttpResponseCodeException(int responseCode, String detailMessage) {
        this(responseCode, detailMessage, null);
    }

    public HttpResponseCodeException(int responseCode, String detailMessage, Throwable t) {
        // Code 404 with detail "x" gives "Invalid http response code: 404, message: x".
        super("Invalid http response code: " + responseCode + ", message: " + detailMessage, t);
        this.code = responseCode;
    }

    public int getCode() {
        return code;
    }

}
