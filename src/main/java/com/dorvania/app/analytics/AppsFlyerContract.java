/*
 * Sends three AppsFlyer events, each a name plus a map of values: friends added, signup completed
 * and yubl posted. All other contract methods keep the SimpleAnalytics behaviour.
 */
package com.dorvania.app.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Appsflyer analytics implementation.
 *
 */
public class AppsFlyerContract extends SimpleAnalytics
{
	@NonNull
	private final Context context;

	public AppsFlyerContract(@NonNull final Context context)
	{
		// Holding the application context keeps a passed Activity from being retained by the
		// tracker.
		this.context = context.getApplicationContext();
	}

	@Override public void friendsAdded(int friendsAdded)
	{
		final Map<String, Object> appsflyerEventValues = new HashMap<>();
		appsflyerEventValues.put("Number of Contacts",
				friendsAdded);
		AppsFlyerLib.trackEvent(context, "Friends Added", appsflyerEventValues);
	}

	@Override
	public void signupCompleted(@NonNull String userName, @NonNull String userId, boolean isPrivateProfile)
	{
		final Map<String, Object> appsFlyerEventValues = new HashMap<>();
		appsFlyerEventValues.put("Name", userName);
		// Both this value and the next flag derive from isPrivateProfile; for example, true gives
		// "private" and true.
		appsFlyerEventValues.put("Profile Status",
				isPrivateProfile ? "private" : "public");
		appsFlyerEventValues.put("Contact by Folllowers only", isPrivateProfile);
		AppsFlyerLib.trackEvent(context, "Onboarding8 - Signup Completed", appsFlyerEventValues);
	}

	@Override
	public void yublPosted(String feedType, @NonNull final String yublId)
	{
		// Public, explore and post feeds count as public scope, everything else is private.
		final String yublScope = !feedType.equals("public") && !feedType.equals("explore") && !feedType.equals("post")
				? "private" : "public";

		final Map<String, Object> appsFlyerEventValues = new HashMap<>();
		appsFlyerEventValues.put("Feed Type", feedType);
		appsFlyerEventValues.put("Yubl Scope", yublScope);
		appsFlyerEventValues.put("Yubl Id", yublId);

		AppsFlyerLib.trackEvent(context, "Yubl Posted", appsFlyerEventValues);
	}

}
