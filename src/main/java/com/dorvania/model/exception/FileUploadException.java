package com.dorvania.model.exception;

/**
 * Error reported to subscribers when a file upload fails.
 */
public class FileUploadException extends Exception {

    public FileUploadException(String detailMessage) {
        super(detailMessage);
    }
}
