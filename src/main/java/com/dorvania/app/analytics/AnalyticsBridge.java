/*
 * Declares hooks for updating MixPanel push handling and forwarding push notification data.
 */
package com.dorvania.app.analytics;

import android.support.annotation.NonNull;

import com.dorvania.model.User;

public interface AnalyticsBridge
{
	void updateMixPanelPushHandling(@NonNull final User user);
	void pushNotificationDataAvailable(@NonNull final String yublId, @NonNull final String data);

}
