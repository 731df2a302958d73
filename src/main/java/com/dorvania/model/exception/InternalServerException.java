package com.dorvania.model.exception;

/**
 * Error when an Internal Server Error (500) is returned.
 */
public class InternalServerException extends ServerException {

    /**
     * Status code is always 500.
     */
    public InternalServerException(String message) {
        super(message, 500);
    }
}
