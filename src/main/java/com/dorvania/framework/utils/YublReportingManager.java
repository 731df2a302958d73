/*
 * Sends a report request for a yubl through Model.yubls() and shows a dialog with the outcome. One
 * static subscriber handles every report's result: a successful result shows the reported dialog,
 * while an unsuccessful result or an error shows an error message. Dialog text comes from the
 * application's resources. The analytics event is recorded as soon as the request is issued, not
 * when it succeeds.
 */
package com.dorvania.framework.utils;

import android.app.Application;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.toolbox.DialogManager;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SuccessResult;
import com.dorvania.yubl.R;

import javax.annotation.Nonnull;

/**
 * Manages reporting of yubls.
 */
public class YublReportingManager
{
    /**
     * One instance is shared by every reportYubl call, so each report's result reaches the same
     * dialogs.
     */
    private static Subscriber<SuccessResult> reportYublSubscriber = new CallbackSubscriber<SuccessResult> ()
    {
        @Override
        public void onUpdate (Uri fromUri, SuccessResult successResult)
        {
            if (successResult.isSuccess ())
            {
                showYublReportedDialog ();
            }
            else
            {
                showYublReportErrorDialog (getResources ().getString (R.string.public_yubl_reported_error));
            }
        }

        @Override
        public void onError (Uri fromUri, Throwable error)
        {
            // The base class handling runs first, then the error dialog is shown.
            super.onError (fromUri, error);
            showYublReportErrorDialog (getResources ().getString (R.string.public_yubl_reported_error));
        }
    };

    private YublReportingManager ()
    {
    }

    /**
     * Report the specified yubl.
     *
     * @param yublId    of the yubl to report.
     * @param analytics used to record the reported event.
     */
    public static void reportYubl (@Nonnull String yublId, @NonNull Analytics analytics)
    {
        Model.yubls ().reportYubl (yublId, reportYublSubscriber);
        // The event is recorded whatever the later result of the request.
        analytics.yublReported ();
    }

    private static void showYublReportedDialog ()
    {
        DialogManager.showDialog (R.string.public_yubl_reported_title,
                                  R.string.public_yubl_reported_body);
    }

    private static void showYublReportErrorDialog (String errorMessage)
    {
        DialogManager.showDialog (errorMessage, null);
    }

    private static Resources getResources ()
    {
        // The application object supplies the resources, so the subscriber needs no Context of its
        // own.
        Application app = YublAndroidApp.getApp ();
        return app.getResources ();
    }
}
