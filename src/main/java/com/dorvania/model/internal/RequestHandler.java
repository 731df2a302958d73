/*
 * Declares a single abstract hook that subclasses implement to process a Request.
 */
package com.dorvania.model.internal;

import android.support.annotation.NonNull;

public abstract class RequestHandler<ResultType> {

    public abstract void handleRequest(@NonNull Request<ResultType> request);

}
