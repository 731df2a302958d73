/*
 * Runs one Request as a small state machine: an optional pre-runnable, then body encoding and the
 * network call, then an optional post-runnable, stopping early once the request carries an error.
 * After each step, any result left on the request is cleared and pushed to the subscription
 * manager for the request's subscription URI. DELETE requests are pushed as a delete and all
 * others as an update. When the loop ends, that URI gets an error, unless the config handles it,
 * or a completion.
 */
package com.dorvania.model.internal.tasks.network;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.model.exception.NoNetworkException;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.RequestRunnable;
import com.dorvania.model.internal.adapter.encoder.JsonEncoder;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.network.NetworkRequestHandler;
import com.dorvania.model.internal.subscription.SubscriptionManager;
import com.dorvania.model.internal.tasks.Task;

public class NetworkRequestTask<T> extends Task<T> {
    private static final String TAG = NetworkRequestTask.class.getSimpleName();

    private final Context context;
    private final SharedModelConfig config;
    private final Request<T> request;

    /**
     * Result as it stood right after the network step; run clears the request's result after
     * notifying, so this copy is what the post-runnable receives.
     */
    private T networkResult;
    /**
     * Next step to perform; it starts at EXECUTE_PRE_RUNNABLE and only moves forward, so each step
     * runs at most once per task.
     */
    private State state;

    private enum State {
        EXECUTE_PRE_RUNNABLE,
        NETWORK_REQUEST,
        EXECUTE_POST_RUNNABLE,
        FINISHED;
    }

    public NetworkRequestTask(@NonNull Context context,
            @NonNull SharedModelConfig config, @NonNull Request<T> request) {
        this.context = context;
        this.config = config;
        this.request = request;

        this.state = State.EXECUTE_PRE_RUNNABLE;
    }

    @Override
    public void run() {
        Uri uri = request.getSubscriptionUri();

        // Steps continue until FINISHED or until a step leaves an error on the request; an error
        // from the pre-runnable, for example, skips the network call and the post-runnable.
        while (state != State.FINISHED && !request.hasError()) {
            try {
                State oldState = state;

                state = handleRequestForState(state, request);

                T result = request.getResult();

                // oldState is the step just performed, so this branch sees the outcome of the
                // network call.
                if (oldState == State.NETWORK_REQUEST) {
                    networkResult = result;

                    // With offline support, a NoNetworkException is cleared so the loop goes on to
                    // the post-runnable and ends with completion rather than error; other errors
                    // stay set.
                    if (request.hasError() && request.hasOfflineSupport()) {
                        Exception error = request.getError();
                        if (error instanceof NoNetworkException) {
                            request.setError(null);
                        }
                    }
                }

                // Clearing the result before notifying means a later step's check sees only a
                // result that step set itself, not this one again.
                if (result != null && uri != null) {
                    request.setResult(null);
                    notifyUpdate(uri, result);
                }

            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                request.setError(e);
            }
        }

        if (uri != null) {
            if(request.hasError()) {
                notifyError(uri, request.getError());
            } else {
                notifyComplete(uri);
            }
        }

    }

    @NonNull
    private State handleRequestForState(State state, Request<T> request) throws Exception {
        switch (state) {
            case EXECUTE_PRE_RUNNABLE:
                RequestRunnable<T> requestRunnable = request.getPreRunnable();
                if (requestRunnable != null) {
                    requestRunnable.run(request);
                }

                return State.NETWORK_REQUEST;
            case NETWORK_REQUEST:
                encodeBody();

                NetworkRequestHandler<T> networkRequestHandler = new NetworkRequestHandler<>(context, config);
                networkRequestHandler.handleRequest(request);
                return State.EXECUTE_POST_RUNNABLE;
            case EXECUTE_POST_RUNNABLE:
                requestRunnable = request.getPostRunnable();
                if (requestRunnable != null) {
                    // The post-runnable gets the network result back on the request; without a
                    // post-runnable the result stays null, so nothing is notified after this step.
                    request.setResult(networkResult);
                    requestRunnable.run(request);
                }

                return State.FINISHED;
        }

        return State.FINISHED;
    }

    /**
     * Replaces the body with its JSON encoding only when both a body and an encoder are set. It
     * runs before the handler is built so the request goes out with the encoded text.
     */
    private void encodeBody() throws Exception {
        Request.Body body = request.getBody();
        if (body != null) {
            JsonEncoder jsonEncoder = body.getDataEncoder();
            if (jsonEncoder != null) {
                Object data = body.getData();
                String encodedJson = jsonEncoder.encode(data);
                body.setBody(encodedJson);
            }
        }
    }

    private void notifyComplete(@NonNull Uri uri) {
        config.subscriptions().notifyComplete(uri);
    }

    private void notifyError(@NonNull Uri uri, @NonNull Exception e) {
        // When handleNetworkException returns true the config has taken the error and subscribers
        // are not told.
        if (!config.handleNetworkException(e)) {
            config.subscriptions().notifyError(uri, e);
        }
    }

    private void notifyUpdate(@NonNull Uri uri, @NonNull T result) {
        SubscriptionManager subscriptionManager = config.subscriptions();

        if ("DELETE".equals(request.getMethod())) {
            subscriptionManager.notifyDelete(uri);
        } else {
            subscriptionManager.notifyUpdate(uri, result);
        }
    }

}
