/*
 * Loads a user bitmap into a Google Maps marker through Glide. The target asks for a 33 dp square
 * image. When it arrives, onResourceReady wraps it in the location bubble via
 * YublGraphicsUtils.getIconFromUserBitmap and sets that as the marker's icon. Context and map are
 * held weakly, so a pending load does not keep them alive. setMarker points the target at another
 * marker before the load completes.
 */
package com.dorvania.app.toolbox;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.dorvania.framework.utils.YublUtils;

import java.lang.ref.WeakReference;

public class MarkerIconTarget extends SimpleTarget<Bitmap>
{
    private WeakReference<GoogleMap> googleMapWeakReference;
    private Marker marker;
    private WeakReference<Context> contextWeakReference;

    public MarkerIconTarget(Context context, Marker marker, GoogleMap googleMap)
    {
        super(YublUtils.dpToPx(context, 33), YublUtils.dpToPx(context, 33));

        this.contextWeakReference = new WeakReference<>(context);
        this.googleMapWeakReference = new WeakReference<>(googleMap);
        this.marker = marker;
    }

    public void setMarker(Marker marker)
    {
        this.marker = marker;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
    {
        Context context = contextWeakReference.get();
        GoogleMap googleMap = googleMapWeakReference.get();
        // If the context or map has been collected, or no marker is set, the bitmap is dropped and
        // the marker keeps its current icon.
        if (context == null || marker == null || googleMap == null)
        {
            return;
        }

        BitmapDescriptor icon = YublGraphicsUtils.getIconFromUserBitmap(context, resource);

        try
        {
            marker.setIcon(icon);
        }
        catch (IllegalArgumentException e)
        {

        }
    }
}
