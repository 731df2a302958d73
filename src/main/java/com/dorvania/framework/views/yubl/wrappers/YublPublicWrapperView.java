/*
 * Wraps a yubl view from the public feed with a footer holding a star button and count, an options
 * menu, and an optional row naming the user who shared it. Binding a wrapper through
 * setYublWrapper runs updateUI, which fills the footer and wires its click handlers. An undo
 * wrapper hides the footer and leaves it out of the measured height. Starring toggles the local
 * yubl at once, asks the model to share or unshare, and refreshes the footer again when the
 * subscriber receives the returned yubl. Deleting does not touch the model; it only hands the
 * wrapper to the hidden-object listener.
 */
package com.dorvania.framework.views.yubl.wrappers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsUtils;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.UndoConversationObjectWrapper;
import com.dorvania.framework.interfaces.ConversationObjectHiddenListener;
import com.dorvania.framework.interfaces.ITouchEventHandler;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.utils.FormattingUtils;
import com.dorvania.framework.utils.YublReportingManager;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.yubl.R;

import java.util.Date;

public class YublPublicWrapperView extends YublWrapperView implements IYublView, ITouchEventHandler {
    /**
     * Text that clickify looks for in the sharer line and replaces with the sharer's username.
     */
    private static final String TEMPLATE_USERNAME = "[USERNAME]";
    private static final String TAG = YublPublicWrapperView.class.getSimpleName();
    private View footer;
    private View sharerWrapper;
    private ImageView sharerImage;
    private TextView sharerText;
    private TextView shareTimeText;
    private ImageView sharedButton;
    private TextView sharedCountText;
    private View optionsButton;

    /**
     * Receives the wrapper when the user picks delete; while it is null, delete does nothing.
     */
    private ConversationObjectHiddenListener objectHiddenListener;

    private Analytics analytics;

    public YublPublicWrapperView(@NonNull Context context, @NonNull MediaPlayerMediator mediaPlayerMediator, @NonNull Analytics analytics) {
        super(context, mediaPlayerMediator, analytics);

        this.analytics = analytics;

        //Inflate your footer here
        footer = inflate(context, R.layout.wrapper_public, null);

        sharerWrapper = footer.findViewById(R.id.sharer_wrapper);
        sharerImage = (ImageView) footer.findViewById(R.id.sharer_image);
        sharerText =  (TextView) footer.findViewById(R.id.sharer_text);
        shareTimeText =  (TextView) footer.findViewById(R.id.share_time_text);

        sharedButton = (ImageView) footer.findViewById(R.id.shared_btn);
        sharedCountText = (TextView) footer.findViewById(R.id.shared_count_text);

        optionsButton = footer.findViewById(R.id.options_btn);

        addView(footer);

        // The cast relies on addView having given the footer RelativeLayout params; they are then
        // set to full width and wrapped height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        footer.setLayoutParams(layoutParams);
    }

    @Override
    public void setYublWrapper(String conversationId, @NonNull ConversationObjectWrapper yublWrapper) {
        super.setYublWrapper(conversationId, yublWrapper);
        updateUI(yublWrapper);
    }

    public ConversationObjectHiddenListener getObjectHiddenListener() {
        return objectHiddenListener;
    }

    public void setObjectHiddenListener(ConversationObjectHiddenListener objectHiddenListener) {
        this.objectHiddenListener = objectHiddenListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The footer is measured first with unlimited height, so its natural height is known.
        footer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The yubl view's height is capped at the available width.
        yublView.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST));
        int height = yublView.getMeasuredHeight();
        // Undo wrappers hide the footer, so it adds no height; e.g. width 1080 with a 1080 px yubl
        // and a 150 px footer gives 1230, or 1080 for an undo.
        if (!(yublView.getYublWrapper() instanceof UndoConversationObjectWrapper)) {
            height += footer.getMeasuredHeight();
        }

        int heightMeasurement = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasurement);
        // Replaces the dimensions super just set, taking the width from the yubl view.
        setMeasuredDimension(yublView.getMeasuredWidth(), height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int height = yublView.getMeasuredHeight();
        // Places the footer directly below the yubl view, starting at the yubl view's measured
        // height.
        footer.layout(0, height, footer.getMeasuredWidth(), height + footer.getMeasuredHeight());
    }

    private void updateUI(ConversationObjectWrapper yublWrapper) {
        Yubl yubl = yublWrapper.getYubl();

        // Don't show this footer if we're showing an undo
        if (yublWrapper instanceof UndoConversationObjectWrapper) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
            // Init imageview bindings
            initInteractions();
        }

        // A null count leaves whatever text an earlier bind set; zero shows an invitation string
        // instead of 0.
        if (yubl.getShareCount() != null) {
            int numShares = yubl.getShareCount();
            sharedCountText.setText(numShares == 0 ? getResources().getString(R.string.public_yubl_be_first_to_star) : String.valueOf(yubl.getShareCount()));
        }
        sharedButton.setImageResource(yublWrapper.isSharedByMe() ? R.drawable.ic_pu_ge_follow_hashtag_selected : R.drawable.ic_pu_ge_follow_hashtag_unselected);

        final User sharer = yublWrapper.getSharingUser();

        // Without a sharing user, the whole sharer row is hidden.
        if (sharer == null) {
            sharerWrapper.setVisibility(View.GONE);
        } else {
            ImageLoader.loadUserProfileImage(sharer, getResources().getDimensionPixelSize(R.dimen.public_sharer_profile_image_size), sharerImage);

            String sharerResponse = getResources().getString(R.string.public_activity_title);
            sharerText.setText(sharerResponse);

            // Tapping the username opens ProfileActivity for the sharer, and only when the context
            // is an Activity.
            clickify(sharerText, TEMPLATE_USERNAME, new YublTextUtils.OnClickListener() {
                @Override
                public void onClick() {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("user_id", sharer.getId());

                        Activity activity = (Activity) context;
                        activity.startActivity(intent);
                    }
                }
            }, sharer.getUsername());

            Date localTime = yublWrapper.getSharingTime();
            shareTimeText.setText(FormattingUtils.shortTimeDiff(getResources(), localTime));
            sharerWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false for any item other than report and delete, so the menu treats it as unhandled.
     */
    private PopupMenu.OnMenuItemClickListener optionsMenuItemClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()) {
                case R.id.public_yubl_report:
                    showReportYublDialog();
                    break;
                case R.id.public_yubl_delete:
                    deleteYubl();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    };

    private void showPublicPopUp(boolean myYubl) {
        PopupMenu publicYublPopupMenu = new PopupMenu(getContext(), optionsButton);
        // The creator's own yubls and everyone else's use different menu resources.
        publicYublPopupMenu.inflate(myYubl ? R.menu.public_yubl_options_mine : R.menu.public_yubl_options_others);
        publicYublPopupMenu.setOnMenuItemClickListener(optionsMenuItemClick);
        publicYublPopupMenu.show();
    }

    private void showReportYublDialog() {
        Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.public_yubl_report_title)
                    .setMessage(R.string.public_yubl_report_message)
                    .setPositiveButton(R.string.dialog_report_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports by the id of the wrapper bound when the button is pressed.
                            YublReportingManager.reportYubl(getYublWrapper().getId(), analytics);
                        }
                    })
                    .setNegativeButton(R.string.dialog_report_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void shareYubl() {
        ConversationObjectWrapper cow = yublView.getYublWrapper();
        // The toggle is applied locally before the model call returns, e.g. a count of 4 becomes 5
        // on star and 3 on unstar; a null count stays null.
        boolean share = !cow.isSharedByMe();

        Yubl yubl = cow.getYubl();
        yubl.setSharedByMe(share);
        if (yubl.getShareCount() != null) {
            yubl.setShareCount(yubl.getShareCount() + (share ? 1 : -1));
        }

        if (share) {
            // Only starring is sent to analytics, with a feed type derived from the conversation
            // id.
            Model.yubls().shareYubl("public", cow.getId(), getShareYublSubscriber());
            analytics.yublStarred(cow.getId(), AnalyticsUtils.getFeedType(yubl.getConversationId()));
        } else {
            Model.yubls().unshareYubl("public", cow.getId(), getShareYublSubscriber());
        }

        // Redraws right away with the local values, before any server reply.
        updateUI(cow);
    }

    private void initInteractions() {
        sharedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareYubl();
            }
        });

        // Ownership is resolved once per bind, so the options menu uses the creator known when
        // updateUI ran; a missing creator passes a null id.
        User creator = getYublWrapper().getYubl().getCreator();
        String creatorUserId = creator != null ? creator.getId() : null;
        boolean currentUser = Model.account().isCurrentUser(creatorUserId);
        optionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublicPopUp(currentUser);
            }
        });
    }

    private void deleteYubl() {
        if (objectHiddenListener != null) {
            objectHiddenListener.onConversationObjectHidden(getYublWrapper());
        }
    }

    /**
     * Creates a new subscriber for each request. onUpdate copies the returned yubl into whichever
     * wrapper is bound when the reply arrives, not necessarily the one that was starred.
     */
    private Subscriber<Yubl> getShareYublSubscriber() {
        return new CallbackSubscriber<Yubl>() {
            @Override
            public void onUpdate(@Nullable Uri uri, @Nullable Yubl value) {
                super.onUpdate(uri, value);

                ConversationObjectWrapper cow = getYublWrapper();
                if (cow != null) {
                    cow.updateFromYubl(value);
                    updateUI(cow);
                }
                // The success toast is raised even when no wrapper is bound.
                ToastManager.raiseToast(R.string.public_yubl_share_success);
            }

            @Override
            public void onDelete(@Nullable Uri uri) {
                super.onDelete(uri);
                // onDelete is treated as the confirmation of an unshare.
                ToastManager.raiseToast(R.string.public_yubl_unshare_success);
            }
        };
    }

    /**
     * Replaces clickableText in the view's current text with replaceWith through YublTextUtils,
     * then installs LinkMovementMethod if it is missing, which a TextView needs before link spans
     * react to taps.
     */
    private static void clickify(TextView view, final String clickableText, final YublTextUtils.OnClickListener listener, final String replaceWith) {
        CharSequence text = YublTextUtils.clickify(view.getText(), clickableText, listener, replaceWith);
        view.setText(text);
        MovementMethod m = view.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
