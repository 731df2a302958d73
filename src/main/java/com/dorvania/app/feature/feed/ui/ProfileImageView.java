/*
 * Shows a round avatar for a profile: the initials on a coloured background first, then the loaded
 * image once Glide delivers it, and in setUi also a badge chosen by user type. setUi and
 * setCreator both reset the views to the initials state before starting a load. The shared
 * listener switches to the image only in onResourceReady, so a failed load keeps the initials
 * visible. The view target crops each bitmap to a circle, and placeholder colours come from
 * YublGraphicsUtils keyed on the initials string.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.dorvania.app.toolbox.YublGraphicsUtils;
import com.dorvania.app.views.yubl.model.Profile;
import com.dorvania.yubl.R;

public class ProfileImageView extends FrameLayout {
    @BindView(R.id.imageview_badge)
    ImageView badgeImage;
    @BindView(R.id.textview_initials)
    TextView initialsText;
    @BindView(R.id.imageview_profile)
    ImageView profileImage;

    /**
     * Created once and reused by every load, so every call reports to the same listener and
     * target.
     */
    private final RequestListener<String, Bitmap> requestListener;
    private final BitmapImageViewTarget viewTarget;

    public ProfileImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.profile_image_view, this);
        // Binding must come before viewTarget is built, because that target captures profileImage
        // when it is constructed.
        ButterKnife.bind(this);
        this.requestListener = new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide; the initials stay visible
                // because nothing here changes visibility.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the hidden view keeps its layout
                // space and the avatar does not shift size.
                ProfileImageView.this.initialsText.setVisibility(4);
                ProfileImageView.this.profileImage.setVisibility(0);
                return false;
            }
        };
        // Shows the loaded bitmap cropped to a circle
        this.viewTarget = new BitmapImageViewTarget(this.profileImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // Wraps the bitmap in a RoundedBitmapDrawable so the image is drawn as a circle
                // rather than a square.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                ProfileImageView.this.profileImage.setImageDrawable(circularBitmapDrawable);
            }
        };
    }

    public void setUi(@NonNull String firstName, @NonNull String lastName, @NonNull String image, @Nullable String userType) {
        this.initialsText.setVisibility(0);
        this.profileImage.setVisibility(4);
        // Empty or null names contribute nothing: "Ada" with "" gives "A", and both empty give "",
        // which is also the key for the placeholder colours.
        String initials = firstCharOrEmptyString(firstName) + firstCharOrEmptyString(lastName);
        this.initialsText.setText(initials);
        Pair<Integer, Integer> colorPair = YublGraphicsUtils.getProfileImagePlaceholderColors(getContext(), initials);
        // The first colour of the pair tints the background and the second is the text colour;
        // SRC_ATOP keeps the background's own shape.
        this.initialsText.getBackground().setColorFilter(colorPair.first, PorterDuff.Mode.SRC_ATOP);
        this.initialsText.setTextColor(colorPair.second);
        Context context = getContext();
        Glide.with(context).load(image).asBitmap().centerCrop().listener(this.requestListener).into(this.viewTarget);
        // Returns before the switch, because switching on a null String throws
        // NullPointerException.
        if (userType == null) {
            this.badgeImage.setVisibility(4);
            return;
        }
        this.badgeImage.setVisibility(0);
        // Matching uses String.equals, so it is case-sensitive. brand and celebrity share one
        // badge, while standard and any unlisted value hide the badge again.
        switch (userType) {
            case "creator":
                this.badgeImage.setImageResource(R.drawable.ic_pr_ge_verifiedaccount_d);
                return;
            case "standard":
                this.badgeImage.setVisibility(4);
                return;
            case "contributor":
                this.badgeImage.setImageResource(R.drawable.ic_pr_ge_verifiedaccount_c);
                return;
            case "brand":
            case "celebrity":
                this.badgeImage.setImageResource(R.drawable.ic_pr_ge_verifiedaccount_a);
                return;
            case "staff":
                this.badgeImage.setImageResource(R.drawable.ic_pr_ge_verifiedaccount_b);
                return;
            default:
                this.badgeImage.setVisibility(4);
                return;
        }
    }

    /**
     * Assumes the badge's layout params are FrameLayout.LayoutParams; setLayoutParams is needed so
     * the new size is applied. For example, 24 sets both width and height to 24 pixels.
     */
    public void setBadgeSize(int sizeInPixels) {
        LayoutParams params = (LayoutParams) this.badgeImage.getLayoutParams();
        params.width = sizeInPixels;
        params.height = sizeInPixels;
        this.badgeImage.setLayoutParams(params);
    }

    /**
     * Same placeholder and load steps as setUi, but takes the values from a Profile and leaves the
     * badge as it is.
     */
    public void setCreator(@NonNull Profile creator) {
        String creatorImage = creator.profileImage();
        this.initialsText.setVisibility(0);
        this.profileImage.setVisibility(4);
        String initials = firstCharOrEmptyString(creator.firstName()) + firstCharOrEmptyString(creator.lastName());
        this.initialsText.setText(initials);
        Pair<Integer, Integer> colorPair = YublGraphicsUtils.getProfileImagePlaceholderColors(getContext(), initials);
        this.initialsText.getBackground().setColorFilter(colorPair.first, PorterDuff.Mode.SRC_ATOP);
        this.initialsText.setTextColor(colorPair.second);
        Context context = getContext();
        Glide.with(context).load(creatorImage).asBitmap().centerCrop().listener(this.requestListener).into(this.viewTarget);
    }

    /**
     * Returns the first char or ""; for example, "Smith" gives "S".
     */
    private static String firstCharOrEmptyString(@Nullable String string) {
        return TextUtils.isEmpty(string) ? "" : string.substring(0, 1);
    }
}
