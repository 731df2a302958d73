/*
 * Gives every AnalyticsContract callback an empty body, so an analytics backend can extend it and
 * override only the calls it records. MixPanelAnalytics extends it this way. Any callback it does
 * not override, such as pushNotificationDataAvailable, keeps the empty body here and records
 * nothing. A method added to the contract without an empty override here must be implemented by
 * each concrete subclass.
 */
package com.dorvania.app.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.User;

/**
 * Declared abstract even though every method has a body, so it cannot be created directly and only
 * serves as a base.
 */
public abstract class SimpleAnalytics implements AnalyticsContract {
    @Override
    public void appOpen(@Nullable String username) {

    }

    @Override
    public void appClose() {

    }

    @Override
    public void sessionTime() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exceptionCaught(@NonNull Throwable throwable) {

    }

    @Override
    public void userBlocked(@NonNull String userName) {

    }

    @Override
    public void userReported(@NonNull String userName) {

    }

    @Override
    public void yublReported() {

    }

    @Override
    public void introScreenDisplayed() {

    }

    @Override
    public void landingScreenDisplayed() {

    }

    @Override
    public void createAccountScreenDisplayed() {

    }

    @Override
    public void activateAccountScreenDisplayed() {

    }

    @Override
    public void verifyAccountScreenDisplayed() {

    }

    @Override
    public void addFriendScreenDisplayed() {

    }

    @Override
    public void friendsAdded(int count) {

    }

    @Override
    public void uploadPictureScreenDisplayed() {

    }

    @Override
    public void pictureUploadSuccessful(@NonNull String photoOrigin, @NonNull String uploadedFrom) {

    }

    @Override
    public void signupCompleted(@NonNull String userName, @NonNull String userId, boolean isPrivateProfile) {

    }

    @Override
    public void userLoggedIn(@NonNull String userName) {

    }

    /**
     * MixPanelAnalytics overrides both halves of each opened/closed pair, starting a timer in the
     * first and tracking the event in the second.
     */
    @Override
    public void publicOpened() {

    }

    @Override
    public void publicClosed() {

    }

    @Override
    public void privateOpened() {

    }

    @Override
    public void privateClosed() {

    }

    @Override
    public void exploreOpened() {

    }

    @Override
    public void exploreClosed() {

    }

    @Override
    public void findFriendsOpened() {

    }

    @Override
    public void findFriendsClosed() {

    }

    @Override
    public void yublPostedFromConversation(@NonNull String conversationId, @NonNull String yublId) {

    }

    @Override
    public void yublPosted(@NonNull String feedType, @NonNull String yublId) {

    }

    @Override
    public void interactionPosted(@NonNull String type, @NonNull String action, @NonNull String feedType, @NonNull String interactionId, @NonNull String yublId) {

    }

    @Override
    public void yublStarred(@NonNull String yublId, @NonNull String feedType) {

    }

    @Override
    public void userUnfollowed(@NonNull String userName) {

    }

    @Override
    public void contentShared(@NonNull String yublId) {

    }

    @Override
    public void accountDeactivated() {

    }

    @Override
    public void profileScreenOpened() {

    }

    @Override
    public void profileScreenClosed() {

    }

    @Override
    public void aboutScreenOpened() {

    }

    @Override
    public void aboutScreenClosed() {

    }

    @Override
    public void openInAppBrowser(@NonNull String url) {

    }

    @Override
    public void openWebLinkExternally(@NonNull String url) {

    }

    @Override
    public void yublDeleted(@NonNull String yublId) {

    }

    @Override
    public void composerOpened(boolean directAccess) {

    }

    @Override
    public void composerClosed(boolean cancelled) {

    }

    @Override
    public void feedRefreshed(@NonNull String feedType, int noOfYubls) {

    }

    @Override
    public void circuitOpen() {

    }

    @Override
    public void circuitClosed() {

    }

    /**
     * Separate from appOpen: MixPanelAnalytics uses this one for profile counts and appOpen for
     * identity and the open event.
     */
    @Override
    public void openApp(int following, int followers, boolean privateProfile, @Nullable String username) {

    }

    @Override
    public void updateUser(@NonNull User user) {

    }

    @Override
    public void appsFlyerAcquisition(@NonNull String campaign, @NonNull String media) {

    }

    /**
     * MixPanelAnalytics does not override this, so a provider and token passed to it there go
     * unrecorded.
     */
    @Override
    public void pushNotificationDataAvailable(@NonNull String provider, @NonNull String token) {

    }
}
