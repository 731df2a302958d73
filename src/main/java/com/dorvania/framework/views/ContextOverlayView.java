/*
 * Shows a full-screen overlay over one yubl view in a conversation. It dims the space above and
 * below that view, blocks touches on the view itself, and offers two buttons: an action button
 * (delete for the owner, report for anyone else) and a reuse button that opens the composer. The
 * constructor inflates the layout through init. setYublView must then be given a view that is
 * already laid out, so that the dimmed areas can be sized around it, and show plays the entry
 * animations. Attaching locks the lockable; every button press, tap on a dimmed area or back press
 * calls hide, whose fade-out end detaches the overlay and unlocks.
 */
package com.dorvania.framework.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.composer.ComposerActivity;
import com.dorvania.app.conversation.ConversationAdapter;
import com.dorvania.framework.interfaces.ICanConsumeBackButton;
import com.dorvania.framework.interfaces.ILockable;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.utils.YublReportingManager;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.yubl.R;

public class ContextOverlayView extends RelativeLayout implements View.OnClickListener, ICanConsumeBackButton {

    private static final String TAG = ContextOverlayView.class.getSimpleName();

    private Button actionBtn;

    private LinearLayout buttonLayout;

    private ILockable lockable;

    private IYublView yublView;

    /**
     * Set only by setOwner from setYublView. It decides whether the action button calls hideYubl
     * or reportYubl.
     */
    private boolean isOwner;

    private View topOverlay;
    private View bottomOverlay;

    private String conversationId;
    private ConversationAdapter conversationAdapter;

    private final Analytics analytics;

    public ContextOverlayView(@NonNull Context context, @NonNull ILockable lockable, @NonNull String conversationId, @NonNull ConversationAdapter conversationAdapter, @NonNull Analytics analytics)
    {
        super(context);
        // init runs before the fields below are assigned and does not read them.
        init(context);
        this.lockable = lockable;
        this.conversationId = conversationId;
        this.conversationAdapter = conversationAdapter;
        this.analytics = analytics;
    }

//region getters and setters

    public IYublView getYublView() {
        return yublView;
    }

    /**
     * The argument must also be a View, because its screen position and measured height are used
     * to size the dimmed areas.
     */
    public void setYublView(IYublView yublView) throws ClassCastException {

        if(!(yublView instanceof View))
        {
            throw new ClassCastException();
        }

        this.yublView = yublView;


        final View view = (View)yublView;

        User creator = yublView.getYublWrapper().getYubl().getCreator();
        // With no creator, isOwner keeps its previous value (false at first) and the button text
        // is left unchanged.
        if (creator != null) {
            String yublUserId = creator.getId();
            setOwner(Model.account().isCurrentUser(yublUserId));
        }

        int yublTopPos[] = {0, 0};
        view.getLocationOnScreen(yublTopPos);

        int overlayTopPos[] = {0, 0};
        topOverlay.getLocationOnScreen(overlayTopPos);

        // This is the distance in screen pixels from the overlay's top to the yubl's top. For
        // example, a yubl at y=500 inside an overlay at y=100 gives 400.
        int topMargin = yublTopPos[1] - overlayTopPos[1];

        ViewGroup.LayoutParams params = bottomOverlay.getLayoutParams();
        // The bottom area fills whatever lies below the yubl. An overlay 1800 high with topMargin
        // 400 and a yubl 600 high gives 800. The value is clamped to 0 when the yubl reaches past
        // the overlay's bottom.
        params.height = Math.max(0, this.getMeasuredHeight() - (topMargin + view.getMeasuredHeight()));
        bottomOverlay.setLayoutParams(params);

        // When the yubl starts at or above the overlay's top, the top area is hidden rather than
        // given a zero or negative height.
        if (topMargin > 0) {
            params = topOverlay.getLayoutParams();
            params.height = topMargin;
            topOverlay.setLayoutParams(params);
        } else {
            topOverlay.setVisibility(GONE);
        }
    }

//endregion

//region public methods

    public void show()
    {
        // Full alpha and an enabled action button undo what hide left behind.
        this.setAlpha(1.0f);
        actionBtn.setEnabled(true);
        AlphaAnimation viewAnim = new AlphaAnimation(0.0f, 1.0f);

        viewAnim.setDuration(300);
        viewAnim.setFillBefore(true);
        viewAnim.setFillAfter(true);

        // The buttons slide up from one buttonLayout height below their place, starting 300 ms
        // after the fade begins. fillBefore holds them off-screen during that delay.
        TranslateAnimation btnsAnim = new TranslateAnimation(0, 0, buttonLayout.getHeight(), 0);
        btnsAnim.setDuration(300);
        btnsAnim.setStartOffset(300);
        btnsAnim.setFillBefore(true);
        btnsAnim.setFillAfter(true);

        buttonLayout.startAnimation(btnsAnim);
        this.startAnimation(viewAnim);
    }

    public void hide()
    {
        // Disabling the action button stops a second delete or report while the exit runs. The
        // exit reverses show: the buttons slide down for 200 ms, then the fade runs 200 ms more.
        actionBtn.setEnabled(false);
        TranslateAnimation btnsAnim = new TranslateAnimation(0, 0, 0, buttonLayout.getHeight());
        btnsAnim.setDuration(200);

        btnsAnim.setFillBefore(true);
        btnsAnim.setFillAfter(true);

        AlphaAnimation viewAnim = new AlphaAnimation(1.0f, 0.0f);
        viewAnim.setDuration(200);
        viewAnim.setStartOffset(200);

        viewAnim.setFillBefore(true);
        viewAnim.setFillAfter(true);

        buttonLayout.startAnimation(btnsAnim);
        // Only the fade has the listener, so removal happens after the whole 400 ms sequence.
        viewAnim.setAnimationListener(onFadeOutAnimEnd);
        this.startAnimation(viewAnim);
    }

//endregion

//region public methods overrides

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.actionButton:
                if (isOwner) {
                    // The owner's action hides the yubl from the conversation; anyone else reports
                    // it by id.
                    YublUtils.hideYubl(conversationId, yublView.getYublWrapper(), conversationAdapter, getContext(), analytics);
                } else {
                    YublReportingManager.reportYubl(yublView.getYublWrapper().getId(), analytics);
                }
                break;

            case R.id.reuseButton:
                // This needs the overlay to still be attached, since the parent supplies the
                // context for starting the composer.
                addComposer(yublView, (ViewGroup) getParent());
                break;

            default:
                break;
        }

        // Every click, including unmatched ids, ends by hiding the overlay.
        hide();
    }

    @Override
    public boolean consumeBackButton()
    {
        // A detached overlay leaves the back press to the caller; an attached one consumes it by
        // hiding.
        if (getParent() == null)
        {
            return false;
        }

        hide();
        return true;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The lock is held while the overlay is attached and released by removeAndRelease after
        // the fade-out.
        if (lockable != null) {
            lockable.lock(this);
        }
    }

//endregion

//region initialization

    protected void init(Context pContext)
    {
        // In the layout editor nothing is inflated, so all child view fields stay null.
        if (!isInEditMode())
        {
            inflate(pContext, R.layout.view_contextoverlay, this);

            this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);

            actionBtn = (Button)findViewById(R.id.actionButton);
            Button mReuseBtn = (Button)findViewById(R.id.reuseButton);
            topOverlay = findViewById(R.id.topOverlay);
            final View blockOverlay = findViewById(R.id.blockOverlay);
            bottomOverlay = findViewById(R.id.bottomOverlay);

            actionBtn.setOnClickListener(this);
            mReuseBtn.setOnClickListener(this);

            topOverlay.setOnClickListener(onOverlayClick);
            bottomOverlay.setOnClickListener(onOverlayClick);

            // Swallow touches on the yubl area so parents don't intercept them
            blockOverlay.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning true also consumes the event, so touches on the yubl area don't
                    // reach the views behind the overlay.
                    return true;
                }
            });
        }
    }

//endregion

//region private methods

    private void setOwner(boolean isOwner) {

        this.isOwner = isOwner;

        if (isOwner) {
            actionBtn.setText(getContext().getText(R.string.yubl_delete));
        } else {
            actionBtn.setText(getContext().getText(R.string.public_yubl_report));
        }
    }

    private void removeAndRelease()
    {
        // The overlay is detached before unlocking, so the lockable is released only once the
        // overlay is gone.
        removeOverlay();
        if (lockable != null) {
            lockable.unlock(this);
        }
    }

    private void removeOverlay()
    {

        // The filled-after fade is cleared so the view no longer holds the animation's final state
        // once detached.
        clearAnimation();

        setAnimation(null);

        ViewGroup parent = (ViewGroup) getParent();
        // The overlay must still have a parent here; a null parent makes this call throw.
        parent.removeView(this);
    }

    private void addComposer(IYublView pYublView, ViewGroup pViewGroup)
    {
        Yubl yubl = pYublView.getYublWrapper().getYubl();

        Intent i = new Intent(pViewGroup.getContext(), ComposerActivity.class);
        // The composer receives only the yubl's id, under the key "yubl_id".
        i.putExtra("yubl_id", yubl.getId());

        pViewGroup.getContext().startActivity(i);
    }

//endregion

//region Animation listeners

    private final Animation.AnimationListener onFadeOutAnimEnd = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            removeAndRelease();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

//endregion

//region View listeners

    private final View.OnClickListener onOverlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

//endregion
}
