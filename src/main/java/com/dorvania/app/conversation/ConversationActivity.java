/*
 * Shows one conversation: a conversation fragment for the messages, a composer fragment below it,
 * a toolbar, and a header that can be pulled down to list participants. onCreate reads the
 * conversation id and finishes at once without one; otherwise it reuses or creates both fragments
 * and sets up the header. onResume subscribes conversationSubscriber to the conversation and
 * onPause unsubscribes it. Each update stores the latest Conversation, which drives the title,
 * composer visibility, header touch handling and the chat options item. Camera, gallery and
 * location results are forwarded to the composer, and lock, unlock and delegate-view calls go to
 * the conversation fragment.
 */
package com.dorvania.app.conversation;

import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.common.ActivityRequestCodes;
import com.dorvania.app.composer.ComposerFragment;
import com.dorvania.app.location.UserLocation;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.framework.interfaces.ILockable;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.framework.views.yubl.YublWrapperType;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.videoeditor.fragments.CameraFragment;
import com.dorvania.videoeditor.views.delegate.DelegatableView;
import com.dorvania.yubl.R;

import java.util.Map;

public class ConversationActivity extends BaseActivity implements ILockable, ComposerFragment.ComposerFragmentListener, CameraFragment.CameraFragmentInterface {

    /**
     * Intent extra keys; a missing or empty conversation id makes onCreate finish the activity.
     */
    public final static String EXTRA_CONVERSATION_ID = "conversation_id";
    public final static String EXTRA_YUBL_ID = "yubl_id";

    private final static boolean LEAVE_AND_MUTE_CONVERSATION_ENABLED = false;

    /**
     * Records open and close events from onResume and onPause.
     */
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();
    private final static String TAG = ConversationActivity.class.getSimpleName();

    private View appbar;
    private Toolbar toolbar;

    private View conversationHeader;
    private View conversationHeaderDelegate;
    private View conversationHeaderHandle;
    private RecyclerView participantsList;
    /**
     * Created with the activity so that onCreate can give it the id and each subscriber update can
     * give it the crowd.
     */
    private ParticipantsAdapter participantsAdapter = new ParticipantsAdapter(this);

    private ConversationFragment conversationFragment;
    private ComposerFragment composerFragment;
    private ViewGroup composerContainer;
    private TextView txtNoConnection;

    private String conversationId = null;
    private String yublId = null;
    /**
     * Latest value delivered to conversationSubscriber; it is null until the first update, and
     * until then the header ignores touches and the chat options item does nothing.
     */
    private Conversation conversation;

    /**
     * View changes are posted to the UI thread with runOnUiThread, while the conversation field
     * and the adapter's crowd are set on the thread that delivers the update. A null crowd leaves
     * the adapter's previous crowd in place.
     */
    private final Subscriber<Conversation> conversationSubscriber = new BaseSubscriber<Conversation>() {

        @Override
        public void onUpdate(Uri resourceIdentifier, final Conversation conversation) {
            ConversationActivity.this.conversation = conversation;

            Crowd crowd = conversation.getCrowd();
            if(crowd != null){
                participantsAdapter.setCrowd(crowd);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbar.setTitle(conversation.getName());
                    // The subtitle invites tapping for info only while the user is still a
                    // participant; the header's touch listener likewise ignores touches otherwise.
                    if(isPartOfConversation(conversation)) {
                        toolbar.setSubtitle(R.string.call_tap_for_info);
                    }
                    // A conversation the user has left hides the composer, which also resets the
                    // message list's bottom margin to zero.
                    setComposerVisibility(!conversation.isLeft());
                }
            });
            // Asks for the options menu to be rebuilt after each update.
            invalidateOptionsMenu();
        }

        @Override
        public void onError(Uri resourceIdentifier, Throwable exception) {
            // TODO: Handle error
        }

        @Override
        public void onEvent(String s, Map<String, Property> propertyMap) {}
        };

    @Override
    public void lock(Object locker) {
        // The fragment stays null when onCreate returned early for a missing id, so these
        // forwarding calls then do nothing.
        if (conversationFragment != null) {
            conversationFragment.lock(locker);
        }
    }

    @Override
    public void unlock(Object unlocker) {
        if (conversationFragment != null) {
            conversationFragment.unlock(unlocker);
        }
    }

    @Override
    public void setDelegateView(View view) {
        if (conversationFragment != null) {
            conversationFragment.setDelegateView(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation);

        txtNoConnection = (TextView) findViewById(R.id.txt_conversation_no_connection);

        // Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        appbar = findViewById(R.id.appbar);

        conversationHeader = findViewById(R.id.conversation_header);
        conversationHeaderDelegate = findViewById(R.id.conversation_header_delegate);
        participantsList = (RecyclerView) findViewById(R.id.participants_list);
        conversationHeaderHandle = findViewById(R.id.conversation_header_handle);

        composerContainer = (ViewGroup) findViewById(R.id.composer_fragment);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            ab.setDisplayShowHomeEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            conversationId = extras.getString(EXTRA_CONVERSATION_ID);
            yublId = extras.getString(EXTRA_YUBL_ID);
            participantsAdapter.setConversationId(conversationId);
        }

        // An empty id is treated like a missing one. Returning here skips fragment and header
        // setup, so the fragment fields stay null.
        if (conversationId == null || conversationId.isEmpty()) {
            Log.e(TAG, "No valid Conversation ID was passed through to the activity");
            finish();
            return;
        }

        YublWrapperType type = YublWrapperType.ConversationWrapper;
        FragmentManager fragmentManager = getFragmentManager();
        // On recreation the framework has already restored the fragments into their containers, so
        // they are looked up first; new ones are created only if either lookup comes back empty.
        conversationFragment = (ConversationFragment) fragmentManager.findFragmentById(R.id.conversation_fragment);
        composerFragment = (ComposerFragment) fragmentManager.findFragmentById(R.id.composer_fragment);
        if (conversationFragment == null || composerFragment == null) {
            conversationFragment = ConversationFragment.newInstance(conversationId, true, type, yublId, null, false);
            composerFragment = ComposerFragment.newInstance(null, conversationId, true, false);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.conversation_fragment, conversationFragment);
            transaction.add(R.id.composer_fragment, composerFragment);
            transaction.commit();
        }
        // Set on every onCreate, for both a restored and a newly created composer.
        composerFragment.setComposerFragmentListener(this);

        /* Init header */
        initHeader();

        // Passes no callback; this screen receives conversation data only through
        // conversationSubscriber, which onResume registers.
        getConversation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.conversation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.chat_options:
                // Chat options need a loaded conversation; before the first update the tap is
                // consumed without opening anything.
                Conversation current = conversation;
                if (current != null) {
                    startActivity(IntentUtils.newChatOptionsIntent(this, conversationId, current.isLeft(),
                            current.isMuted(), current.getParticipantCount()));
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        analytics.privateOpened();
        // Paired with the unsubscribe in onPause, so updates arrive only while the activity is
        // resumed.
        Model.conversations().subscribeToConversation(conversationId, conversationSubscriber);
    }

    @Override
    public void onPause() {
        super.onPause();

        InputUtils.hideSoftKeyboard(this);
        analytics.privateClosed();
        Model.unsubscribe(conversationSubscriber);
    }

    @Override
    public void onComposerExpandContract(boolean expand) {
        // Expanding the composer hides the toolbar and the whole header to give it room, and
        // contracting it shows them again.
        int visibility = expand ? View.GONE : View.VISIBLE;
        toolbar.setVisibility(visibility);
        conversationHeader.setVisibility(visibility);
        conversationHeaderDelegate.setVisibility(visibility);
    }

    @Override
    public void onComposerHeightChange(int height) {
        // The composer's height becomes the message list's bottom margin, except when the composer
        // is hidden, when the margin is 0.
        conversationFragment.setBottomMargin(composerContainer.getVisibility() == View.GONE ? 0 : height);
    }

    @Override
    public void onExportedToPublic() {
    }

    @Override
    public DelegatableView getDelegatableView() {
        return (DelegatableView) findViewById(R.id.tool_view);
    }

    @Override
    public void onBackPressed() {
        // Back is first offered to the composer; the activity handles it only if the composer does
        // not consume it.
        if (composerFragment != null) {
            if (!composerFragment.consumeBackButton()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onOpenGallery(double recordingMaxDuration) {
        composerFragment.onOpenGallery(recordingMaxDuration);
    }

    @Override
    public void onVideoCreationComplete(String videoPath) {
        composerFragment.onVideoCreationComplete(videoPath);
    }

    @Override
    public void onVideoDeleted() {
        composerFragment.onVideoDeleted();
    }

    @Override
    public void onPictureTakingComplete(Bitmap picture) {
        composerFragment.onPictureTakingComplete(picture);
    }

    @Override
    public void onCameraRetake() {
        composerFragment.onCameraRetake();
    }

    @Override
    public void onCameraClose() {
        composerFragment.onCameraClose();
    }

    @Override
    public void onVideoError() {
        // Camera and video errors are shown as error notifications by the activity rather than
        // passed to the composer.
        notifications().show(BackgroundType.ERROR, R.string.notification_video_error);
    }

    @Override
    public void onCameraError() {
        notifications().show(BackgroundType.ERROR, R.string.notification_camera_error);
    }

    protected boolean isPartOfConversation(Conversation conversation) {
        // True only for a loaded conversation the user has not left.
        return conversation != null && !conversation.isLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Location picked for the composer
        if (requestCode == ActivityRequestCodes.ACTIVITY_REQUEST_CODE_LOCATION && resultCode == RESULT_OK) {
            // Only a successful location result is read here, from fixed extra keys; other request
            // codes and cancelled results go to the superclass.
            if (data.hasExtra("user-location")) {
                UserLocation userLocation = data.getParcelableExtra("user-location");
                String locationName = data.getStringExtra("location-name");
                String locationAddress = data.getStringExtra("location-address");
                String locationId = data.getStringExtra("element-id");

                if (composerFragment != null) {
                    composerFragment.setResultFromLocationUpdate(userLocation, locationName, locationAddress, locationId);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNetworkStateChange(final boolean available) {
        // Posted to the UI thread; it tells the conversation fragment the new state and shows the
        // no-connection banner only while the network is unavailable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conversationFragment.setNetworkAvailable(available);

                if (available) {
                    txtNoConnection.setVisibility(View.GONE);
                } else {
                    txtNoConnection.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initHeader() {
        conversationHeaderDelegate.setClickable(true);

        setHeaderOnTouchListeners();

        // Participants are laid out in a grid of five columns.
        participantsList.setLayoutManager(new GridLayoutManager(this, 5));
        participantsList.setAdapter(participantsAdapter);
    }

    private void setHeaderOnTouchListeners() {
        // One listener instance is shared by the handle and the delegate view, so both use the
        // same drag state: start position, resizing flag and base height.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            private float startY;
            private boolean resizing = false;
            private int maxHeight = getResources().getDimensionPixelSize(R.dimen.conversation_extended_header_max_size);
            private int baseHeight;
            private int touchSlop = ViewConfiguration.get(ConversationActivity.this).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isPartOfConversation(conversation)) {
                    // Returning true consumes touches from a non-participant, so the header cannot
                    // be opened.
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        resizing = false;
                        // A drag that starts on the handle begins from the full height; one that
                        // starts on the delegate begins from the app bar's measured height.
                        baseHeight = v == conversationHeaderHandle ? maxHeight : appbar.getMeasuredHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Resizing begins once the finger has moved at least the touch slop and
                        // stays on for the rest of the gesture, so small jitter still counts as a
                        // tap.
                        resizing = resizing || Math.abs(event.getRawY() - startY) >= touchSlop;

                        if (resizing) {
                            ViewGroup.LayoutParams params = conversationHeader.getLayoutParams();
                            // Height follows the finger and is clamped to 0..maxHeight. With a
                            // base of 400 and a max of 600, moving down 150 gives 550, moving down
                            // 300 is clamped to 600, and moving up 500 is clamped to 0.
                            params.height = Math.max(0, Math.min(baseHeight + (int) (event.getRawY() - startY), maxHeight));
                            conversationHeader.setLayoutParams(params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a drag the header opens if it is more than half open: with a max
                        // of 600, a height of 301 opens and 300 closes. After a tap it toggles,
                        // opening only if the header is fully closed.
                        boolean shouldOpen = resizing
                                ? conversationHeader.getMeasuredHeight() > maxHeight/2
                                : conversationHeader.getMeasuredHeight() == 0;
                        animateHeader(shouldOpen);
                        break;
                    default:
                        break;
                }

                return true;
            }
        };

        conversationHeaderHandle.setOnTouchListener(onTouchListener);
        conversationHeaderDelegate.setOnTouchListener(onTouchListener);
    }

    private void animateHeader(boolean open) {
        // Animates from the current measured height to the maximum or to 0 over 300 ms with
        // deceleration, writing each value into the layout params and requesting a layout pass.
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.conversation_extended_header_max_size);
        int currentHeight = conversationHeader.getMeasuredHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, open ? maxHeight : 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                conversationHeader.getLayoutParams().height = (int) animation.getAnimatedValue();
                conversationHeader.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    private void setComposerVisibility(boolean showComposer) {
        composerContainer.setVisibility(showComposer ? View.VISIBLE : View.GONE);
        if(!showComposer) {
            // Hiding the composer also reports a height of 0, so the message list loses the bottom
            // margin it kept for the composer.
            onComposerHeightChange(0);
        }
    }

    private void getConversation() {
        Model.conversations().getConversation(conversationId, null);
    }
}
