package com.dorvania.model.internal;

/**
 * Hook set through Builder.before or Builder.after; it receives the request it was set on.
 */
public interface RequestRunnable<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param request The input argument
     */
    void run(Request<T> request);

}
