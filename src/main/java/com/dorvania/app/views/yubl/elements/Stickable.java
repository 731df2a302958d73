/*
 * A clickable element view that also receives its bitmap frames as a list.
 */
package com.dorvania.app.views.yubl.elements;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.List;

public interface Stickable extends Clickable {
    void setAssets(@NonNull final List<Bitmap> bitmapList);
}
