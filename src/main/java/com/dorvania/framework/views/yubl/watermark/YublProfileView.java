/*
 * Shows a user's avatar in a round watermark that pulls out to reveal their username, and opens
 * the profile screen when clicked. setUser stores the user, subscribes to model updates by id and
 * posts the avatar and name into the views; the subscriber calls setUser again when the username
 * or a non-null profile image changes. The subscription is dropped on detach and renewed on attach
 * whenever a user is set.
 */
package com.dorvania.framework.views.yubl.watermark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.views.MaskView;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

/**
 * View for displaying profile information of a user
 */
public class YublProfileView extends YublPullableIconView {
    private static final String TAG = YublProfileView.class.getSimpleName();
    private static final String FONT_NAME = "sans-serif";

    private User      user;
    private ImageView avatarView;
    private TextView  nameView;

    private Paint paint = new Paint();


    //Listen for updates to the user
    private Subscriber<User> userSubscriber = new BaseSubscriber<User>() {
        @Override
        public void onUpdate(Uri uri, User item) {
            User curUser = YublProfileView.this.user;
            if (null == curUser) {
                setUser(item);
            } else if (!item.getUsername().equals(curUser.getUsername()) || (null != item.getProfileImage() && !item.getProfileImage().equals(curUser.getProfileImage()))) {
                setUser(item);
            }
        }
    };

    public YublProfileView(Context pContext, PullType pPullType) {
        super(pContext, pPullType);
        init(pContext);
    }

    public void setUser(@NonNull final User pUser) {
        // Drops any earlier subscription before subscribing for the new id, so the subscriber
        // follows one user at a time.
        Model.unsubscribe(userSubscriber);
        user = pUser;
        Model.users().subscribeToUser(user.getId(), userSubscriber); //Subscribe for user changes

        // Views are updated from the message queue, so this is also safe when called from a model
        // callback; the avatar is cleared first so the previous user's image never shows while the
        // new one loads.
        post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (null != context) {
                    avatarView.setImageDrawable(null);
                    ImageLoader.loadUserProfileImage(pUser, diameter, avatarView);
                    nameView.setText(pUser.getUsername());
                }
            }
        });
    }

    @Override
    public void setPullType(PullType pPullType) {
        super.setPullType(pPullType);
        setPadding(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            int size = b - t;
            // When the view pulls right and is open, the circle moves right by pullLength; for
            // example, with a height of 48 and a pull of 100 it spans x 100 to 148.
            int xOffset = pullLength != 0 && pullType == PullType.PULL_RIGHT
                ? pullLength
                : 0;
            foreView.layout(
                0 + xOffset,
                0,
                0 + size + xOffset,
                0 + size);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Subscribe for user changes
        if (null != user) {
            // Restores the subscription dropped on detach, so a reattached view keeps following
            // the same user.
            Model.users().subscribeToUser(user.getId(), userSubscriber);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //Unsubscribe from model updates
        Model.unsubscribe(userSubscriber);
    }

    @Override
    protected void handleClick() {
        // Does nothing until a user is set; otherwise it opens the profile screen with the user's
        // id under "user_id".
        if (null != user) {
            Context context = getContext();
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("user_id", user.getId());
            context.startActivity(intent);
        }
    }


    private void init(Context pContext) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.watermark_background));
        Typeface tf = Typeface.create(FONT_NAME, Typeface.NORMAL);

        // Background circle with the watermark color, its diameter the view height less one pixel.
        RelativeLayout foreIconView = new RelativeLayout(pContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                int size = getMeasuredHeight() - 1;
                float cx = size / 2f;
                float cy = cx;
                float radius = cx;

                canvas.drawCircle(cx, cy, radius, paint);
            }
        };
        foreIconView.setWillNotDraw(false);

        avatarView = new ImageView(pContext);
        avatarView.setLayoutParams(new ViewGroup.LayoutParams(diameter, diameter));

        foreIconView.addView(avatarView);

        nameView = new TextView(pContext);
        nameView.setTextSize(12f);
        nameView.setSingleLine(true);
        nameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setPadding(pContext);

        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(pContext.getResources().getColor(R.color.watermark_text));
        nameView.setTypeface(tf);
        nameView.setIncludeFontPadding(false);

        setUnderlyingView(new MaskView(pContext, nameView));
        setForeView(foreIconView);

    }

    private void setPadding(Context context) {
        // Pads the name by half the watermark size on the side matching the pull direction, and
        // not at all on the other side.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.watermark_size) / 2;
        nameView.setPadding(
            pullType == PullType.PULL_LEFT ? padding : 0, //left padding
            0, //top padding
            pullType == PullType.PULL_RIGHT ? padding : 0, //right padding
            0); //bottom padding
    }
}
