/*
 * Maps a feed navigation name to an analytics feed type: "public" and "explore" pass through, and
 * any other value becomes "chat".
 */
package com.dorvania.app.analytics;

import android.support.annotation.NonNull;

public class AnalyticsUtils
{

	private AnalyticsUtils()
	{
		throw new IllegalStateException("Non instantiable");
	}

	public static String getFeedType(@NonNull String feedNav)
	{
		return "public".equals(feedNav) ?
				"public" :
					"explore".equals(feedNav) ?
							"explore" :
								"chat";
	}
}
