/*
 * Forwards analytics events to a list of AnalyticsContract receivers, so callers report each event
 * once and every receiver sees it. Each public method wraps its arguments in an Action1 and hands
 * it to the private call helper. The helper applies the action to the receivers in list order, on
 * the calling thread. The only state is the receiver list given at construction.
 * updateMixPanelPushHandling is the one event that reaches only a subset: receivers that also
 * implement AnalyticsBridge.
 */
package com.dorvania.app.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.User;

import java.util.List;

import rx.functions.Action1;

/**
 * Implements both interfaces itself, so it can stand wherever a single receiver or bridge is
 * expected, while doing no tracking of its own.
 */
public class Analytics implements AnalyticsContract, AnalyticsBridge {

    /**
     * Receivers in dispatch order. The list is held by reference, so additions or removals the
     * owner makes later also change who receives events.
     */
    private List<AnalyticsContract> contracts;

    /**
     * The list must not be null, since every dispatch reads its size. An empty list is allowed and
     * turns every event into a no-op.
     */
    public Analytics(@NonNull List<AnalyticsContract> contracts) {
        this.contracts = contracts;
    }

    @Override
    public void appOpen(@Nullable String username) {
        // The lambda captures username as given, including null, and passes that same value to
        // each receiver.
        call(contract -> contract.appOpen(username));
    }

    @Override
    public void appClose() {
        // Argument-free events use a method reference, which is equivalent to calling appClose on
        // each receiver in turn.
        call(AnalyticsContract::appClose);
    }

    @Override
    public void sessionTime() {
        call(AnalyticsContract::sessionTime);
    }

    @Override
    public void appsFlyerAcquisition(@NonNull String campaign, @NonNull String media) {
        call(contract -> contract.appsFlyerAcquisition(campaign, media));
    }

    @Override
    public void pushNotificationDataAvailable(@NonNull String provider, @NonNull String token) {
        call(contract -> contract.pushNotificationDataAvailable(provider, token));
    }

    @Override
    public void logout() {
        call(AnalyticsContract::logout);
    }

    @Override
    public void exceptionCaught(@NonNull Throwable throwable) {
        // The same Throwable instance reaches every receiver. If a receiver throws while handling
        // it, the receivers after it in the list are not called.
        call(contract -> contract.exceptionCaught(throwable));
    }

    @Override
    public void openApp(int following, int followers, boolean privateProfile, @Nullable String username) {
        call(contract -> contract.openApp(following, followers, privateProfile, username));
    }

    @Override
    public void updateUser(@NonNull User user) {
        call(contract -> contract.updateUser(user));
    }

    @Override
    public void userBlocked(@NonNull String userName) {
        call(contract -> contract.userBlocked(userName));
    }

    @Override
    public void userReported(@NonNull String userName) {
        call(contract -> contract.userReported(userName));
    }

    @Override
    public void yublReported() {
        call(AnalyticsContract::yublReported);
    }

    @Override
    public void introScreenDisplayed() {
        call(AnalyticsContract::introScreenDisplayed);
    }

    @Override
    public void landingScreenDisplayed() {
        call(AnalyticsContract::landingScreenDisplayed);
    }

    @Override
    public void createAccountScreenDisplayed() {
        call(AnalyticsContract::createAccountScreenDisplayed);
    }

    @Override
    public void activateAccountScreenDisplayed() {
        call(AnalyticsContract::activateAccountScreenDisplayed);
    }

    @Override
    public void verifyAccountScreenDisplayed() {
        call(AnalyticsContract::verifyAccountScreenDisplayed);
    }

    @Override
    public void addFriendScreenDisplayed() {
        call(AnalyticsContract::addFriendScreenDisplayed);
    }

    @Override
    public void friendsAdded(int count) {
        // count is passed through with no range check, so zero or negative values reach receivers
        // unchanged.
        call(contract -> contract.friendsAdded(count));
    }

    @Override
    public void uploadPictureScreenDisplayed() {
        call(AnalyticsContract::uploadPictureScreenDisplayed);
    }

    @Override
    public void pictureUploadSuccessful(@NonNull String photoOrigin, @NonNull String uploadedFrom) {
        call(contract -> contract.pictureUploadSuccessful(photoOrigin, uploadedFrom));
    }

    @Override
    public void signupCompleted(@NonNull String userName, @NonNull String userId, boolean isPrivateProfile) {
        call(contract -> contract.signupCompleted(userName, userId, isPrivateProfile));
    }

    @Override
    public void userLoggedIn(@NonNull String userName) {
        call(contract -> contract.userLoggedIn(userName));
    }

    @Override
    public void publicOpened() {
        call(AnalyticsContract::publicOpened);
    }

    @Override
    public void publicClosed() {
        call(AnalyticsContract::publicClosed);
    }

    @Override
    public void privateOpened() {
        call(AnalyticsContract::privateOpened);
    }

    @Override
    public void privateClosed() {
        call(AnalyticsContract::privateClosed);
    }

    @Override
    public void exploreOpened() {
        call(AnalyticsContract::exploreOpened);
    }

    @Override
    public void exploreClosed() {
        call(AnalyticsContract::exploreClosed);
    }

    @Override
    public void findFriendsOpened() {
        call(AnalyticsContract::findFriendsOpened);
    }

    @Override
    public void findFriendsClosed() {
        call(AnalyticsContract::findFriendsClosed);
    }

    @Override
    public void yublPostedFromConversation(@NonNull String conversationId, @NonNull String yublId) {
        call(contract -> contract.yublPostedFromConversation(conversationId, yublId));
    }

    @Override
    public void yublPosted(@NonNull String feedType, @NonNull String id) {
        call(contract -> contract.yublPosted(feedType, id));
    }

    @Override
    public void interactionPosted(@NonNull String type, @NonNull String action,
                                  @NonNull String feedType, @NonNull String interactionId, @NonNull String yublId) {
        // The five strings are forwarded in the interface's parameter order: type, action,
        // feedType, interactionId, yublId. Swapping two same-typed arguments here would compile
        // but mislabel the data.
        call(contract -> contract.interactionPosted(type, action, feedType, interactionId, yublId));
    }

    @Override
    public void yublStarred(@NonNull String yublId, @NonNull String feedType) {
        call(contract -> contract.yublStarred(yublId, feedType));
    }

    @Override
    public void userUnfollowed(@NonNull String userName) {
        call(contract -> contract.userUnfollowed(userName));
    }

    @Override
    public void contentShared(@NonNull String yublId) {
        call(contract -> contract.contentShared(yublId));
    }

    @Override
    public void accountDeactivated() {
        call(AnalyticsContract::accountDeactivated);
    }

    @Override
    public void profileScreenOpened() {
        call(AnalyticsContract::profileScreenOpened);
    }

    @Override
    public void profileScreenClosed() {
        call(AnalyticsContract::profileScreenClosed);
    }

    @Override
    public void aboutScreenOpened() {
        call(AnalyticsContract::aboutScreenOpened);
    }

    @Override
    public void aboutScreenClosed() {
        call(AnalyticsContract::aboutScreenClosed);
    }

    @Override
    public void openInAppBrowser(@NonNull String url) {
        call(contract -> contract.openInAppBrowser(url));
    }

    @Override
    public void openWebLinkExternally(@NonNull String url) {
        call(contract -> contract.openWebLinkExternally(url));
    }

    @Override
    public void yublDeleted(@NonNull String yublId) {
        call(contract -> contract.yublDeleted(yublId));
    }

    @Override
    public void composerOpened(boolean directAccess) {
        call(contract -> contract.composerOpened(directAccess));
    }

    @Override
    public void composerClosed(boolean cancelled) {
        call(contract -> contract.composerClosed(cancelled));
    }

    @Override
    public void feedRefreshed(@NonNull String feedType, int noOfYubls) {
        call(contract -> contract.feedRefreshed(feedType, noOfYubls));
    }

    @Override
    public void circuitOpen() {
        call(AnalyticsContract::circuitOpen);
    }

    @Override
    public void circuitClosed() {
        call(AnalyticsContract::circuitClosed);
    }

    @Override
    public void updateMixPanelPushHandling(@NonNull User user) {
        // Only contracts that also act as a bridge handle push settings
        call(contract -> {
            // A receiver that implements only AnalyticsContract is skipped without error. With
            // receivers [a, b] where only b is a bridge, only b gets the user.
            if (contract instanceof AnalyticsBridge) {
                AnalyticsBridge bridge = (AnalyticsBridge) contract;
                bridge.updateMixPanelPushHandling(user);
            }
        });
    }

    /**
     * Applies action to each receiver from index 0 upward. For a list [a, b], exceptionCaught(t)
     * runs a.exceptionCaught(t) and then b.exceptionCaught(t). No exception is caught here, so a
     * failure in one receiver propagates to the event's caller and the remaining receivers are not
     * reached.
     */
    private void call(@NonNull Action1<AnalyticsContract> action) {
        // The size is read once, so the loop bound for this event is fixed before any receiver
        // runs.
        int totalContracts = contracts.size();
        for (int i = 0; i < totalContracts; i++) {
            action.call(contracts.get(i));
        }
    }

}
