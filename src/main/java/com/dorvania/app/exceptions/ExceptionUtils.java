/*
 * Static helpers that classify Throwables from network calls: connection failures by exception
 * type, Retrofit's RxJava HttpException, and groups of HTTP status codes. Only the throwable
 * itself is tested, never its cause chain.
 */
package com.dorvania.app.exceptions;

import android.support.annotation.NonNull;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

public class ExceptionUtils {

    /**
     * Private constructor; the class holds only static helpers.
     */
    private ExceptionUtils() {

    }

    /**
     * True for an unknown host, a socket timeout or a refused connect; the checks use instanceof,
     * so subclasses count too.
     */
    public static boolean isConnectionError(@NonNull Throwable throwable) {
        return isUnknownHostException(throwable) || isSocketTimeoutException(throwable)
                || isConnectException(throwable);
    }

    public static boolean isHttpException(@NonNull Throwable throwable) {
        return throwable instanceof HttpException;
    }

    @NonNull
    public static HttpException getHttpException(@NonNull Throwable throwable) {
        // Throws IllegalArgumentException with the original as cause when the type does not match,
        // so callers test with isHttpException first, as isAuthenticationError does.
        if (throwable instanceof HttpException)
            return (HttpException) throwable;
        else
            throw new IllegalArgumentException("Exception is not of type HttpException", throwable);
    }

    public static boolean hasContentGone(@NonNull HttpException httpException) {
        int errorCode = httpException.code();
        // Forbidden, not found and gone are all treated as content that can no longer be reached.
        return errorCode == 403 || errorCode == 410 || errorCode == 404;
    }

    public static boolean isAuthenticationError(@NonNull Throwable throwable) {
        if (isHttpException(throwable)) {
            HttpException httpException = getHttpException(throwable);
            return httpException.code() == 401; // Unauthorized
        }
        return false;
    }

    private static boolean isUnknownHostException(@NonNull Throwable throwable) {
        return throwable instanceof UnknownHostException;
    }

    private static boolean isSocketTimeoutException(@NonNull Throwable throwable) {
        return throwable instanceof SocketTimeoutException;
    }

    private static boolean isConnectException(@NonNull Throwable throwable) {
        return throwable instanceof ConnectException;
    }
}
