/*
 * Callback for receiving an InternalServerException reported by server code.
 */
package com.dorvania.model;

import com.dorvania.model.exception.InternalServerException;

public interface ServerErrorListener {
    void onServerError(InternalServerException exception);
}
