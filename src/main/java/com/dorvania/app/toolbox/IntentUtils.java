package com.dorvania.app.toolbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.conversation.ChatOptionsActivity;
import com.dorvania.app.conversation.ConversationActivity;
import com.dorvania.app.createconversation.CreateConversationActivity;
import com.dorvania.app.crowd.CrowdListActivity;
import com.dorvania.app.entry.AreaCodeActivity;
import com.dorvania.app.entry.login.LoginActivity;
import com.dorvania.app.entry.signup.SignUpPhotoCropActivity;
import com.dorvania.app.entry.signup.SignUpSMSVerificationActivity;
import com.dorvania.app.export.ExportActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.location.LocationActivity;
import com.dorvania.app.model.CountryCode;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.settings.ChangePasswordActivity;
import com.dorvania.app.upgrade.UpgradeActivity;
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.app.votes.VotesActivity;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds the intents that open the app's screens, with the extras each target activity reads.
 */
public class IntentUtils {

    private static final String PLAY_STORE_URI = "market://details?id=";

    private IntentUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    /**
     * Home becomes the only activity in a fresh task, so back from it leaves the app instead of
     * returning to login, sign-up or a left conversation.
     */
    @NonNull
    public static Intent newHomeActivity(@NonNull Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Login prefills the number only when both the country code and the number are given.
     */
    @NonNull
    public static Intent newLoginIntent(@NonNull Context context, @Nullable CountryCode countryCode,
                                        @Nullable String phoneNumber) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_COUNTRY_CODE, countryCode);
        intent.putExtra(LoginActivity.EXTRA_PHONE_NUMBER, phoneNumber);
        return intent;
    }

    /**
     * The country picker marks the given country as selected and returns the chosen one.
     */
    @NonNull
    public static Intent newAreaCodeIntent(@NonNull Context context, @Nullable CountryCode selectedCountry) {
        Intent intent = new Intent(context, AreaCodeActivity.class);
        intent.putExtra(AreaCodeActivity.EXTRA_COUNTRY_CODE, selectedCountry);
        return intent;
    }

    /**
     * Verification-only mode: the user data holds no first and last name, so the account is not
     * registered again, only activated.
     */
    @NonNull
    public static Intent newSignupSmsVerificationIntent(@NonNull Context context,
                                                        @NonNull CountryCode countryCode,
                                                        @NonNull String phoneNumber,
                                                        @Nullable String userName,
                                                        @Nullable String password) {
        Bundle userData = new Bundle();
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_USERNAME, userName);
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_PASSWORD, password);
        userData.putParcelable(SignUpSMSVerificationActivity.EXTRA_USER_DATA_COUNTRY_CODE, countryCode);
        userData.putString(SignUpSMSVerificationActivity.EXTRA_USER_DATA_PHONE_NUMBER, phoneNumber);

        Intent intent = new Intent(context, SignUpSMSVerificationActivity.class);
        intent.putExtra(SignUpSMSVerificationActivity.EXTRA_USER_DATA, userData);
        return intent;
    }

    /**
     * @param imagePath    a file path, file URI or http URI of the image
     * @param origin       where the image comes from, e.g. "camera", "gallery" or "facebook"
     * @param uploadedFrom the screen that started the crop, e.g. "onboarding"
     */
    @NonNull
    public static Intent newSignUpPhotoCropIntent(@NonNull Context context, @NonNull String imagePath,
                                                  @NonNull String origin, @NonNull String uploadedFrom) {
        Intent intent = new Intent(context, SignUpPhotoCropActivity.class);
        intent.putExtra(SignUpPhotoCropActivity.EXTRA_BITMAP_PATH, imagePath);
        intent.putExtra(SignUpPhotoCropActivity.EXTRA_PHOTO_ORIGIN, origin);
        intent.putExtra(SignUpPhotoCropActivity.EXTRA_UPLOADED_FROM, uploadedFrom);
        return intent;
    }

    /**
     * Lets the user pick one openable item of the given MIME type, e.g. "image/*". The picked
     * item comes back as the result's data URI.
     */
    @NonNull
    public static Intent newGalleryIntent(@NonNull String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    @NonNull
    public static Intent newConversationIntent(@NonNull Context context, @NonNull String conversationId) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_CONVERSATION_ID, conversationId);
        return intent;
    }

    /**
     * Opens the conversation at the given yubl; a null yubl id opens it as newConversationIntent
     * does.
     */
    @NonNull
    public static Intent newConversationIntent(@NonNull Context context, @NonNull String conversationId,
                                               @Nullable String yublId) {
        Intent intent = newConversationIntent(context, conversationId);
        intent.putExtra(ConversationActivity.EXTRA_YUBL_ID, yublId);
        return intent;
    }

    /**
     * share = true posts the stashed yubl to the public feed; false lets the user pick
     * conversations.
     */
    @NonNull
    public static Intent newExportIntent(@NonNull Context context, boolean share) {
        Intent intent = new Intent(context, ExportActivity.class);
        intent.putExtra(ExportActivity.EXTRA_SHARE, share);
        return intent;
    }

    /**
     * The result of CreateConversationActivity carries the new conversation's id under
     * "conversation_id".
     */
    @NonNull
    public static Intent newCreateConversationIntent(@NonNull Context context) {
        return new Intent(context, CreateConversationActivity.class);
    }

    @NonNull
    public static Intent newChatOptionsIntent(@NonNull Context context, @NonNull String conversationId,
                                              boolean hasLeft, boolean isMuted, int participantCount) {
        Intent intent = new Intent(context, ChatOptionsActivity.class);
        intent.putExtra(ChatOptionsActivity.EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(ChatOptionsActivity.EXTRA_OPTION_HAS_LEFT, hasLeft);
        intent.putExtra(ChatOptionsActivity.EXTRA_IS_MUTED, isMuted);
        intent.putExtra(ChatOptionsActivity.EXTRA_PARTICIPANT_COUNT, participantCount);
        return intent;
    }

    /**
     * Two tabs, the user's followers and the users they follow, titled with the user's full name
     * and username.
     */
    @NonNull
    public static Intent newFollowersFollowingIntent(@NonNull Context context, @NonNull User user) {
        HashMap<String, String> properties = new HashMap<>(2);
        properties.put("user_id", user.getId());
        // Read by the "@following" tab for its empty-list message.
        properties.put("user_name", user.getFirstName());

        ArrayList<HashMap<String, String>> propertiesList = new ArrayList<>(2);
        propertiesList.add(properties);
        propertiesList.add(properties);

        Intent intent = new Intent(context, CrowdListActivity.class);
        intent.putStringArrayListExtra(CrowdListActivity.EXTRA_CROWD_ID_LIST,
                new ArrayList<>(Arrays.asList("@followers", "@following")));
        intent.putExtra(CrowdListActivity.EXTRA_PROPERTY_LIST, propertiesList);
        intent.putStringArrayListExtra(CrowdListActivity.EXTRA_TABS_TITLE_LIST,
                new ArrayList<>(Arrays.asList(
                        context.getString(R.string.followers_following_tab_followers),
                        context.getString(R.string.followers_following_tab_following))));
        intent.putExtra(CrowdListActivity.EXTRA_ACTIVITY_TOOLBAR_STRINGS,
                new String[]{DataUtils.getUserFullName(user), user.getUsername()});
        return intent;
    }

    @NonNull
    public static Intent newProfileIntent(@NonNull Context context, @NonNull String userId) {
        return ProfileActivity.createIntent(context, userId);
    }

    @NonNull
    public static Intent newChangePasswordIntent(@NonNull Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    /**
     * @param elementType the location button type, e.g. "simpleLocationButton"
     */
    @NonNull
    public static Intent newLocationIntent(@NonNull Context context, @NonNull String conversationId,
                                           @NonNull String yublId, @NonNull String elementId,
                                           @NonNull String elementType) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra(LocationActivity.EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(LocationActivity.EXTRA_YUBL_ID, yublId);
        intent.putExtra(LocationActivity.EXTRA_ELEMENT_ID, elementId);
        intent.putExtra(LocationActivity.EXTRA_ELEMENT_TYPE, elementType);
        return intent;
    }

    @NonNull
    public static Intent newVotesIntent(@NonNull Context context, @NonNull String parentElementId,
                                        @NonNull String childElementId, @Nullable String votedByMe,
                                        int totalParentVotes, int selectedChildVotes) {
        Intent intent = new Intent(context, VotesActivity.class);
        intent.putExtra(VotesActivity.BUNDLE_KEY_PARENT_ELEMENT_ID, parentElementId);
        intent.putExtra(VotesActivity.BUNDLE_KEY_CHILD_ELEMENT_ID, childElementId);
        intent.putExtra(VotesActivity.BUNDLE_KEY_VOTED_BY_ME, votedByMe);
        intent.putExtra(VotesActivity.BUNDLE_KEY_TOTAL_PARENT_VOTES, totalParentVotes);
        intent.putExtra(VotesActivity.BUNDLE_KEY_SELECTED_CHILD_VOTES, selectedChildVotes);
        return intent;
    }

    /**
     * Plain-text share of the yubl's link; callers wrap it in a chooser.
     */
    @NonNull
    public static Intent newShareYublIntent(@NonNull Yubl yubl) {
        Context context = YublAndroidApp.getApp();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_share_message));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.export_share_link, yubl.id()));
        return intent;
    }

    /**
     * The store page of this app.
     */
    @NonNull
    public static Intent newLaunchPlayStorePageIntent(@NonNull Context context) {
        return newPlayStorePageIntent(context, context.getPackageName());
    }

    /**
     * The store page of Google Play services.
     */
    @NonNull
    public static Intent newInstallPlayServicesIntent(@NonNull Context context) {
        return newPlayStorePageIntent(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    /**
     * A forced upgrade shows the upgrade prompt, which leads to this app's store page. It is
     * started from the application context, so it opens in a new task.
     */
    @NonNull
    public static Intent newUpgradeIntent(@NonNull Context context) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @NonNull
    private static Intent newPlayStorePageIntent(@NonNull Context context, @NonNull String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URI + packageName));
    }
}
