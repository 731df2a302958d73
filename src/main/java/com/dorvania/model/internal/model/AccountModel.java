/*
 * Handles account and session work: login, logout, registration, SMS verification, password checks
 * and changes, device tokens, profile and privacy updates, availability lookups and account
 * deletion. Each operation either passes a built Request to config.submit with a subscription Uri,
 * or calls a config.network() method with a GetData listener bound to a Uri. Callers observe a
 * result by subscribing on that same Uri through config.subscriptions(). Session state lives in
 * the shared SharedModelConfig: access token, user id, session id, device token, and the
 * first-time and validated flags. Login runs as a chain: store the token, handle the device token,
 * fetch the current user, and only then publish the Login on the public login Uri.
 */
package com.dorvania.model.internal.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.ChangePasswordResult;
import com.dorvania.model.DeleteAccountResponse;
import com.dorvania.model.Login;
import com.dorvania.model.MatchResult;
import com.dorvania.model.Model;
import com.dorvania.model.PhoneNumberAvailability;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.User;
import com.dorvania.model.UsernameAvailableResult;
import com.dorvania.model.exception.GatewayTimeoutException;
import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.adapter.decoder.GenericJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.UsernameAvailableResultJsonDecoder;
import com.dorvania.model.internal.network.ResponseListenerWithHeaders;
import com.dorvania.model.internal.network.request.ChangePasswordRequest;
import com.dorvania.model.internal.network.request.DeviceTokenRequest;
import com.dorvania.model.internal.network.request.LoginRequest;
import com.dorvania.model.internal.network.request.RegistrationRequest;
import com.dorvania.model.internal.network.request.SMSVerificationCodeResponse;
import com.dorvania.model.internal.network.request.SubmitSMSVerificationCodeRequest;
import com.dorvania.model.internal.network.request.SubmitSMSVerificationCodeResponse;
import com.dorvania.model.internal.network.request.VerifyPasswordRequest;
import com.dorvania.model.internal.subscription.SubscriptionManager;

import java.util.Date;
import java.util.Map;

public class AccountModel {
    /**
     * Response header whose value is stored as the session id after registration, or before a
     * registration retry.
     */
    public static final String HEADER_SESSION_ID = "session-id";

    private static final String PARAM_COUNTRY_CODE = "country_code";
    private static final String PARAM_PHONE_NUMBER = "phone_number";
    private static final String PARAM_USERNAME = "username";

    private static final String ENDPOINT_AUTH = "auth";
    private static final String PATH_DELETE_ACCOUNT = "delete_account";
    private static final String PATH_DEVICE_TOKEN = "devices";
    private static final String PATH_VERIFY_POST = "verify/post";
    private static final String PATH_VERIFY_GET = "verify/get";

    private static final String PATH_PHONE = "phone";

    private static final String PATH_LOGIN = "login";
    /**
     * Unlike the other paths here, this one starts with a slash, giving "/auth/login".
     */
    private static final String ENDPOINT_AUTH_LOGIN = "/" + ENDPOINT_AUTH + "/" + PATH_LOGIN;

    private static final String PATH_AVAILABLE = "available";
    /**
     * Resolves to "auth/register/available". getUsernameAvailability uses it both as the request
     * path and as the internal subscription Uri.
     */
    private static final String PATH_AUTH_REGISTER_AVAILABLE =
            ENDPOINT_AUTH + "/register/" + PATH_AVAILABLE;

    private static final String INTERNAL_LOGIN_PATH = "internal_login";
    private static final String PATH_LOGOUT = "logout";
    private static final String PATH_REGISTER = "register";

    /**
     * Set to true on the first registration retry, and nothing in this class resets it. So all
     * register calls on one AccountModel share a single retry.
     */
    private boolean hasRetriedOnGatewayTimeout = false;
    private SharedModelConfig config;

    public AccountModel(SharedModelConfig config) {
        this.config = config;
    }

    public void login(String username, String phoneNumber, String password, String deviceToken) {
        final LoginRequest loginRequest = new LoginRequest(username, phoneNumber, password, deviceToken);
        Request<Login> request = new Request.Builder<Login>()
                .post(ENDPOINT_AUTH_LOGIN)
                .body(loginRequest, LoginRequest.class)
                .decoder(new GenericJsonDecoder<>(Login.class))
                .build();

        // The request answers on this internal Uri. Public subscribers listen on
        // fromAuth(PATH_LOGIN) instead, and CustomLoginFlowSubscriber forwards results there once
        // the user has been fetched.
        Uri loginUri = InternalUriBuilder.buildUri(INTERNAL_LOGIN_PATH);

        request.setSubscriptionUri(loginUri);

        config.submit(request, loginUri, new CustomLoginFlowSubscriber(InternalUriBuilder.fromAuth(PATH_LOGIN), deviceToken, loginRequest));
    }

    public void subscribeToLogin(Subscriber<Login> subscriber) {
        Uri loginUri = InternalUriBuilder.fromAuth(PATH_LOGIN);
        config.subscriptions().subscribe(loginUri, subscriber);
    }

    /**
     * Both branches clear the session the same way. The difference is that a manual logout first
     * posts to auth/logout.
     */
    public void logout(boolean autoLogout) {
        if (autoLogout) {
            config.clear();
            config.setFirstTimeUser(false);
        } else {
            Request<SuccessResult> request = new Request.Builder<SuccessResult>()
                    .post(ENDPOINT_AUTH)
                    .path(PATH_LOGOUT)
                    .setAccessToken(config.getAccessToken())
                    .build();
            // No Uri and no subscriber are given, so the outcome of the logout request is never
            // observed.
            config.submit(request, null, null);

            config.clear();
            config.setFirstTimeUser(false);
        }
    }

    public boolean isLoggedIn() {
        String accessToken = config.getAccessToken();
        // An empty token counts as logged out, just like a missing one.
        return (accessToken != null && accessToken.length() > 0);
    }

    public boolean isCurrentUser(@Nullable String userId) {
        String currentUserId = getCurrentUserId();
        // The placeholder userId "me" matches whenever a user id is stored. A null stored id never
        // matches.
        if (currentUserId != null && (currentUserId.equals(userId) || "me".equals(userId))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFirstTimeUser() {
        return config.isFirstTimeUser();
    }

    public String getCurrentUserId() {
        return config.getUserId();
    }

    public void register(String username, String password,
                         Date dateOfBirth, String firstName, String lastName,
                         String countryCode, String phoneNumber) {
        final RegistrationRequest request = new RegistrationRequest(username, password,
                dateOfBirth, firstName, lastName, countryCode, phoneNumber);

        // A local class, so it can capture the request and reuse it for the retry. The retry needs
        // a fresh instance bound to the same register Uri.
        class RegistrationResponseListener extends GetData<User> implements
                ResponseListenerWithHeaders<User> {

            RegistrationResponseListener(Uri uri, SubscriptionManager subscriptions) {
                super(uri, subscriptions);
            }

            @Override
            public void onResponse(User response, Map<String, String> headers) {
                // A successful response stores the new user id and session id. A null response
                // clears both, so no stale session remains.
                if (response != null) {
                    config.setUserId(response.getId());
                    config.setFirstTimeUser(false);
                    // If the header is absent, the stored session id becomes whatever headers.get
                    // returns for a missing key.
                    config.setSessionId(headers.get(HEADER_SESSION_ID));
                } else {
                    config.setUserId(null);
                    config.setSessionId(null);
                }

                // Publishing happens after the config update, so subscribers already see the new
                // user id when they are notified.
                super.onResponse(response);
            }

            @Override
            public void onError(Exception e) {
                // Only a GatewayTimeoutException that carries headers triggers a retry. Every
                // other error, and a second timeout, falls through to super.onError and reaches
                // subscribers.
                if (e instanceof GatewayTimeoutException) {
                    GatewayTimeoutException gatewayTimeoutException = (GatewayTimeoutException) e;
                    Map<String, String> headers = gatewayTimeoutException.getHeaders();
                    // Retry the registration once with the session id from the timeout response
                    if (headers != null && !hasRetriedOnGatewayTimeout) {
                        hasRetriedOnGatewayTimeout = true;
                        config.setSessionId(headers.get(HEADER_SESSION_ID));
                        config.network().register(request, new RegistrationResponseListener(
                                InternalUriBuilder.fromAuth(PATH_REGISTER), config.subscriptions()
                        ));
                        // Returning here keeps the first timeout away from subscribers; they only
                        // hear the outcome of the retry.
                        return;
                    }
                }
                super.onError(e);
            }
        }

        config.network().register(request, new RegistrationResponseListener(
                InternalUriBuilder.fromAuth(PATH_REGISTER), config.subscriptions()
        ));
    }

    public void subscribeToRegistration(Subscriber<User> subscriber) {
        Uri registerUri = InternalUriBuilder.fromAuth(PATH_REGISTER);
        config.subscriptions().subscribe(registerUri, subscriber);
    }

    public void requestVerificationCode() {
        // The result is published on the verify/get Uri, which subscribeToRequestVerificationCode
        // listens on.
        GetData<SMSVerificationCodeResponse> getData = new GetData<>(InternalUriBuilder.fromAuth(PATH_VERIFY_GET), config.subscriptions());
        config.network().getVerificationCode(getData);
    }

    public void subscribeToRequestVerificationCode(Subscriber<Object> subscriber) {
        Uri uri = InternalUriBuilder.fromAuth(PATH_VERIFY_GET);
        config.subscriptions().subscribe(uri, subscriber);
    }

    public void submitVerificationCode(String code) {
        SubmitSMSVerificationCodeRequest smsVerificationCodeRequest = new SubmitSMSVerificationCodeRequest(code);
        // The result is published on the verify/post Uri, which subscribeToSubmitVerificationCode
        // listens on.
        GetData<SubmitSMSVerificationCodeResponse> getData = new GetData<>(InternalUriBuilder.fromAuth(PATH_VERIFY_POST), config.subscriptions());
        config.network().submitVerificationCode(smsVerificationCodeRequest, getData);
    }

    public void verifyPassword(String password, Subscriber<MatchResult> subscriber) {
        String action = "verify_password";
        // The Uri is built from the stored user id, and the caller's subscriber is attached before
        // the request is sent so the response is not missed.
        Uri uri = InternalUriBuilder.fromUserWithAction(getCurrentUserId(), action);
        if (subscriber != null) {
            config.subscriptions().subscribe(uri, subscriber);
        }

        final VerifyPasswordRequest verifyPasswordRequest = new VerifyPasswordRequest(password);
        config.network().verifyPassword(verifyPasswordRequest, new GetData<MatchResult>(uri, config.subscriptions()));
    }

    /**
     * Shared by every changePassword call. When the server returns a non-empty access token, this
     * stores it, so the session stays usable after the password changes.
     */
    private final Subscriber<ChangePasswordResult> changePasswordSubscriber = new CallbackSubscriber<ChangePasswordResult>() {
        @Override
        public void onUpdate(Uri uri, ChangePasswordResult changePasswordResult) {
            super.onUpdate(uri, changePasswordResult);
            if (!TextUtils.isEmpty(changePasswordResult.getAccessToken())) {
                config.setAccessToken(changePasswordResult.getAccessToken());
            }
        }
    };

    public void changePassword(String oldPassword, String newPassword, Subscriber<ChangePasswordResult> subscriber) {
        String action = "change_password";
        Uri changePasswordUri = InternalUriBuilder.fromUserWithAction(getCurrentUserId(), action);
        // The caller's subscriber is added before the internal one.
        if (subscriber != null)
            config.subscriptions().subscribe(changePasswordUri, subscriber);

        // Subscribed on every changePassword call, on the Uri of the user current at that time.
        config.subscriptions().subscribe(changePasswordUri, changePasswordSubscriber);

        final ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(oldPassword, newPassword);
        config.network().changePassword(changePasswordRequest, new GetData<ChangePasswordResult>(changePasswordUri, config.subscriptions()));
    }

    public String getDeviceToken() {
        return config.getDeviceToken();
    }

    public void updateDeviceToken(String deviceToken, Subscriber<SuccessResult> subscriber) {
        // Without an access token, nothing is sent and the subscriber is not even attached, so it
        // never hears anything.
        if (!TextUtils.isEmpty(config.getAccessToken())) {
            Uri uri = InternalUriBuilder.fromAuth(PATH_DEVICE_TOKEN);
            config.subscriptions().subscribe(uri, subscriber);

            config.network().updateDeviceToken(new DeviceTokenRequest(deviceToken, true),
                    new GetData<>(uri, config.subscriptions()));
        }
    }

    /**
     * Only sets the local validated flag. No request is made here.
     */
    public void confirmVerificationCode() {
        config.setAccountValidated(true);
    }

    public void subscribeToSubmitVerificationCode(Subscriber<Object> subscriber) {
        Uri uri = InternalUriBuilder.fromAuth(PATH_VERIFY_POST);
        config.subscriptions().subscribe(uri, subscriber);
    }

    public void updateProfile(User user, @Nullable Subscriber<User> subscriber) {
        // updateProfile and updatePrivacy both publish on the same "me" user Uri, so a subscriber
        // on it sees the results of both.
        Uri updateUserUri = InternalUriBuilder.fromUser("me");
        if (subscriber != null)
            config.subscriptions().subscribe(updateUserUri, subscriber);
        config.network().updateProfile(user, new GetData<>(updateUserUri, config.subscriptions()));
    }

    public void updatePrivacy(boolean isPrivate, String policy, Subscriber<User> subscriber) {
        Uri uri = InternalUriBuilder.fromUser("me");
        if (subscriber != null) {
            config.subscriptions().subscribe(uri, subscriber);
        }

        config.network().updatePrivacy(isPrivate, policy, new GetData<User>(uri, config.subscriptions()));
    }

    public void getUsernameAvailability(@NonNull String username, @NonNull Subscriber<UsernameAvailableResult> subscriber) {
        Request<UsernameAvailableResult> request = new Request.Builder<UsernameAvailableResult>()
                .get(PATH_AUTH_REGISTER_AVAILABLE)
                .query(PARAM_USERNAME, username)
                .decoder(new UsernameAvailableResultJsonDecoder())
                .build();
        Uri uri = InternalUriBuilder.buildUri(PATH_AUTH_REGISTER_AVAILABLE);
        // Unlike the network() calls, this goes through config.submit, which takes the subscriber
        // directly.
        config.submit(request, uri, subscriber);
    }

    public void deleteAccount(Subscriber<DeleteAccountResponse> subscriber) {
        // The subscriber is attached before the request is sent, so a fast response is not lost.
        final Uri uri = InternalUriBuilder.fromAccount(PATH_DELETE_ACCOUNT);

        config.subscriptions().subscribe(uri, subscriber);

        config.network().deleteAccount(new DataSourceListener<DeleteAccountResponse>() {
            @Override
            public void onResponse(DeleteAccountResponse response) {
                // The status check ignores case, so both "OK" and "ok" count as success. Any other
                // status, including null, is turned into an error.
                if ("OK".equalsIgnoreCase(response.getStatus())) {
                    // Success is reported as a delete notification on the Uri, not as an update
                    // carrying the response.
                    config.subscriptions().notifyDelete(uri);
                } else {
                    onError(new Exception("Delete account error"));
                }
            }

            @Override
            public void onError(Exception e) {
                config.subscriptions().notifyError(uri, e);
            }


        });
    }

    public void getPhoneNumberAvailability(
            @NonNull String countryCode, @NonNull String phoneNumber, @NonNull Subscriber<PhoneNumberAvailability> subscriber) {
        Request<PhoneNumberAvailability> request = new Request.Builder<PhoneNumberAvailability>()
                .get(ENDPOINT_AUTH)
                .path(PATH_PHONE)
                .path(PATH_AVAILABLE)
                .query(PARAM_COUNTRY_CODE, countryCode)
                .query(PARAM_PHONE_NUMBER, phoneNumber)
                .decoder(new GenericJsonDecoder<>(PhoneNumberAvailability.class))
                .build();
        // The internal Uri mirrors the request path auth/phone/available. The query values do not
        // change it, so concurrent checks share one Uri.
        Uri uri = InternalUriBuilder.buildUri(ENDPOINT_AUTH, PATH_PHONE, PATH_AVAILABLE);
        config.submit(request, uri, subscriber);
    }

    public boolean isAccountValidated() {
        return config.isAccountValidated();
    }

    public Uri subscribeToAutoLogout(Subscriber<RemoteEvent> subscriber) {
        // The Uri is returned so the caller holds the exact event Uri it subscribed on.
        Uri uri = InternalUriBuilder.fromEvent("user/logout");
        config.subscriptions().subscribe(uri, subscriber);
        return uri;
    }

    /**
     * Completes the login flow after the server responds: persists session state, settles the
     * device token, fetches the current user, and finally republishes the Login on the public
     * login Uri.
     */
    private final class CustomLoginFlowSubscriber extends CallbackSubscriber<Login> {
        private final Uri loginUri;
        private final String deviceToken;
        private static final String STATUS_OK = "OK";
        private final LoginRequest loginRequest;
        /**
         * Holds the latest login response, so the user fetch's onComplete can publish it once the
         * user has been stored.
         */
        private Login login;

        private CustomLoginFlowSubscriber(@NonNull Uri loginUri, @NonNull String deviceToken, @NonNull LoginRequest loginRequest) {
            this.loginUri = loginUri;
            this.deviceToken = deviceToken;
            this.loginRequest = loginRequest;
        }

        @Override
        public void onUpdate(Uri uri, Login loginResponse) {
            this.login = loginResponse;
            // Only an "OK" status (any case) changes the session. For any other status, nothing is
            // stored and no user fetch starts.
            if (STATUS_OK.equalsIgnoreCase(loginResponse.getStatus())) {
                // The token must be stored before updateTokenIfExists runs, because
                // updateDeviceToken sends nothing while the access token is empty.
                config.setAccessToken(loginResponse.getAccessToken());
                config.setAccountValidated(loginResponse.isActivated());
                config.setFirstTimeUser(false);

                // A token passed to login went out inside the LoginRequest, so it is simply marked
                // as sent. Otherwise, a previously stored token is pushed separately.
                if (!TextUtils.isEmpty(deviceToken)) {
                    config.setDeviceTokenSent(deviceToken);
                } else {
                    updateTokenIfExists();
                }

                fetchCurrentUser();
            }
        }

        @Override
        public void onError(Uri uri, Throwable throwable) {
            super.onError(uri, throwable);
            // Errors reach both this subscriber's own callback and the public login Uri, so
            // subscribeToLogin subscribers see login failures.
            config.subscriptions().notifyError(loginUri, throwable);
        }

        private void fetchCurrentUser() {
            Model.users().getUser("me", new CallbackSubscriber<User>() {
                @Override
                public void onUpdate(Uri uri, User user) {
                    // A user is required to finish login. Its id and privacy settings are stored,
                    // and only then is the websocket service started.
                    if (user != null) {
                        config.setUserId(user.getId());
                        config.setUserPrivacy(user.isPrivate(), user.getPrivacy());
                        config.startWebSocketService();
                    } else {
                        // A missing user is treated as a login failure and reported on the public
                        // login Uri.
                        onError(loginUri, new Exception("No user available after login."));
                    }
                }

                @Override
                public void onError(Uri uri, Throwable throwable) {
                    super.onError(uri, throwable);
                    config.subscriptions().notifyError(loginUri, throwable);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // The Login goes to public subscribers only here, after the user fetch
                    // completes, so they can rely on the user id already being stored.
                    config.subscriptions().notifyUpdate(loginUri, login);
                }
            });
        }
    }

    /**
     * Sends the stored device token when login did not supply one. On success, it re-reads the
     * stored token and marks it as sent only if it still equals the one that was sent. For
     * example, if "A" was sent but the store now holds "B", "A" is not recorded.
     */
    private void updateTokenIfExists() {
        final String token = config.getDeviceToken();

        if (!TextUtils.isEmpty(token)) {
            Model.account().updateDeviceToken(token, new CallbackSubscriber<SuccessResult>() {
                @Override
                public void onUpdate(Uri uri, SuccessResult successResult) {
                    String oldToken = config.getDeviceToken();
                    boolean changed = TextUtils.isEmpty(oldToken) || !oldToken.equals(token);
                    if (!changed) {
                        config.setDeviceTokenSent(token);
                    }
                }
            });
        }
    }
}
