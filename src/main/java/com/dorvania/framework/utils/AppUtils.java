/*
 * Reports whether the device's API level is at least the given level.
 */
package com.dorvania.framework.utils;

import android.os.Build;

public class AppUtils
{
	private AppUtils()
	{
		throw new IllegalStateException("Non instantiable");
	}

	public static boolean hasVersion(int pVersion)
	{
		return Build.VERSION.SDK_INT >= pVersion;
	}
}
