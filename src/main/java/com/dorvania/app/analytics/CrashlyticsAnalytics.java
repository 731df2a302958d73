/*
 * Starts Fabric with Crashlytics on construction, then reports caught exceptions and tags crash
 * reports with the user's id and name.
 */
package com.dorvania.app.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.dorvania.model.User;

import io.fabric.sdk.android.Fabric;

/**
 * Crashlytics analytics implementation.
 *
 */
public class CrashlyticsAnalytics extends SimpleAnalytics
{
	private final CrashlyticsCore  crashlyticsCore;
	public CrashlyticsAnalytics(@NonNull final Context context)
	{
		// The core is built with reporting explicitly enabled and is kept in a field, so
		// updateUser sets identity on the same instance Fabric was given.
		crashlyticsCore = new CrashlyticsCore.Builder()
				.disabled(false)
				.build();
		Fabric.with(context, new Crashlytics.Builder().core(crashlyticsCore).build());
	}

	@Override
	public void exceptionCaught(@NonNull final Throwable throwable)
	{
		// Logs a non-fatal exception; the app keeps running.
		Crashlytics.logException(throwable);
	}

	@Override
	public void updateUser(@NonNull final User user)
	{
		crashlyticsCore.setUserIdentifier(user.getId());
		crashlyticsCore.setUserName(user.getUsername());
	}
}
