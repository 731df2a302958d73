/*
 * Front end for the server API. Each call is turned into a Volley request by one
 * NetworkRequestBuilder and added to the shared queue from VolleyConfig. Results come back through
 * the DataSourceListener each caller passes in, not as return values. The builder is made once
 * from the config's server address. The setters for access token, session id and server address
 * change that same builder, so they apply to requests built after the call. Methods are grouped by
 * area: interactions, signup and account, conversations, yubls, profile, asset URLs and account
 * deletion.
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
import com.dorvania.model.internal.network.request.AddUsersToConversationRequest;
import com.dorvania.model.internal.network.request.ChangePasswordRequest;
import com.dorvania.model.internal.network.request.DeviceTokenRequest;
import com.dorvania.model.internal.network.request.RegistrationRequest;
import com.dorvania.model.internal.network.request.ReportRequest;
import com.dorvania.model.internal.network.request.SMSVerificationCodeResponse;
import com.dorvania.model.internal.network.request.SubmitSMSVerificationCodeRequest;
import com.dorvania.model.internal.network.request.SubmitSMSVerificationCodeResponse;
import com.dorvania.model.internal.network.request.VerifyPasswordRequest;

import java.util.List;

public class NetworkDataSource
{
    /**
     * Single builder shared by every method; it carries the current address, token and session id.
     */
    private NetworkRequestBuilder requestBuilder;

    public NetworkDataSource(NetworkConfig config)
    {
        // Only the server address is read from the config; timeouts, threads and cache settings
        // are not used here.
        this.requestBuilder = new NetworkRequestBuilder(config.getServerAddress());
    }

    public void setAccessToken(String accessToken)
    {
        // Passed to the shared builder, so it is in place for every request built from then on.
        this.requestBuilder.setAccessToken(accessToken);
    }

    public void setSessionId(String sessionId)
    {
        this.requestBuilder.setSessionId(sessionId);
    }

    /**
     * Lets the target server change after construction; the address in NetworkConfig is only the
     * starting value.
     */
    public void setServerAddress(String address)
    {
        this.requestBuilder.setServerAddress(address);
    }

    //////////////////////////////////////////////////
    // State
    //////////////////////////////////////////////////

    /**
     * Add an Interaction to the server.
     *
     * @param path
     * @param body
     * @param listener Called when the Interaction has been added.
     */
    public void postInteraction(String path, String body, DataSourceListener<State> listener)
    {
        // Interaction calls take a raw path and an already-encoded body string, and the listener
        // receives a State.
        Request request = requestBuilder.buildPostStateRequest(path, body, listener);
        addRequest(request);
    }

    /**
     * Update an existing Interaction.
     *
     * @param path
     * @param body
     * @param listener Called when the Interaction has been updated.
     */
    public void putInteraction(String path, String body, DataSourceListener<State> listener)
    {
        Request request = requestBuilder.buildPutStateRequest(path, body, listener);
        addRequest(request);
    }

    /**
     * Remove an existing Interaction.
     *
     * @param path
     * @param listener Called when the Interaction has been removed.
     */
    public void deleteInteraction(String path, DataSourceListener<State> listener)
    {
        Request request = requestBuilder.buildDeleteStateRequest(path, listener);
        addRequest(request);
    }

    //////////////////////////////////////////////////
    // Signup and Login
    //////////////////////////////////////////////////

    public void register(RegistrationRequest registrationRequest, DataSourceListener<User> listener)
    {
        // Every signup and account method passes its request object to the builder as given and
        // queues the result.
        addRequest(requestBuilder.buildRegistrationRequest(registrationRequest, listener));
    }

    public void updateDeviceToken(DeviceTokenRequest deviceTokenRequest, DataSourceListener<SuccessResult> listener)
    {
        addRequest(requestBuilder.buildUpdateDeviceTokenRequest(deviceTokenRequest, listener));
    }

    public void getVerificationCode(DataSourceListener<SMSVerificationCodeResponse> listener)
    {
        addRequest(requestBuilder.buildGetVerificationCodeRequest(listener));
    }

    public void submitVerificationCode(SubmitSMSVerificationCodeRequest codeRequest, DataSourceListener<SubmitSMSVerificationCodeResponse> listener)
    {
        addRequest(requestBuilder.buildSubmitVerificationCodeRequest(codeRequest, listener));
    }

    public void verifyPassword(VerifyPasswordRequest verifyPasswordRequest, DataSourceListener<MatchResult> listener)
    {
        addRequest(requestBuilder.buildVerifyPasswordRequest(verifyPasswordRequest, listener));
    }

    public void changePassword(ChangePasswordRequest changePasswordRequest, DataSourceListener<ChangePasswordResult> listener)
    {
        addRequest(requestBuilder.buildChangePasswordRequest(changePasswordRequest, listener));
    }

    public void reportUser(String userId, DataSourceListener<SuccessResult> listener)
    {
        // User and yubl reports share one builder method and differ only in the ReportType and id
        // wrapped in the ReportRequest.
        ReportRequest reportRequest = new ReportRequest(ReportRequest.ReportType.REPORT_TYPE_USER, userId);
        addRequest(requestBuilder.buildReportRequest(reportRequest, listener));
    }

    public void blockUser(String userId, DataSourceListener<SuccessResult> listener)
    {
        // Block and unblock take only the user id, with no request object.
        addRequest(requestBuilder.buildBlockRequest(userId, listener));
    }

    public void unblockUser(String userId, DataSourceListener<SuccessResult> listener)
    {
        addRequest(requestBuilder.buildUnblockRequest(userId, listener));
    }

    //////////////////////////////////////////////////
    // Conversations
    //////////////////////////////////////////////////

    public void addUsersToConversation(String conversationId, List<String> userIds, DataSourceListener<Conversation> listener)
    {
        // The list of user ids is wrapped in a request object that the builder receives along with
        // the conversation id.
        AddUsersToConversationRequest addUsersRequest = new AddUsersToConversationRequest(userIds);
        addRequest(requestBuilder.buildAddUsersToConversationRequest(conversationId, addUsersRequest, listener));
    }

    //////////////////////////////////////////////////
    // Yubls
    //////////////////////////////////////////////////

    /**
     * Request a Yubl with the given conversationId and yublId.
     *
     * @param conversationId
     * @param yublId
     * @param listener
     */
    public void getYubl(String conversationId, String yublId, DataSourceListener<Yubl> listener)
    {
        // Unlike YublModel.getYubl, this goes straight to the network with no local-store check.
        addRequest(requestBuilder.buildGetYublRequest(conversationId, yublId, listener));
    }

    /**
     * Delete a Yubl with the given conversationId and yublId.
     *
     * @param conversationId
     * @param yublId
     * @param listener
     */
    public void deleteYubl(String conversationId, String yublId, DataSourceListener<Yubl> listener)
    {
        addRequest(requestBuilder.buildDeleteYublRequest(conversationId, yublId, listener));
    }

    /**
     * Report a Yubl with the given yublId.
     *
     * @param yublId
     * @param listener
     */
    public void reportYubl(String yublId, DataSourceListener<SuccessResult> listener)
    {
        ReportRequest reportRequest = new ReportRequest(ReportRequest.ReportType.REPORT_TYPE_YUBL, yublId);
        addRequest(requestBuilder.buildReportRequest(reportRequest, listener));
    }

    /**
     * Share an existing Yubl
     * @param conversationId
     * @param yublId
     * @param listener
     */
    public void shareYubl(String conversationId, String yublId, DataSourceListener<Yubl> listener)
    {
        // Share and unshare both give the listener a Yubl decoded from the response.
        addRequest(requestBuilder.buildShareRequest(conversationId, yublId, listener));
    }

    /**
     * Unshare an existing Yubl
     * @param conversationId
     * @param yublId
     * @param listener
     */
    public void unshareYubl(String conversationId, String yublId, DataSourceListener<Yubl> listener)
    {
        addRequest(requestBuilder.buildUnshareRequest(conversationId, yublId, listener));
    }

    /**
     * Request a list of States for a Yubl with the given conversationId and yublId.
     *
     * @param conversationId
     * @param yublId
     * @param listener
     */
    public void getYublState(String conversationId, String yublId, DataSourceListener<List<ElementState>> listener)
    {
        // The listener receives the list of element states for the yubl, not the yubl itself.
        addRequest(requestBuilder.buildGetYublStateRequest(conversationId, yublId, listener));
    }

    //////////////////////////////////////////////////
    // Profile
    //////////////////////////////////////////////////

    public void updateProfile(User user, DataSourceListener<User> listener)
    {
        addRequest(requestBuilder.buildUpdateProfileRequest(user, listener));
    }

    public void updatePrivacy(boolean isPrivate, String policy, DataSourceListener<User> listener)
    {
        // isPrivate and policy are passed through to the builder unchanged.
        addRequest(requestBuilder.buildUpdatePrivacyRequest(isPrivate, policy, listener));
    }

    //////////////////////////////////////////////////
    // Asset Urls
    //////////////////////////////////////////////////

    public void getAssetURLs(List<FileWrapper> fileList, DataSourceListener<List<FileWrapper>> listener)
    {
        // Takes the files that need upload locations and reports a list of FileWrapper back to the
        // listener.
        addRequest(requestBuilder.buildGetAssetURLsRequest(fileList, listener));
    }

    //////////////////////////////////////////////////
    // Delete Account
    //////////////////////////////////////////////////

    public void deleteAccount(DataSourceListener<DeleteAccountResponse> listener)
    {
        addRequest(requestBuilder.buildDeleteAccountRequest(listener));
    }

    //////////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////////

    private void addRequest(Request request)
    {
        // When a builder method returns null, the call is dropped here and this class never calls
        // the listener.
        if (request != null)
        {
            VolleyConfig.requestQueue().add(request);
        }
    }
}
