package com.dorvania.app.network;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Circuit breaker for outgoing requests.
 *
 * Every SocketTimeoutException (including a 504 gateway timeout response) counts as a fail.
 * After 5 consecutive fails the circuit is opened and for the next 30 seconds requests
 * are not executed but fail straight away with a SocketTimeoutException.
 * The circuit is closed again as soon as a request succeeds.
 */

public class CircuitBreakerInterceptor implements Interceptor {
  /**
   * This is added to SystemClock.elapsedRealtime(), which counts milliseconds, so 30000 keeps the
   * circuit open for 30 seconds.
   */
  @VisibleForTesting
  static final int CIRCUIT_BREAK_TIME_IN_SECS = 30000;
  private static final int CIRCUIT_TRIP_FAIL_COUNT = 5;
  private static final String TAG = "CircuitBreaker";

  private long breakTime;
  private int failCount;
  private Analytics analytics;
  private Logger logger;

  CircuitBreakerInterceptor(@NonNull Analytics analytics, @NonNull Logger logger) {
    this.analytics = analytics;
    this.logger = logger;
    failCount = 0;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    try {
      // execute request unless circuit is broken
      if (isConnectionBroken()) {
        throw new SocketTimeoutException("Circuit broken. Don't execute request.");
      }

      Request request = chain.request();
      Response response = chain.proceed(request);

      // check if response code is of request timeout
      if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
        // A 504 counts as a fail. The caller gets the timeout, not the response.
        response.close();
        throw new SocketTimeoutException(response.message());
      }

      // Any other response, error codes included, resets the count to zero.
      closeCircuit();
      return response;

    } catch (SocketTimeoutException exception) {
      synchronized (this) {
        incrementFailCount();
        // Trips once the count reaches five and the circuit is not already open.
        if (circuitNeedsBreaking()) {
          breakCircuit();
        }
      }
      // Rethrown so callers still see the timeout after it is counted. Other IOExceptions skip the
      // catch and are not counted.
      throw exception;
    }
  }

  private synchronized boolean isConnectionBroken() {
    // elapsedRealtime ignores wall-clock changes, so adjusting the clock cannot shorten the break.
    // A breakTime of 0 means the circuit is closed.
    return SystemClock.elapsedRealtime() < breakTime;
  }

  private boolean circuitNeedsBreaking() {
    return failCount >= CIRCUIT_TRIP_FAIL_COUNT && !isConnectionBroken();
  }

  private void incrementFailCount() {
    failCount++;
    logger.debug(TAG, "Circuit breaker incremented count to " + failCount);
  }

  private synchronized void closeCircuit() {
    logger.debug(TAG, "Close circuit");
    failCount = 0;
    breakTime = 0; // we can get rid of this since breaktime would be in the past but clean up anyway
    analytics.circuitClosed();
  }

  private void breakCircuit() {
    logger.debug(TAG, "Break circuit");
    breakTime = SystemClock.elapsedRealtime() + CIRCUIT_BREAK_TIME_IN_SECS;
    analytics.circuitOpen();
  }
}
