/*
 * Collects device, OS, locale and app version facts from Build, Settings.Secure, Locale and
 * PackageManager. It combines them into a feedback text formatted by a string resource and into a
 * UserAgent object. getDeviceDetails also reads the current user id from Model.account().
 * getYublVersion returns a fixed string, while getAppVersion reads the installed package's
 * versionName, so the two can differ.
 */
package com.dorvania.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.dorvania.model.Model;
import com.dorvania.model.internal.network.UserAgent;
import com.dorvania.yubl.R;

import java.util.Locale;

/**
 * Contains utilities that are to do with the system.
 */
public class SystemUtils
{
    /**
     * @return the version name of the app.
     */
    public static String getYublVersion ()
    {
        return "1.9.0";
    }

    /**
     * @return the name of the device.
     */
    public static String getDeviceName ()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive: manufacturer "abc" with model "abc 5" gives
        // capitalize("abc 5"), but with model "ABC 5" it gives capitalize("abc") + " ABC 5".
        if (model.startsWith (manufacturer))
        {
            return FormattingUtils.capitalize (model);
        }
        else
        {
            return FormattingUtils.capitalize (manufacturer) + " " + model;
        }
    }

    /**
     * @return android os version.
     */
    public static String getOSVersion ()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return a unique device id.
     */
    public static String getDeviceId (Context context)
    {
        String id = Settings.Secure.getString (context.getContentResolver (), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so "Unknown" is used instead.
        if (id == null)
        {
            id = "Unknown";
        }
        return id;
    }

    /**
     * @return details including yubl version, device name, OS version, language, current user id and device id
     */
    public static String getDeviceDetails (@NonNull Context context)
    {
        String yublVersion = getYublVersion ();
        String deviceName = getDeviceName ();
        String os = getOSVersion ();
        String lang = Locale.getDefault ().getLanguage ();
        String username = Model.account ().getCurrentUserId ();
        if (username == null)
        {
            username = "Unknown";
        }
        String deviceId = getDeviceId (context);
        // The six values are passed by position to feedback_body, so its format arguments must
        // keep this order.
        return context.getString (R.string.feedback_body, yublVersion, deviceName, os, lang, username, deviceId);
    }

    /**
     * @return the user agent structure.
     */
    @NonNull
    public static UserAgent getUserAgent (Context context, String userAgentFormat)
    {
        String appVersion = getAppVersion (context);
        String osVersion = getOSVersion ();
        String manufacturer = getManufacturer ();
        String model = getModel ();
        String locale = getLocale ();

        // "Android" is the fixed platform name, and appVersion is an empty string when the package
        // lookup fails.
        return new UserAgent (appVersion, "Android", osVersion, manufacturer, model, locale, userAgentFormat);
    }

    public static String getAppVersion (Context context)
    {
        String version = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager ().getPackageInfo (context.getPackageName (), 0);
            // If the lookup throws NameNotFoundException, the exception is ignored and the version
            // stays "".
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
        return version;
    }

    public static String getManufacturer ()
    {
        return FormattingUtils.capitalize (Build.MANUFACTURER);
    }

    public static String getModel ()
    {
        return Build.MODEL;
    }

    public static String getLocale ()
    {
        Locale l = Locale.getDefault ();
        // A device set to English in the US gives "en_US"; an empty country gives "en_".
        return l.getLanguage () + "_" + l.getCountry ();
    }
}
