/*
 * Builds Volley requests for the server's endpoints by chaining calls on a RequestBuilder. Each
 * method picks the HTTP method and path, attaches a body (either a raw string or an object with
 * its class), a listener, and a response decoder, given either as a decoder instance or as a
 * result class. The server address, access token and session id are fields that each build call
 * reads at the moment it runs. A setter must therefore be called before building for a new value
 * to reach that request.
 */
package com.dorvania.model.internal.network;

import com.android.volley.Request;
import com.dorvania.model.ChangePasswordResult;
import com.dorvania.model.Conversation;
import com.dorvania.model.DeleteAccountResponse;
import com.dorvania.model.ElementState;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.MatchResult;
import com.dorvania.model.State;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.internal.adapter.decoder.FileUploadJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.StateJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.SuccessResultJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.UserJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.YublJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.YublStateJsonDecoder;
import com.dorvania.model.internal.adapter.encoder.FileUploadJsonEncoder;
import com.dorvania.model.internal.model.ConversationModel;
import com.dorvania.model.internal.network.request.AddUsersToConversationRequest;
import com.dorvania.model.internal.network.request.ChangePasswordRequest;
import com.dorvania.model.internal.network.request.DeviceTokenRequest;
import com.dorvania.model.internal.network.request.Privacy;
import com.dorvania.model.internal.network.request.RegistrationRequest;
import com.dorvania.model.internal.network.request.ReportRequest;
import com.dorvania.model.internal.network.request.SMSVerificationCodeResponse;
import com.dorvania.model.internal.network.request.SubmitSMSVerificationCodeRequest;
import com.dorvania.model.internal.network.request.SubmitSMSVerificationCodeResponse;
import com.dorvania.model.internal.network.request.UserIdRequest;
import com.dorvania.model.internal.network.request.VerifyPasswordRequest;

import java.util.List;

class NetworkRequestBuilder {
    /**
     * ENDPOINT_ constants are absolute paths starting with a slash and are passed to post, get,
     * put or delete. PATH_ constants are single segments without a slash and are only appended
     * through subPath.
     */
    private static final String ENDPOINT_AUTH_REGISTER_AVAILABLE = "/auth/register/available";
    private static final String ENDPOINT_AUTH_REGISTER = "/auth/register";
    private static final String ENDPOINT_AUTH_VERIFY = "/auth/activate";
    private static final String PATH_BLOCKING = "blocking";
    private static final String ENDPOINT_AUTH_DEVICES = "/auth/devices";
    /**
     * Equals ENDPOINT_USERS followed by the "me" segment that the profile, privacy and block
     * builders append; the delete-account request uses it in one piece.
     */
    private static final String ENDPOINT_DELETE_ACCOUNT = "/users/me";
    private static final String ENDPOINT_ASSETS_UPLOAD = "/assets/upload";
    private static final String PATH_SHARE = "share";
    private static final String PATH_DATA = "data";
    private static final String ENDPOINT_REPORT = "/report";
    private static final String PATH_METADATA = "metadata";
    private static final String PATH_USERS = "users";
    private static final String ENDPOINT_USERS = "/users";
    private static final String PATH_YUBLS = "yubls";
    private static final String ENDPOINT_VERIFY_PASSWORD = "/auth/password/verify";
    private static final String ENDPOINT_CHANGE_PASSWORD = "/auth/password/change";

    /**
     * Required to be non-empty at construction; it is replaced later only through
     * setServerAddress.
     */
    private String serverAddress;
    /**
     * Attached by every build method except registration; null until setAccessToken is called.
     */
    private String accessToken;
    /**
     * Read only by the registration request, which sends it in place of an access token; null
     * until setSessionId is called.
     */
    private String sessionId;

    public NetworkRequestBuilder(String serverAddress)
            throws IllegalArgumentException {

        // Rejects null and empty addresses up front, so requests built right after construction
        // always have a base for their paths.
        if (serverAddress == null || serverAddress.length() == 0) {
            throw new IllegalArgumentException("NetworkRequestBuilder: invalid server address: "
                    + serverAddress);
        }

        this.serverAddress = serverAddress;
    }

    /**
     * Sends a caller-supplied path and a string body that is already serialised and marked as
     * JSON, and decodes the reply into a State with StateJsonDecoder; the put variant below
     * follows the same pattern.
     */
    public com.android.volley.Request<State> buildPostStateRequest(String path,
            String body,
            DataSourceListener<State> listener) {

        return new RequestBuilder<State>(serverAddress)
            .post(path)
            .listener(listener)
            .responseAdapter(new StateJsonDecoder())
            .asJson()
            .body(body)
            .accessToken(accessToken)
            .build();
    }

    public com.android.volley.Request<State> buildPutStateRequest(String path,
            String body,
            DataSourceListener<State> listener) {

        return new RequestBuilder<State>(serverAddress)
            .put(path)
            .listener(listener)
            .responseAdapter(new StateJsonDecoder())
            .asJson()
            .body(body)
            .accessToken(accessToken)
            .build();
    }

    /**
     * Unlike the post and put variants, no body is attached and the request is not marked as JSON.
     */
    public com.android.volley.Request<State> buildDeleteStateRequest(String path,
            DataSourceListener<State> listener) {

        return new RequestBuilder<State>(serverAddress)
            .delete(path)
            .listener(listener)
            .responseAdapter(new StateJsonDecoder())
            .accessToken(accessToken)
            .build();
    }

    /**
     * The only builder that sends the session id and no access token. The RegistrationRequest is
     * serialised through its class and the reply is decoded into a User.
     */
    public com.android.volley.Request buildRegistrationRequest(
            RegistrationRequest registrationRequest, DataSourceListener<User> listener) {

        return new RequestBuilder<User>(serverAddress)
            .post(ENDPOINT_AUTH_REGISTER)
            .body(registrationRequest, RegistrationRequest.class)
            .listener(listener)
            .responseAdapter(new UserJsonDecoder())
            .sessionId(sessionId)
            .build();
    }

    /**
     * Serialises the DeviceTokenRequest through its class and expects a generic SuccessResult
     * back.
     */
    public com.android.volley.Request buildUpdateDeviceTokenRequest(
            DeviceTokenRequest request, DataSourceListener<SuccessResult> listener) {
        // path: <baseUrl>/auth/devices
        // method: POST

        return new RequestBuilder<SuccessResult>(serverAddress)
                .post(ENDPOINT_AUTH_DEVICES)
                .body(request, DeviceTokenRequest.class)
                .listener(listener)
                .responseAdapter(new SuccessResultJsonDecoder())
                .accessToken(accessToken)
                .build();
    }

    /**
     * Shares the activate path with buildSubmitVerificationCodeRequest, and only the method
     * differs: GET here fetches the code response, POST there submits one. The reply is mapped
     * onto SMSVerificationCodeResponse by class rather than by a custom decoder.
     */
    public com.android.volley.Request buildGetVerificationCodeRequest(DataSourceListener<SMSVerificationCodeResponse> listener) {
        // path: <baseUrl>/auth/activate
        // method: GET

        return new RequestBuilder<SMSVerificationCodeResponse>(serverAddress)
                .get(ENDPOINT_AUTH_VERIFY)
                .listener(listener)
                .responseAdapter(SMSVerificationCodeResponse.class)
                .accessToken(accessToken)
                .build();
    }

    /**
     * A POST to the same path as the GET above; it carries the submitted code as the body and maps
     * the reply by class onto SubmitSMSVerificationCodeResponse.
     */
    public com.android.volley.Request buildSubmitVerificationCodeRequest(SubmitSMSVerificationCodeRequest submitRequest,
                                                                         DataSourceListener<SubmitSMSVerificationCodeResponse> listener) {
        return new RequestBuilder<SubmitSMSVerificationCodeResponse>(serverAddress)
                .post(ENDPOINT_AUTH_VERIFY)
                .body(submitRequest, SubmitSMSVerificationCodeRequest.class)
                .listener(listener)
                .responseAdapter(SubmitSMSVerificationCodeResponse.class)
                .accessToken(accessToken)
                .build();
    }

    /**
     * POSTs the password to check and maps the reply by class onto a MatchResult, which the
     * listener receives.
     */
    public Request buildVerifyPasswordRequest(VerifyPasswordRequest verifyPasswordRequest, DataSourceListener<MatchResult> listener) {
        return new RequestBuilder<MatchResult>(serverAddress)
                .post(ENDPOINT_VERIFY_PASSWORD)
                .body(verifyPasswordRequest, VerifyPasswordRequest.class)
                .listener(listener)
                .accessToken(accessToken)
                .responseAdapter(MatchResult.class)
                .build();
    }

    /**
     * Uses PUT rather than POST; the ChangePasswordRequest is serialised through its class and the
     * reply is mapped onto ChangePasswordResult.
     */
    public Request buildChangePasswordRequest(ChangePasswordRequest changePasswordRequest, DataSourceListener<ChangePasswordResult> listener) {
        return new RequestBuilder<ChangePasswordResult>(serverAddress)
                .put(ENDPOINT_CHANGE_PASSWORD)
                .body(changePasswordRequest, ChangePasswordRequest.class)
                .listener(listener)
                .accessToken(accessToken)
                .responseAdapter(ChangePasswordResult.class)
                .build();
    }

    /**
     * The base path comes from ConversationModel.getConversationEndpoint for this conversation,
     * and the id and users segments are then appended in that order. The reply is mapped by class
     * onto a Conversation.
     */
    public com.android.volley.Request buildAddUsersToConversationRequest(String conversationId,
            AddUsersToConversationRequest ccRequest, DataSourceListener<Conversation> listener) {
        // path: <conversation endpoint>/<conversation id>/users
        // method: POST

        return new RequestBuilder<Conversation>(serverAddress)
                .post(ConversationModel.getConversationEndpoint(conversationId))
                .subPath(conversationId)
                .subPath(PATH_USERS)
                .body(ccRequest, AddUsersToConversationRequest.class)
                .listener(listener)
                .responseAdapter(Conversation.class)
                .accessToken(accessToken)
                .build();
    }
    
    /**
     * Fetches from <endpoint>/<conversationId>/yubls/<yublId>/data. YublJsonDecoder is built with
     * both ids taken from the arguments.
     */
    public com.android.volley.Request buildGetYublRequest(
            String conversationId, String yublId, DataSourceListener<Yubl> listener) {

        return new RequestBuilder<Yubl>(serverAddress)
            .get(ConversationModel.getConversationEndpoint(conversationId))
            .subPath(conversationId)
            .subPath(PATH_YUBLS)
            .subPath(yublId)
            .subPath(PATH_DATA)
            .listener(listener)
            .responseAdapter(new YublJsonDecoder(conversationId, yublId))
            .accessToken(accessToken)
            .build();
    }

    /**
     * Same path as buildGetYublRequest without the trailing data segment, sent as DELETE and
     * decoded with the same YublJsonDecoder setup.
     */
    public com.android.volley.Request buildDeleteYublRequest(
            String conversationId, String yublId, DataSourceListener<Yubl> listener) {

        return new RequestBuilder<Yubl>(serverAddress)
                .delete(ConversationModel.getConversationEndpoint(conversationId))
                .subPath(conversationId)
                .subPath(PATH_YUBLS)
                .subPath(yublId)
                .listener(listener)
                .responseAdapter(new YublJsonDecoder(conversationId, yublId))
                .accessToken(accessToken)
                .build();
    }

    /**
     * Serialises the ReportRequest through its class, and the reply is decoded into a
     * SuccessResult.
     */
    public com.android.volley.Request buildReportRequest(ReportRequest reportRequest, final DataSourceListener<SuccessResult> listener) {
        // path: <baseUrl>/report
        // method: POST

        return new RequestBuilder<SuccessResult>(serverAddress)
                .post(ENDPOINT_REPORT)
                .body(reportRequest, ReportRequest.class)
                .responseAdapter(new SuccessResultJsonDecoder())
                .listener(listener)
                .accessToken(accessToken)
                .build();
    }

    /**
     * The user to block travels in the body, wrapped in a UserIdRequest, whereas
     * buildUnblockRequest carries the id in the path.
     */
    public com.android.volley.Request buildBlockRequest(final String userId, final DataSourceListener<SuccessResult> listener) {
        // path: <baseUrl>/users/me/blocking
        // method: POST

        return new RequestBuilder<SuccessResult>(serverAddress)
                .post(ENDPOINT_USERS)
                .subPath("me")
                .subPath(PATH_BLOCKING)
                .body(new UserIdRequest(userId), UserIdRequest.class)
                .responseAdapter(new SuccessResultJsonDecoder())
                .asJson()
                .accessToken(accessToken)
                .listener(listener)
                .build();
    }

    /**
     * No body is sent; the id to unblock is the final path segment after blocking.
     */
    public com.android.volley.Request buildUnblockRequest(final String userId, final DataSourceListener<SuccessResult> listener) {
        // path: <baseUrl>/users/me/blocking/<userId>
        // method: DELETE

        return new RequestBuilder<SuccessResult>(serverAddress)
                .delete(ENDPOINT_USERS)
                .subPath("me")
                .subPath(PATH_BLOCKING)
                .subPath(userId)
                .responseAdapter(new SuccessResultJsonDecoder())
                .asJson()
                .accessToken(accessToken)
                .listener(listener)
                .build();
    }
    
    /**
     * Takes its base path from the two-argument getConversationEndpoint(conversationId, true),
     * unlike the yubl get, delete and state builders. POST here shares; DELETE on the identical
     * path in buildUnshareRequest reverses it.
     */
    public com.android.volley.Request buildShareRequest(String conversationId, String yublId,
            DataSourceListener<Yubl> listener) {
        String conversationEndpoint = ConversationModel.getConversationEndpoint(conversationId, true);
        return new RequestBuilder<Yubl>(serverAddress)
            .post(conversationEndpoint)
            .subPath(conversationId)
            .subPath(PATH_YUBLS)
            .subPath(yublId)
            .subPath(PATH_SHARE)
            .responseAdapter(new YublJsonDecoder(conversationId, yublId))
            .listener(listener)
            .accessToken(accessToken)
            .build();
    }

    /**
     * Mirror of buildShareRequest, with DELETE on the identical path and the same decoder.
     */
    public com.android.volley.Request buildUnshareRequest(String conversationId, String yublId,
            DataSourceListener<Yubl> listener) {
        String conversationEndpoint = ConversationModel.getConversationEndpoint(conversationId, true);
        return new RequestBuilder<Yubl>(serverAddress)
            .delete(conversationEndpoint)
            .subPath(conversationId)
            .subPath(PATH_YUBLS)
            .subPath(yublId)
            .subPath(PATH_SHARE)
            .responseAdapter(new YublJsonDecoder(conversationId, yublId))
            .listener(listener)
            .accessToken(accessToken)
            .build();
    }
    
    /**
     * Reads per-element state from the yubl's metadata segment and decodes it into a list of
     * ElementState with YublStateJsonDecoder.
     */
    public com.android.volley.Request buildGetYublStateRequest(
            String conversationId, String yublId, DataSourceListener<List<ElementState>> listener) {

        return new RequestBuilder<List<ElementState>>(serverAddress)
            .get(ConversationModel.getConversationEndpoint(conversationId))
            .subPath(conversationId)
            .subPath(PATH_YUBLS)
            .subPath(yublId)
            .subPath(PATH_METADATA)
            .listener(listener)
            .responseAdapter(new YublStateJsonDecoder())
            .accessToken(accessToken)
            .build();
    }

    /**
     * Sends the User object serialised through its class as JSON; buildUpdatePrivacyRequest uses
     * the same PUT /users/me and differs only in its body.
     */
    public com.android.volley.Request buildUpdateProfileRequest(User user,
            DataSourceListener<User> listener) {
        // path: <baseUrl>/users/me
        // method: PUT

        return new RequestBuilder<User>(serverAddress)
            .put(ENDPOINT_USERS)
            .subPath("me")
            .body(user, User.class)
            .asJson()
            .accessToken(accessToken)
            .listener(listener)
            .responseAdapter(new UserJsonDecoder())
            .build();
    }

    /**
     * Wraps the flag and the policy in a Privacy object, which becomes the JSON body of the same
     * PUT /users/me used for profile updates; the reply is decoded into a User.
     */
    public com.android.volley.Request buildUpdatePrivacyRequest(
            boolean isPrivate, String policy, DataSourceListener<User> listener) {
        // path: <baseUrl>/users/me
        // method: PUT

        Privacy privacy = new Privacy();
        privacy.setIsPrivate(isPrivate);
        privacy.setPrivacy(policy);

        return new RequestBuilder<User>(serverAddress)
            .put(ENDPOINT_USERS)
            .subPath("me")
            .body(privacy, Privacy.class)
            .asJson()
            .accessToken(accessToken)
            .responseAdapter(new UserJsonDecoder())
            .listener(listener)
            .build();
    }

    /**
     * Encodes the file list here, before building, so the body is a ready JSON string;
     * FileUploadJsonDecoder receives the same list for decoding the reply.
     */
    public com.android.volley.Request buildGetAssetURLsRequest(
            List<FileWrapper> fileList,  DataSourceListener<List<FileWrapper>> listener) {
        // path: <baseUrl>/assets/upload
        // method: POST

        String body;
        // Any encoding failure goes to the listener, if one is given, and null is returned in
        // place of a request, so callers must check for null before using the result.
        try {
            body = new FileUploadJsonEncoder().encode(fileList);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }

            return null;
        }

        return new RequestBuilder<List<FileWrapper>>(serverAddress)
                .post(ENDPOINT_ASSETS_UPLOAD)
                .asJson()
                .body(body)
                .listener(listener)
                .responseAdapter(new FileUploadJsonDecoder(fileList))
                .accessToken(accessToken)
                .build();
    }
    /**
     * Targets /users/me with DELETE through its own endpoint constant and maps the reply by class
     * onto DeleteAccountResponse.
     */
    public Request<DeleteAccountResponse> buildDeleteAccountRequest(DataSourceListener<DeleteAccountResponse> listener) {
        // path: <baseUrl>/users/me
        // method: DELETE

        return new RequestBuilder<DeleteAccountResponse>(serverAddress)
                .delete(ENDPOINT_DELETE_ACCOUNT)
                .listener(listener)
                .responseAdapter(DeleteAccountResponse.class)
                .accessToken(accessToken)
                .build();
    }

    /**
     * Only requests built after this call see the new token, because each builder is handed the
     * value the field holds at build time.
     */
    protected void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Read only by buildRegistrationRequest, so it must be set before that request is built.
     */
    protected void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The new address is used by every build call made afterwards.
     */
    protected void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

}
