/*
 * Turns app lifecycle and UI callbacks into ClientEvent records and hands each one to
 * BigQueryService with a flag that picks the onboarding or the standard upload stream. Dwell times
 * are tracked with one start-time field per area. An open callback stores the current millis, and
 * the matching close callback reports a start/end event and resets the field to 0. So a close
 * without a prior open reports nothing, and a second open before a close overwrites the earlier
 * start. All times pass through one UTC formatter, so start, end and timestamp strings share a
 * format.
 */
package com.dorvania.app.analytics.bigquery;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.analytics.SimpleAnalytics;
import com.dorvania.app.analytics.bigquery.model.ClientEvent;
import com.dorvania.app.analytics.bigquery.model.InstallData;
import com.dorvania.app.analytics.bigquery.model.PushNotificationData;
import com.dorvania.app.user.UserSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Google BigQuery analytics implementation
 */

public class BigQueryAnalytics extends SimpleAnalytics {
    /**
     * Values written to the origin field of the TimeInComposer event, chosen by the flag saved in
     * composerOpened.
     */
    private static final String COMPOSER_ORIGIN_CHAT = "chat";
    private static final String COMPOSER_ORIGIN_DIRECT = "direct";
    private final UserSettings userSettings;
    private final BigQueryService service;
    private final SimpleDateFormat dateFormatter;
    private boolean composerOpenedDirect;
    /**
     * Epoch millis of the matching open callback; 0 means no interval is running, which each close
     * callback tests before reporting.
     */
    private long startTimeApp;
    private long startTimeInChat;
    private long startTimeInPublicFeed;
    private long startTimeInExploreFeed;
    private long startTimeInFindFriends;
    private long startTimeInProfileScreen;
    private long startTimeInAboutScreen;
    private long startTimeInComposer;

    public BigQueryAnalytics(@NonNull final BigQueryService bigQueryService, final UserSettings userSettings) {
        service = bigQueryService;
        this.userSettings = userSettings;
        // A fixed pattern with Locale.US and UTC keeps event strings independent of device
        // language and time zone; for example, a device at UTC+2 showing 14:05:09 writes 12:05:09
        // in the time part.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Install attribution is only cached here; it travels with the next onboarding upload, which
     * reads it from the cache when building the list.
     */
    @Override
    public void appsFlyerAcquisition(@NonNull String campaign, @NonNull String mediaSource) {
        service.setInstallData(InstallData.newInstance(mediaSource, campaign));
    }

    /**
     * Like install data, this is cached and attached to onboarding lists built after this call.
     */
    @Override
    public void pushNotificationDataAvailable(@NonNull String provider, @NonNull String token) {
        service.setPushNotificationData(PushNotificationData.newInstance(provider, token));
    }

    /**
     * Onboarding screens pass true, so these events go through the onboarding stream, which posts
     * to the anonymous endpoint.
     */
    @Override
    public void introScreenDisplayed() {
        outputSimpleEvent("Intro", true);
    }

    @Override
    public void landingScreenDisplayed() {
        outputSimpleEvent("Landing", true);
    }

    @Override
    public void createAccountScreenDisplayed() {
        outputSimpleEvent("CreateAccount", true);
    }

    @Override
    public void activateAccountScreenDisplayed() {
        outputSimpleEvent("ActivateAccount", true);
    }

    @Override
    public void verifyAccountScreenDisplayed() {
        outputSimpleEvent("VerifyAccount", true);
    }

    @Override
    public void addFriendScreenDisplayed() {
        outputSimpleEvent("AddFriends", true);
    }

    /**
     * Carries the count as numberOfContacts and is sent as an onboarding event.
     */
    @Override
    public void friendsAdded(int count) {
        ClientEvent clientEvent = ClientEvent.builder()
                .eventType("FriendsAdded")
                .timestamp(getTimestampNow())
                .numberOfContacts(count)
                .build();
        service.reportClientEvent(clientEvent, true);
    }

    @Override
    public void uploadPictureScreenDisplayed() {
        outputSimpleEvent("UploadPicture", true);
    }

    @Override
    public void pictureUploadSuccessful(@NonNull String photoOrigin, @NonNull String uploadedFrom) {
        ClientEvent clientEvent = ClientEvent.builder()
                .eventType("PictureUploaded")
                .timestamp(getTimestampNow())
                .photoOrigin(photoOrigin)
                .build();
        service.reportClientEvent(clientEvent, true);
    }

    /**
     * Reports the entered user name and id on the onboarding stream; this is the only event built
     * here that carries them.
     */
    @Override
    public void signupCompleted(@NonNull String userName, @NonNull String userId, boolean privateProfile) {
        ClientEvent clientEvent = ClientEvent.builder()
                .eventType("SignupComplete")
                .timestamp(getTimestampNow())
                .username(userName)
                .userId(userId)
                .build();
        service.reportClientEvent(clientEvent, true);
    }

    /**
     * Starts the in-app timer that appClose reports.
     */
    @Override
    public void appOpen(@Nullable String username) {
        startTimeApp = System.currentTimeMillis();
    }

    @Override
    public void appClose() {
        if (startTimeApp > 0) {
            // The stream is chosen at close time: while the account is not yet validated, the
            // TimeInApp event goes to the onboarding upload, and afterwards to the standard one.
            service.reportClientEvent(constructClientStartEndEvent("TimeInApp", startTimeApp), !userSettings.accountValidated());
            // Resetting to 0 keeps a repeated appClose from reporting the same interval twice.
            startTimeApp = 0;
        }
    }

    @Override
    public void privateOpened() {
        startTimeInChat = System.currentTimeMillis();
    }

    /**
     * The remaining close callbacks follow the same check-report-reset pattern as appClose but
     * always use the standard stream.
     */
    @Override
    public void privateClosed() {
        if (startTimeInChat > 0) {
            service.reportClientEvent(constructClientStartEndEvent("TimeInChat", startTimeInChat), false);
            startTimeInChat = 0;
        }
    }

    @Override
    public void publicOpened() {
        startTimeInPublicFeed = System.currentTimeMillis();
    }

    @Override
    public void publicClosed() {
        if (startTimeInPublicFeed > 0) {
            service.reportClientEvent(constructClientStartEndEvent("TimeInPublicFeed", startTimeInPublicFeed), false);
            startTimeInPublicFeed = 0;
        }
    }

    @Override
    public void exploreOpened() {
        startTimeInExploreFeed = System.currentTimeMillis();
    }

    @Override
    public void exploreClosed() {
        if (startTimeInExploreFeed > 0) {
            service.reportClientEvent(constructClientStartEndEvent("TimeInExploreFeed", startTimeInExploreFeed), false);
            startTimeInExploreFeed = 0;
        }
    }

    @Override
    public void findFriendsOpened() {
        startTimeInFindFriends = System.currentTimeMillis();
    }

    @Override
    public void findFriendsClosed() {
        if (startTimeInFindFriends > 0) {
            service.reportClientEvent(constructClientStartEndEvent("TimeInFindFriends", startTimeInFindFriends), false);
            startTimeInFindFriends = 0;
        }
    }

    @Override
    public void profileScreenOpened() {
        startTimeInProfileScreen = System.currentTimeMillis();
    }

    @Override
    public void profileScreenClosed() {
        if (startTimeInProfileScreen > 0) {
            service.reportClientEvent(constructClientStartEndEvent("TimeInProfile", startTimeInProfileScreen), false);
            startTimeInProfileScreen = 0;
        }
    }

    @Override
    public void aboutScreenOpened() {
        startTimeInAboutScreen = System.currentTimeMillis();
    }

    @Override
    public void aboutScreenClosed() {
        if (startTimeInAboutScreen > 0) {
            service.reportClientEvent(constructClientStartEndEvent("TimeInAbout", startTimeInAboutScreen), false);
            startTimeInAboutScreen = 0;
        }
    }


    @Override
    public void composerOpened(boolean direct) {
        startTimeInComposer = System.currentTimeMillis();
        // Kept until composerClosed, where it picks the origin value; a later composerOpened
        // overwrites it.
        composerOpenedDirect = direct;
    }

    @Override
    public void composerClosed(boolean canceled) {
        if (startTimeInComposer > 0) {
            // Read once so that end and timestamp are the same string.
            String time = getTimestampNow();
            ClientEvent event = ClientEvent.builder()
                    .eventType("TimeInComposer")
                    .start(dateFormatter.format(startTimeInComposer))
                    .end(time)
                    .timestamp(time)
                    .canceled(canceled)
                    .origin(composerOpenedDirect ? COMPOSER_ORIGIN_DIRECT : COMPOSER_ORIGIN_CHAT)
                    .build();
            service.reportClientEvent(event, false);
            startTimeInComposer = 0;
        }
    }

    @Override
    public void contentShared(@NonNull String yublId) {
        ClientEvent clientEvent = ClientEvent.builder()
                .eventType("ContentShared")
                .timestamp(getTimestampNow())
                .build();

        service.reportClientEvent(clientEvent, false);
    }

    @Override
    public void feedRefreshed(@NonNull String feedType, int amount) {
        ClientEvent clientEvent = ClientEvent.builder()
                .eventType("FeedRefreshed")
                .feedType(feedType)
                .timestamp(getTimestampNow())
                .build();

        service.reportClientEvent(clientEvent, false);
    }

    /**
     * Builds every dwell-time event except TimeInComposer, which adds fields and builds its own.
     * Start comes from the stored open millis, and end and timestamp come from one clock reading.
     * A screen opened at 12:00:00 and closed at 12:02:30 yields start 12:00:00 and end = timestamp
     * 12:02:30 in the time part.
     */
    private ClientEvent constructClientStartEndEvent(@NonNull final String eventType, long time) {
        final String timestamp = getTimestampNow();
        return ClientEvent.builder()
                .eventType(eventType)
                .start(dateFormatter.format(time))
                .end(timestamp)
                .timestamp(timestamp)
                .build();
    }

    /**
     * Current time in the shared UTC format, used as the timestamp of every event.
     */
    private String getTimestampNow() {
        return dateFormatter.format(System.currentTimeMillis());
    }

    /**
     * Shared path for events with no fields besides type and timestamp; onboarding selects the
     * upload stream.
     */
    private void outputSimpleEvent(String eventType, boolean onboarding) {
        ClientEvent clientEvent = ClientEvent.builder()
                .eventType(eventType)
                .timestamp(getTimestampNow())
                .build();

        service.reportClientEvent(clientEvent, onboarding);
    }
}
