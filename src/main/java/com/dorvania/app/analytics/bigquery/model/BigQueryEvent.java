/*
 * String keys for analytics event types, grouped as time spent on screens, feed and share actions,
 * and onboarding steps, plus a source-only annotation that restricts String values to these twenty
 * keys.
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class BigQueryEvent {

  //
  // Event type keys
  //

  public static final String TIME_IN_APP          = "TimeInApp";
  /**
   * Values are case-sensitive strings; a new key must also be added to the Type list below, or
   * lint flags it wherever a Type-annotated String is expected.
   */
  public static final String TIME_IN_EXPLORE_FEED = "TimeInExploreFeed";
  public static final String TIME_IN_PUBLIC_FEED  = "TimeInPublicFeed";
  public static final String TIME_IN_PROFILE      = "TimeInProfile";
  public static final String TIME_IN_CHAT         = "TimeInChat";
  public static final String TIME_IN_COMPOSER     = "TimeInComposer";
  public static final String TIME_IN_ABOUT        = "TimeInAbout";
  public static final String TIME_IN_FIND_FRIENDS = "TimeInFindFriends";

  /**
   * A single action key rather than a duration, listed with the others in Type.
   */
  public static final String FEED_REFRESHED       = "FeedRefreshed";


  public static final String CONTENT_SHARED       = "ContentShared";

  
  /**
   * Onboarding values drop the ONBOARDING prefix, so "Landing" rather than "OnboardingLanding" is
   * the stored string.
   */
  public static final String ONBOARDING_LANDING                 = "Landing";
  public static final String ONBOARDING_INTRO                   = "Intro";
  public static final String ONBOARDING_CREATE_ACCOUNT          = "CreateAccount";
  public static final String ONBOARDING_VERIFY_ACCOUNT          = "VerifyAccount";
  public static final String ONBOARDING_ACTIVATE_ACCOUNT        = "ActivateAccount";
  public static final String ONBOARDING_UPLOAD_PICTURE          = "UploadPicture";
  public static final String ONBOARDING_PICTURE_UPLOADED        = "PictureUploaded";
  public static final String ONBOARDING_ADD_FRIENDS             = "AddFriends";
  public static final String ONBOARDING_FRIENDS_ADDED           = "FriendsAdded";
  public static final String ONBOARDING_SIGNUP_COMPLETE         = "SignupComplete";


  //
  // Type annotation
  //

  /**
   *  Annotate that a {@code String} is a valid type of event.
   */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef({
          // SOURCE retention means the list exists only for compile-time lint checks; at run time
          // a Type-annotated String goes unchecked. All twenty constants above are listed.
          TIME_IN_APP, FEED_REFRESHED, CONTENT_SHARED,
          TIME_IN_EXPLORE_FEED, TIME_IN_PUBLIC_FEED, TIME_IN_PROFILE, TIME_IN_CHAT, TIME_IN_COMPOSER,
          TIME_IN_ABOUT, TIME_IN_FIND_FRIENDS, ONBOARDING_LANDING, ONBOARDING_INTRO, ONBOARDING_CREATE_ACCOUNT,
          ONBOARDING_VERIFY_ACCOUNT, ONBOARDING_ACTIVATE_ACCOUNT, ONBOARDING_UPLOAD_PICTURE,ONBOARDING_PICTURE_UPLOADED,
          ONBOARDING_ADD_FRIENDS, ONBOARDING_FRIENDS_ADDED, ONBOARDING_SIGNUP_COMPLETE
  })
  public @interface Type {
  }

}
