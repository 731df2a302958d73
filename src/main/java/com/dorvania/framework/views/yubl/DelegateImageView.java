/*
 * An ImageView that passes each drawable given to setImageDrawable through its owner, which may
 * substitute or adjust it, and then displays whatever drawable the owner returns.
 */
package com.dorvania.framework.views.yubl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DelegateImageView extends ImageView {
    @SuppressWarnings("unused")
    private static final String TAG = DelegateImageView.class.getSimpleName();

    private ImageViewParent owner;

    public DelegateImageView(Context context, ImageViewParent owner) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(owner.setImageDrawable(drawable));
    }

    interface ImageViewParent {
        Drawable setImageDrawable(Drawable drawable);
    }
}
