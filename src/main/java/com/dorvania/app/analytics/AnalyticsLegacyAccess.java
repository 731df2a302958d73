/*
 * Static shortcut that returns the Analytics instance held by the application singleton.
 */
package com.dorvania.app.analytics;

import android.support.annotation.NonNull;

import com.dorvania.app.YublAndroidApp;

public class AnalyticsLegacyAccess
{
	@NonNull
	public static Analytics getAnalytics()
	{
		return YublAndroidApp.getApp().getAnalytics();
	}
}
