package com.dorvania.app.common.exceptions;

import android.support.annotation.NonNull;

/**
 * General exception which can be used to signal failed operations nicely
 */
public class OperationFailedException extends Exception {
    public OperationFailedException(@NonNull String operation) {
        // Prefixes the operation, so "upload" gives "Operation failed: upload".
        super("Operation failed: " + operation);
    }
}
