/*
 * Map-marker and Snackbar helpers. The three Snackbar builders chain: the no-internet variant
 * calls the simple one, which calls setupErrorSnackbar with a dismiss action and no listener. Each
 * returns the Snackbar without showing it, so the caller must call show().
 */
package com.dorvania.app.toolbox;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvania.yubl.R;

public class UIUtils
{
    private UIUtils()
    {
    }

    /**
     * Uses the same bubble drawable that YublGraphicsUtils draws avatars onto, so a marker keeps
     * its shape when its avatar loads.
     */
    public static void setMapMarkerPlaceholder(MarkerOptions options)
    {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.as_yu_location_bubble);
        options.icon(icon);
    }

    /**
     * The bar stays until its action is tapped or it is dismissed elsewhere. Background and action
     * text always take the no-connection colours, whatever titleRes is.
     */
    public static Snackbar setupErrorSnackbar(Context context, View contentView, @StringRes int titleRes, @StringRes int actionRes, final View.OnClickListener onClickListener)
    {
        String title = context.getString(titleRes);
        final Snackbar errorSnackBar = Snackbar.make(contentView, title, Snackbar.LENGTH_INDEFINITE);
        View snackBarView = errorSnackBar.getView();
        int backgroundColor = ContextCompat.getColor(context, R.color.background_no_internet_connection);
        int actionTextColor = ContextCompat.getColor(context, R.color.text_no_internet_connection);
        snackBarView.setBackgroundColor(backgroundColor);
        errorSnackBar.setActionTextColor(actionTextColor);
        // Dismisses first, then forwards the click only if a listener was given.
        errorSnackBar.setAction(actionRes, v ->
        {
            errorSnackBar.dismiss();
            if (onClickListener != null)
            {
                onClickListener.onClick(v);
            }
        });

        return errorSnackBar;
    }

    public static Snackbar setupSimpleSnackbar(Context context, View contentView, @StringRes int messageRes)
    {
        return setupErrorSnackbar(context, contentView, messageRes, R.string.dismiss, null);
    }

    public static Snackbar setupNoInternetSnackbar(Context context, View contentView)
    {
        return setupSimpleSnackbar(context, contentView, R.string.no_internet_connection);
    }
}
