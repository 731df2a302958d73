/*
 * Defines the analytics surface of the app: a method per tracked event or screen, string constants
 * for interaction actions and types, photo origins and upload screens, marker annotations for
 * those string parameters, and AppsFlyer install attribute keys. Implementations report these
 * events to their own back ends.
 */
package com.dorvania.app.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AnalyticsContract
{
	/**
	 * Values for the action argument of interactionPosted.
	 */
	String ACTION_DELETE = "Delete";
	String ACTION_CLICK = "Click";
	String ACTION_SELECT = "Select";
	String ACTION_UNSELECT = "Unselect";
	String ACTION_PLAYED = "Played";
	/**
	 * Values for the type argument of interactionPosted.
	 */
	String INTERACTION_TYPE_WEBLINK = "Weblink";
	String INTERACTION_TYPE_VIDEO = "Video";
	String INTERACTION_TYPE_STICKER = "Sticker";
	String INTERACTION_TYPE_PINPOINT ="Pinpoint";
	String INTERACTION_TYPE_WHEREABOUTS = "Whereabouts";
	String INTERACTION_TYPE_COUNT ="Count";
	String INTERACTION_TYPE_VOTE ="Vote";
	String ACTION_EXPORT = "Export";

	/**
	 * Values for the origin argument of pictureUploadSuccessful.
	 */
	String PHOTO_SOURCE_FACEBOOK = "facebook";
	String PHOTO_SOURCE_CAMERA = "camera";
	String PHOTO_SOURCE_GALLERY = "gallery";
	/**
	 * Values for the screen argument of pictureUploadSuccessful.
	 */
	String PHOTO_UPLOAD_ONBOARDING = "onboarding";
	String PHOTO_UPLOAD_PROFILE_SETTINGS = "profile settings";

	void appsFlyerAcquisition(@NonNull final String campaign, @NonNull final String mediaSource);
	/**
	 * The username may be null.
	 */
	void appOpen(@Nullable final String username);
	void appClose();
	void sessionTime();
	void signupCompleted(@NonNull final String userName, @NonNull final String userId, final boolean isPrivateProfile);
	void exploreOpened();
	void exploreClosed();
	void privateOpened();
	void privateClosed();
	void publicOpened();
	void publicClosed();
	void yublPosted(@NonNull final String feedType, @NonNull final String yublId);
	/**
	 * feedType carries no nullness annotation, unlike yublId.
	 */
	void yublStarred(@NonNull final String yublId, String feedType);
	void findFriendsOpened();
	void findFriendsClosed();
	void friendsAdded(final int friendsAdded);
	/**
	 * type and action take the INTERACTION_TYPE_ and ACTION_ constants; the annotations only label
	 * them.
	 */
	void interactionPosted(@NonNull final @InteractionType String type, @NonNull final @InteractionAction String action, @NonNull final String feedType, @NonNull final String interactionId, @NonNull final String yublId);
	void yublDeleted(@NonNull final String yublId);
	void contentShared(@NonNull final String yublId);
	void aboutScreenOpened();
	void aboutScreenClosed();
	void circuitOpen();
	void circuitClosed();
	void userUnfollowed(@NonNull final String userName);
	void yublReported();
	void userReported(@NonNull final String userName);
	void userBlocked(@NonNull final String userName);
	void updateUser(@NonNull final User user);
	void accountDeactivated();
	void logout();
	void pushNotificationDataAvailable(@NonNull final String yublId, @NonNull final String data);

	/**
	 * Receives caught exceptions, so an implementation can report them without the app crashing.
	 */
	void exceptionCaught(@NonNull final Throwable throwable);
	/**
	 * username may be null.
	 */
	void openApp(final int following, final int followers, final boolean privateProfile, @Nullable final String username);
	void openInAppBrowser(@NonNull final String url);
	void openWebLinkExternally(@NonNull final String url);

	/**
	 * SOURCE retention means the compiler discards these annotations, and they declare no value
	 * set, so they check nothing at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface InteractionAction
	{
	}
	@Retention(RetentionPolicy.SOURCE)
	@interface InteractionType {}
	@Retention(RetentionPolicy.SOURCE)
	@interface PhotoOrigin { }

	@Retention(RetentionPolicy.SOURCE)
	@interface PhotoUploadScreen { }

	void userLoggedIn(@NonNull final String userName);

	void createAccountScreenDisplayed();

	void introScreenDisplayed();

	void verifyAccountScreenDisplayed();

	void activateAccountScreenDisplayed();

	void uploadPictureScreenDisplayed();

	void pictureUploadSuccessful(@NonNull final String origin, @NonNull final String screen);

	void addFriendScreenDisplayed();

	void landingScreenDisplayed();

	/**
	 * itemCount is the number of items the refreshed feed returned.
	 */
	void feedRefreshed(@NonNull final String feedName, final int itemCount);

	void profileScreenOpened();

	void profileScreenClosed();

	/**
	 * directAccess tells whether the composer was opened directly.
	 */
	void composerOpened(boolean directAccess);

	/**
	 * cancelled is true when the composer was left without posting.
	 */
	void composerClosed(boolean cancelled);

	void yublPostedFromConversation(@NonNull final String conversationId, @NonNull final String yublId);

	/**
	 * Class that holds events keys constants.
	 */
	interface Events
	{
		/**
		 * Keys for the media source and campaign reported with install attribution.
		 */
		interface AppsFlyer
		{
			// Install attributes.
			String INSTALL_MEDIA = "Install Media";
			String INSTALL_CAMPAIGN = "Install Campaign";
		}
	}
}
