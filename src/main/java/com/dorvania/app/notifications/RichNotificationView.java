/*
 * A view for an in-app rich notification: a title, body text, a user or conversation image and an
 * optional yubl thumbnail over a chosen background. Text and background setters change the views
 * immediately on the calling thread. The image setters post their work to a main-thread handler,
 * so they can be called from another thread and run in the order they were posted.
 */
package com.dorvania.app.notifications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.Conversation;
import com.dorvania.model.User;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.yubl.R;

public class RichNotificationView extends FrameLayout {
    /**
     * Bound to the main looper, so every image load queued through it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ImageView imageViewUser;
    private TextView textViewTitle;
    private TextView textViewContent;
    private ImageView imageViewYubl;
    private View rootView;

    public RichNotificationView(Context context) {
        super(context);

        // With attachToRoot true, inflate returns this view itself, so background changes through
        // rootView apply to the whole notification.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_notification_rich, this, true);
        imageViewUser = (ImageView) findViewById(R.id.image_view_user);
        textViewTitle = (TextView) findViewById(R.id.text_view_title);
        textViewContent = (TextView) findViewById(R.id.text_view_content);
        imageViewYubl = (ImageView) findViewById(R.id.image_view_yubl);
    }

    public void setTitle(CharSequence title) {
        textViewTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        textViewContent.setText(content);
    }

    /**
     * A null type, or a type with no case below, leaves the current background unchanged.
     */
    public void setBackgroundType(BackgroundType backgroundType) {
        if (backgroundType != null) {
            switch (backgroundType) {
                case LIGHTER:
                    rootView.setBackgroundResource(R.color.notification_background_lighter);
                    break;
                case CALL:
                    rootView.setBackgroundResource(R.color.notification_background_call);
                    break;
                case MISSED_CALL:
                    rootView.setBackgroundResource(R.color.notification_background_missed_call);
                    break;
            }
        }
    }

    /**
     * Draws into the same image view as setConversation, so whichever of the two is posted last
     * loads last.
     */
    public void setUser(@NonNull final User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadUserProfileImage(user, imageViewUser);
            }
        });
    }

    public void setConversation(@NonNull final Conversation conversation) {
        // The thumbnail size is read on the calling thread before posting, and only the load
        // itself runs on the main thread.
        final int imageSize = getResources().getDimensionPixelSize(R.dimen.user_thumbnail_image);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadConversationThumbnail(conversation, imageSize, imageViewUser);
            }
        });
    }

    public void setThumbUrl(@Nullable final String thumbUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null URL hides the thumbnail view entirely; any other value shows it and
                // center-crops the loaded image into it.
                if (thumbUrl == null) {
                    imageViewYubl.setVisibility(GONE);
                } else {
                    imageViewYubl.setVisibility(VISIBLE);
                    ImageLoader.loadAndCenterCrop(getContext(), thumbUrl, imageViewYubl, null);
                }
            }
        });
    }
}
