/*
 * Hosts the yubl composer screen. It loads or creates a Yubl and wraps it in a
 * ConversationObjectWrapper that the composer view, tool view and presenter all share. Tool
 * presses, tray taps and camera and gallery events become element and background changes on that
 * Yubl. Standalone, proceeding stashes the Yubl and opens the export screen. In a conversation,
 * proceeding posts the Yubl, loads a fresh one and moves the view between its minimised,
 * wrapped-element and expanded states. Most callbacks use the wrapper, yublView and toolsView,
 * which onCreateView sets up, so that setup has to finish first.
 */
package com.dorvania.app.composer;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.composer.interfaces.ComposerToolViewListener;
import com.dorvania.app.composer.interfaces.ComposerTooltrayListener;
import com.dorvania.app.composer.interfaces.IComposerSourceListener;
import com.dorvania.app.composer.views.ComposerToolAdapter;
import com.dorvania.app.composer.views.ComposerViewPresenter;
import com.dorvania.app.composer.views.ToolItem;
import com.dorvania.app.composer.views.YublComposerToolView;
import com.dorvania.app.export.ExportActivity;
import com.dorvania.app.location.UserLocation;
import com.dorvania.app.permissions.PermissionsChecker;
import com.dorvania.app.permissions.PermissionsRequester;
import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.app.utils.StickerUtils;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.ICanConsumeBackButton;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.yubl.YublElementLocationButtonView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.framework.views.yubl.wrappers.YublComposerView;
import com.dorvania.model.Background;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.YublStash;
import com.dorvania.model.packs.PackElement;
import com.dorvania.model.toolbox.NetworkUtils;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.model.toolbox.Toolbox;
import com.dorvania.videoeditor.data.VideoSegment;
import com.dorvania.videoeditor.data.VideoSegmentsArray;
import com.dorvania.videoeditor.fragments.CameraFragment;
import com.dorvania.videoeditor.fragments.VideoFragment;
import com.dorvania.videoeditor.views.delegate.DelegatableView;
import com.dorvania.yubl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the back-button, source, tool tray, composer view and camera callbacks, so every
 * composer event lands here and acts on the one shared wrapper.
 */
public class ComposerFragment extends Fragment implements ICanConsumeBackButton, IComposerSourceListener,
        ComposerTooltrayListener, YublComposerView.YublComposerViewListener, CameraFragment.CameraFragmentInterface {

    private static final boolean DEBUG     = false;
    private static final int THUMB_SIZE    = 360;    // Width of the thumbnail in pixels.
    /**
     * Upper bound on element views. checkAtElementLimit refuses new text or tray elements once the
     * count reaches it.
     */
    private static final int MAX_ELEMENTS  = 20;

    /**
     * Distinct request codes passed to PermissionsRequester with each permission request.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 0;
    private static final int PERMISSION_REQUEST_GALLERY  = 1;
    private static final int PERMISSION_REQUEST_CAMERA   = 2;

    private static final String TAG                   = ComposerFragment.class.getSimpleName();
    /**
     * Used when no conversation ID is given. onProceedClicked treats it like "public", as a
     * request to export rather than post.
     */
    private static final String CONVERSATION_ID_DEFAULT = "composer";

    private static final String ARG_CONVERSATION_ID = "conversation_id";
    private static final String ARG_YUBL_ID         = "yubl_id";
    private static final String ARG_IN_CONVERSATION = "in_conversation";
    private static final String ARG_DIRECT_ACCESS   = "direct_access";

    /**
     * Key under which hasStashedYubl survives recreation, so a fragment recreated after export
     * reloads the stashed Yubl instead of building a new one.
     */
    private static final String BUNDLE_STASHED_YUBL = "bundle-unstash-yubl";

    private static final String[] REQUIRED_PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] REQUIRED_PERMISSION_GALLERY  = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The camera needs both video capture and audio. startCamera requests only whichever of these
     * is still missing.
     */
    private static final String[] REQUIRED_PERMISSIONS_CAMERA  =
            { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

    /**
     * Activity request codes checked in onActivityResult: the gallery picker and the export
     * screen.
     */
    private static final int REQUEST_VIDEO_SELECTOR = 0x1;
    private static final int REQUEST_EXPORT         = 0x2;

    /**
     * Recomputes the bottom height reported to the listener. It is posted rather than run inline,
     * so a burst of layout changes triggers one update.
     */
    private final Runnable updateLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            setConversationMargin();
        }
    };

    private String conversationId;
    private String yublId;
    private boolean inConversation;
    private boolean directAccess = false;

    /**
     * Set true when the composer counts as opened. For the standalone composer that happens at
     * view creation; in a conversation it happens on the first tool press. Once set, every
     * onResume reports an open.
     */
    private boolean composerOpenedSendAnalyticsOnResume;
    /**
     * True after export stashes the Yubl. loadYubl consumes it once to restore that stash.
     */
    private boolean hasStashedYubl;

    /**
     * Main-looper handler used to defer tray resets and element selection until after the current
     * event.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ComposerFragmentListener composerFragmentListener;
    private ComposerToolViewListener toolViewListener;

    private YublComposerView yublView;
    private YublComposerToolView toolsView;
    private ConversationObjectWrapper wrapper;

    private PermissionsRequester permissionsRequester;
    private ComposerViewPresenter composerViewPresenter;

    /**
     * Set only by export, so onPause reports the session as closed without sending whenever
     * nothing was exported.
     */
    private boolean hasSent = false;
    /**
     * Non-null while the video trimming fragment is shown. consumeBackButton and the picker's
     * confirm callback check it before removing that fragment.
     */
    private VideoFragment videoFragment;
    /**
     * Non-null while a camera fragment is added. stopCamera removes the fragment and clears this
     * field.
     */
    private CameraFragment cameraFragment;
    /**
     * Kept so an earlier too-many-elements dialog can be dismissed before a new one is shown, and
     * when the fragment pauses.
     */
    private AlertDialog tooManyDialogsAlert;

    /**
     * Stored by openGallery and handed to VideoFragment when the picked file turns out to be a
     * video.
     */
    private double maxVideoDuration;

    private final Analytics analytics;

    /**
     * Receives events from the "tray" conversation between onStart and onStop. Only "tap" events
     * are handled; they carry the tapped pack element under "element".
     */
    private Subscriber<Conversation> tooltraySubscriber = new BaseSubscriber<Conversation>() {
        @Override
        public void onEvent(String id, Map<String, Property> args) {
            if (id.equals("tap")) {
                onTap(args);
            }
        }
    };

    /**
     * Builds the fragment with its arguments. A null conversationId becomes "composer", which
     * routes proceed to export instead of posting.
     */
    public static ComposerFragment newInstance(String yublId, String conversationId,
                                               boolean inConversation,
                                               boolean isDirectAccess) {

        ComposerFragment fragment = new ComposerFragment();

        Bundle args = new Bundle();
        args.putString(ARG_YUBL_ID, yublId);
        args.putString(ARG_CONVERSATION_ID, (conversationId == null) ? CONVERSATION_ID_DEFAULT : conversationId);
        args.putBoolean(ARG_IN_CONVERSATION, inConversation);
        args.putBoolean(ARG_DIRECT_ACCESS, isDirectAccess);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Analytics is fetched once per instance and used by onResume, onPause, the composer view and
     * posting.
     */
    public ComposerFragment() {
        analytics = AnalyticsLegacyAccess.getAnalytics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the stash flag before onCreateView runs, because its loadYubl call reads it.
        if (savedInstanceState != null) {
            hasStashedYubl = savedInstanceState.getBoolean(BUNDLE_STASHED_YUBL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an open on each resume once the composer has been marked opened. In a
        // conversation that only happens after the first tool press.
        if (composerOpenedSendAnalyticsOnResume) {
            analytics.composerOpened(directAccess);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports whether the session ended without an export, and hides any limit dialog so it
        // does not outlive the pause.
        analytics.composerClosed(!hasSent);
        dismissTooManyElementsDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tray taps reach this fragment only while it is started, because onStop unsubscribes the
        // same subscriber.
        Model.conversations().subscribeToConversation("tray", tooltraySubscriber);
    }

    @Override
    public void onStop() {
        Model.unsubscribe(tooltraySubscriber);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_STASHED_YUBL, hasStashedYubl);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below. The arguments must be read before loadYubl, which uses yublId,
        // conversationId and inConversation. toolsView must also be found before loadYubl, which
        // passes the new wrapper's data to it.
        final ViewGroup mainLayout = (ViewGroup)inflater.inflate(R.layout.fragment_yubl_composer, container, false);

        yublView = (YublComposerView)mainLayout.findViewById(R.id.yubl_composer_view);
        yublView.addYublComposerViewListener(this);
        yublView.setAnalytics(analytics);

        permissionsRequester = new PermissionsRequester(this);
        composerViewPresenter = new ComposerViewPresenter(yublView);

        Bundle arguments = getArguments();
        if (arguments != null) {
            yublId = arguments.getString(ARG_YUBL_ID, null);
            conversationId = arguments.getString(ARG_CONVERSATION_ID, null);
            inConversation = arguments.getBoolean(ARG_IN_CONVERSATION);
            directAccess = arguments.getBoolean(ARG_DIRECT_ACCESS);
        }

        toolsView = (YublComposerToolView)mainLayout.findViewById(R.id.tool_view);
        toolsView.setFragmentManager(getFragmentManager());
        loadYubl(getActivity());

        toolViewListener = toolsView;
        toolsView.setToolsInteractionListener(this);
        toolsView.setInConversation(inConversation);

        // In a conversation the composer starts minimised, is laid out above the tool view and
        // shows the conversation cover. The open is reported later, on the first tool press.
        if (inConversation) {
            minimizeComposer();
            setInConversationLayout(false);
            View conversationCover = mainLayout.findViewById(R.id.conversation_cover);
            conversationCover.setVisibility(View.VISIBLE);
        } else {
            composerOpenedSendAnalyticsOnResume = true;
        }

        // Each layout pass cancels the pending margin update and schedules another one 100 ms
        // later. Only the last change in a burst reaches setConversationMargin, and only in
        // conversation mode.
        mainLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (inConversation) {
                    view.removeCallbacks(updateLayoutRunnable);
                    view.postDelayed(updateLayoutRunnable, 100);
                }
            }
        });

        return mainLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VIDEO_SELECTOR:
                // A cancelled pick, or one with no data URI, is ignored.
                if (resultCode == Activity.RESULT_OK &&
                        data != null && data.getData() != null) {

                    handleSelectedVideo(data);
                }
                break;
            case REQUEST_EXPORT:
                // The export screen returns the conversation the yubl went to. It is forwarded to
                // the listener and, for ComposerActivity, to the activity result.
                if (resultCode == Activity.RESULT_OK) {
                    String conversationId = data.getStringExtra(ExportActivity.EXTRA_CONVERSATION_ID);
                    handleExportResult(conversationId);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionsRequester can call the granted or denied callback registered for
        // this request code.
        permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setComposerFragmentListener(ComposerFragmentListener composerFragmentListener) {

        this.composerFragmentListener = composerFragmentListener;
    }

    /**
     * Delivers a resolved location to the location button identified by elementID. Nothing happens
     * if either required argument is null, if the element is gone, if it is not a
     * "simpleLocationButton", or if its view is not a YublElementLocationButtonView.
     */
    public void setResultFromLocationUpdate(UserLocation userLocation, String street, String locality, String elementID) {

        if (elementID == null || userLocation == null) {
            return;
        }

        Yubl yubl = wrapper.getYubl();
        Elements elements = yubl.elements();
        Element locationElement = elements.get(elementID);

        if (locationElement != null && locationElement.getType().equals("simpleLocationButton")) {
            IYublElementView elementView = yublView.getElementViewForElement(locationElement);

            if (elementView instanceof YublElementLocationButtonView) {
                YublElementLocationButtonView button = (YublElementLocationButtonView) elementView;
                button.setLocation(userLocation, street, locality);
            }
        }
    }

    /**
     * Back closes layers in order. An open video picker goes first, and the camera is then
     * reattached or recreated. Otherwise an open camera triggers the composer's close request.
     * Otherwise the tool view decides whether to consume the press.
     */
    @Override
    public boolean consumeBackButton() {
        boolean consumeBackButton = true;

        if (videoFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(videoFragment)
                    .commit();

            videoFragment = null;

            // A camera fragment that has already started encoding is dropped along with the
            // picker. restartCamera then builds a fresh one instead of reattaching it.
            if (this.cameraFragment != null && cameraFragment.hasStartedEncoding()) {
                getFragmentManager().beginTransaction()
                        .remove(cameraFragment)
                        .commit();
                cameraFragment = null;
            }
            // If the camera fragment was cleared above, this creates a new one; otherwise it
            // reattaches the one detached when the picker opened.
            restartCamera();

        } else if (this.cameraFragment != null) {
            yublView.requestClose();

        } else {
            consumeBackButton = toolsView.consumeBackButton();
        }

        return consumeBackButton;
    }

    @Override
    public void onVideoData(String videoFile) {
        // Puts the recorded or picked video into the yubl. In a conversation the view state is set
        // to MINI_EXPANDED before the expanded layout is applied.
        setBackgroundFromVideo(videoFile);

        if (inConversation) {
            yublView.setComposerViewState(YublComposerView.ComposerViewState.MINI_EXPANDED);
        }
        setExpandContractLayout(true);
        // Re-evaluates whether the proceed action is enabled now that the content has changed.
        toolsView.enableDisableActionButton();
    }

    @Override
    public void onBitmapData(Bitmap bitmap) {
        // Same flow as onVideoData, but the bitmap becomes the background image and no video
        // element is touched.
        setBackgroundImageFromBitmap(bitmap);

        if (inConversation) {
            yublView.setComposerViewState(YublComposerView.ComposerViewState.MINI_EXPANDED);
        }
        setExpandContractLayout(true);
        toolsView.enableDisableActionButton();
    }

    @Override
    public void onButtonClicked(@NonNull ToolItem toolItem) {

        // Pressing any tool other than the camera closes an open camera.
        if (!toolItem.getToolName().equals(ComposerToolAdapter.ToolName.CAMERA) && cameraFragment != null) {
            stopCamera();
        }

        // The first tool press in a minimised conversation composer opens it to wrap a single
        // element and reports the open once. Later presses skip the report because the flag stays
        // set.
        if (inConversation && composerIsMinimized()) {
            yublView.setComposerViewState(YublComposerView.ComposerViewState.MINI_WRAP_ELEMENT);

            if (!composerOpenedSendAnalyticsOnResume) {
                composerOpenedSendAnalyticsOnResume = true;
                analytics.composerOpened(directAccess);
            }
        }

        switch (toolItem.getToolName()) {
            case TEXT:
                // Text is added only when the tool has just become selected and the element limit
                // is not reached. Otherwise the method returns without further work.
                if (checkAtElementLimit() || !toolItem.isSelected()) {
                    return;
                } else {
                    addTextElement();
                }
                break;

            case CAMERA:
                // True only when no camera is open and the tool was just selected. A press while a
                // camera already exists and the tool is still selected leaves the camera as it is.
                // The listener hears expanded only in the opening case.
                boolean isCameraVisible = cameraFragment == null && toolItem.isSelected();

                if (isCameraVisible) {
                    startCamera();
                    yublView.deselectElement();
                } else if (!toolItem.isSelected()) {
                    stopCamera();
                }

                if (composerFragmentListener != null) {
                    composerFragmentListener.onComposerExpandContract(isCameraVisible);
                }
                break;

            // Nothing to do here by default.
            default:
                break;
        }
    }

    @Override
    public void onDoneClicked() {
        yublView.deselectElement();
    }

    @Override
    public void onProceedClicked() {
        // Runs a chain of guards before sending. Any element reporting a posting error shows its
        // message and stops the send. A detached fragment, an offline device when offline use is
        // disabled, or a missing yubl also stop it.
        if (!isValidYubl()) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (ComposerUtils.isOfflineDisabled() && !NetworkUtils.isOnline(activity)) {
            ToastManager.raiseToast(R.string.composer_no_network);
            return;
        }

        Yubl yubl = wrapper.getYubl();
        if (yubl == null) {
            return;
        }

        // Standalone targets ("public" or the default "composer") get a thumbnail and go through
        // export. The composer stays as it is until the export result arrives.
        if ("public".equals(conversationId) || "composer".equals(conversationId)) {
            setYublThumbnail(yubl);
            export();
            return;
        }

        // Only an expanded yubl gets a thumbnail here; a wrapped single element is posted without
        // one.
        if (yublView.getComposerViewState() == YublComposerView.ComposerViewState.MINI_EXPANDED) {
             setYublThumbnail(yubl);
        }
        // Captured before sendYubl, because sending in a conversation reloads the wrapper with a
        // new yubl. After that this check would describe the empty replacement.
        final boolean isTextElementYubl = ComposerUtils.isSingleTextElementYubl(wrapper);
        sendYubl(activity);

        // If the composer is still not minimised after sending, it is contracted. A text-only send
        // also gets a fresh text element ready for the next message.
        if (!composerIsMinimized()) {
            setExpandContractLayout(false);

            if (isTextElementYubl) {
                addTextElement();
            }
        }
    }

    /**
     * Runs handleTooltrayTap on the UI thread with the tool selected at that moment. Events
     * without an "element" argument, or arriving while the fragment is detached, are ignored.
     */
    private void onTap(Map<String, Property> args) {
        Activity activity = getActivity();
        if (activity != null) {
            final Property elementProp = args.get("element");
            if (elementProp != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleTooltrayTap((PackElement) elementProp.asObject(), toolsView.getSelectedToolName());
                    }
                });
            }
        }
    }

    @Override
    public void onElementDeleted(Element element) {
        // Deleting an element clears the tool view's selection state.
        toolViewListener.onElementDeselected();
    }

    @Override
    public void onExpandContractButtonClicked(YublComposerView.ComposerViewState composerViewState) {
        // MINI_EXPANDED switches to the expanded layout; every other state contracts. MINI_PARKED
        // also hides the toolbar and closes the tray and keyboard. An open camera is told whether
        // the composer is parked.
        setExpandContractLayout(composerViewState == YublComposerView.ComposerViewState.MINI_EXPANDED);
        boolean isMinimised = composerViewState == YublComposerView.ComposerViewState.MINI_PARKED;

        if (isMinimised) {
            toolsView.hideToolbar();
            toolsView.closeTrayAndKeyboard();
        } else {
            toolsView.showToolbar();
        }

        if (cameraFragment != null) {
            cameraFragment.setMinimizedView(isMinimised);
        }
    }

    @Override
    public void onCloseButtonClicked() {
        closeComposer();
    }

    @Override
    public void onCanvasTapped() {
        // Posted, so the tray closes and the tools reset after the current touch event has been
        // handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                toolsView.closeToolTray();
                toolsView.resetToolsToDefault(true);
            }
        });
    }

    @Override
    public void onElementTapped(final IYublElementView elementView, final Map<String, Property> touchData) {

        final Activity activity = getActivity();

        ElementWrapper wrapper = elementView.getElementWrapper();
        Element element = wrapper.getElement();

        // -1 marks a tap that needs no permission. Only the two location button types set a
        // rationale and so require fine location.
        int rationale = -1;
        switch (element.getType()) {
            case "iAmHereWhereAreYouButton":
                rationale = R.string.permission_rationale_location_button_whereabouts;
                break;

            case "simpleLocationButton":
                rationale = R.string.permission_rationale_location_button_pinpoint;
                break;

            default:
                break;
        }

        if (rationale < 0) {
            UserInteractionHandler.handleTap(activity, elementView, touchData);
            return;
        }

        // With permission already granted the tap is handled at once. Otherwise it is requested
        // with the type-specific rationale and the tap is replayed on grant.
        if (PermissionsChecker.hasPermissions(activity, REQUIRED_PERMISSION_LOCATION)) {
            UserInteractionHandler.handleTap(activity, elementView, touchData);
            return;
        }

        permissionsRequester.requestPermissions(PERMISSION_REQUEST_LOCATION, rationale,
                new PermissionsRequester.RequestResult() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions) {
                        UserInteractionHandler.handleTap(activity, elementView, touchData);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions) {
                        // TODO display toast to tell user they need permission
                    } },
                REQUIRED_PERMISSION_LOCATION);
    }

    @Override
    public DelegatableView getDelegatableView() {
        // We don't support any delegates in the composer.
        return null;
    }

    @Override
    public void onOpenGallery(final double maxDuration) {
        Activity activity = getActivity();
        // Opens the picker immediately if storage read access is granted, otherwise after the user
        // grants it. The duration limit is carried through the callback to openGallery.
        if (PermissionsChecker.hasPermissions(activity, REQUIRED_PERMISSION_GALLERY)) {
            openGallery(maxDuration);
            return;
        }

        permissionsRequester.requestPermissions(
                PERMISSION_REQUEST_GALLERY,
                R.string.permission_rationale_storage,
                new PermissionsRequester.RequestResult() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions) {
                        openGallery(maxDuration);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions) {
                        // TODO Display toast to tell the user they need permission to
                        // perform this action.
                    }
                }, REQUIRED_PERMISSION_GALLERY
        );
    }

    @Override
    public void onVideoCreationComplete(String pathToFile) {
        // A null path means the camera produced no video, so the camera is closed; otherwise the
        // file becomes the yubl's video.
        if (pathToFile == null) {
            stopCamera();

        } else {
            onVideoData(pathToFile);
        }
    }

    @Override
    public void onCameraRetake() {
        deleteVideoAndCleanUp();
    }

    @Override
    public void onVideoDeleted() {
        // Removes the camera, the video file, the video element and the background image, then
        // re-renders and resets the tools so the composer shows no media.
        stopCamera();
        deleteVideoAndCleanUp();
        toolViewListener.onElementDeselected();
        yublView.invalidate();
        yublView.render();
        toolsView.resetToolsToDefault();
    }

    @Override
    public void onPictureTakingComplete(Bitmap bitmap) {
        onBitmapData(bitmap);
    }

    @Override
    public void onCameraClose() {
        yublView.requestClose();
    }

    @Override
    public void onVideoError() {
        // TODO: display some error.
    }

    @Override
    public void onCameraError() {
        // TODO: display some error.
    }

    /**
     * Adds a text element through the presenter, colours it for the background, renders, may
     * expand the composer, then selects it. The listener receives the expanded state read before
     * any expansion. Nothing happens without a wrapper.
     */
    private void addTextElement() {
        if (wrapper != null) {
            final Yubl yubl = wrapper.getYubl();

            // Don't allow the creating of more than a single text element to be created
            // in the context of a text yubl.
            if ("element".equals(yubl.getType()) && yubl.elements().size() == 1 &&
                    ("text".equals(yubl.elements().get(0).getType()))) {
                return;
            }

            Element element = composerViewPresenter.addTextElement(wrapper);

            // Set default colour if no stored default.
            Background background = wrapper.getYubl().getBackground();
            // With no background the element keeps whatever colour the presenter gave it.
            // Otherwise the colour is picked from the background colour by YublTextUtils and
            // stored under "color".
            if (background != null) {
                int backgroundColour = background.getColor();
                int colour = YublTextUtils.getTextColorForBackground(getActivity(), backgroundColour);

                PropertyUtils.setOrUpdateColor(element.properties(), "color", colour);
            }

            yublView.invalidate();
            yublView.render();

            // Read before ensureSingleElement can expand the composer, so that expansion does not
            // change the value sent to the listener below.
            final boolean isExpanded = yublView.getComposerViewState() == YublComposerView.ComposerViewState.MINI_EXPANDED;

            // Outside the expanded composer, force a new layout if the composer had to expand.
            if (!isExpanded && ensureSingleElement()) {
                yublView.invalidate();
                yublView.render();
            }

            // Select the element && update the frame properties.
            IYublElementView elementView = yublView.selectElement(element);
            // The tool view is told which element view is selected so it can show the tools for
            // it.
            toolViewListener.onElementSelected(elementView);

            if (composerFragmentListener != null) {
                composerFragmentListener.onComposerExpandContract(isExpanded);
            }
        }
    }

    /**
     * Draws the composer into a thumbnail, stores it as a resource and records the returned URL on
     * the yubl. The bitmap is recycled as soon as put returns.
     */
    private void setYublThumbnail(Yubl yubl) {
        Bitmap thumb = generateThumb();
        String thumbUrl = Model.resources().put(thumb);
        thumb.recycle();

        yubl.setThumbUrl(thumbUrl);
    }

    /**
     * In a conversation, closing resets the composer rather than leaving. Camera and video are
     * removed, the yubl's elements are cleared and its type set back to "element", and the
     * composer is minimised with the tools reset. Standalone, it finishes the host activity.
     */
    private void closeComposer() {
        if (inConversation) {
            toolsView.closeTrayAndKeyboard();
            stopCamera();
            deleteVideoAndCleanUp();
            yublView.refreshVideoWatermarkVisibility(false);
            toolsView.setInConversation(true);

            // Reset mini composer yubl.
            wrapper.getYubl().elements().clear();
            // Refreshes the wrapper's element wrappers to match the now-empty element list before
            // rendering.
            wrapper.updateElementWrappers();
            wrapper.getYubl().setType("element");

            minimizeComposer();
            yublView.invalidate();
            yublView.render();

            setInConversationLayout(false);
            toolViewListener.onElementDeselected();
            toolsView.resetToolsToDefault(true);

            if (composerFragmentListener != null) {
                composerFragmentListener.onComposerExpandContract(false);
            }

        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Stores the limit for handleSelectedVideo, then builds a picker intent. A limit of exactly
     * 10000.0 admits images and videos; any other value limits the pick to video. Before API 19
     * ACTION_PICK with a space-separated type is used; from 19 on, ACTION_GET_CONTENT with
     * EXTRA_MIME_TYPES and openable, local-only content.
     */
    private void openGallery(double maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            String type = maxVideoDuration == 10000.0 ?
                    "image/* video/*" : "video/*";
            intent.setType(type);
        } else {
            intent = new Intent(
                    Intent.ACTION_GET_CONTENT,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            );
            String type = maxVideoDuration == 10000.0 ?
                    "*/*" : "video/*";
            intent.setType(type);

            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = maxVideoDuration == 10000.0 ?
                    new String[]{"image/*", "video/*"} : new String[]{"video/*"};

            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }

        startActivityForResult(intent, REQUEST_VIDEO_SELECTOR);
    }

    /**
     * Picks the yubl to edit. A stash left by export comes first and is used once. Failing that,
     * when a yubl ID was given, an empty new Yubl stamped with the current time and user is used;
     * otherwise buildNewYubl supplies one. The previous wrapper is destroyed before it is
     * replaced, and both views are rebound to the new one.
     */
    private void loadYubl(@NonNull Context context) {

        Yubl yubl = null;

        if (hasStashedYubl) {
            // Cleared before unstashing, so an empty stash is not retried on the next load.
            hasStashedYubl = false;

            YublStash stash = Model.yubls().unstashYubl(context);
            if (stash != null) {
                yubl = stash.getYubl();
            }
        }

        if (yubl == null) {
            if (yublId != null) {
                // Proceed without loading the Yubl if we've been given an ID; a new one is
                // created to send.
                yubl = new Yubl();
                yubl.setCreatedAt(new Date());
                yubl.setCreator(getCurrentUser());
            } else {
                yubl = buildNewYubl(context);
            }
        }

        if (this.wrapper != null) {
            this.wrapper.onDestroy();
        }

        this.wrapper = new ConversationObjectWrapper(
                this.conversationId, yubl, ConversationObjectWrapper.YublContext.YUBL_CONTEXT_COMPOSER);

        yublView.setYublWrapper(this.conversationId, this.wrapper);
        toolsView.setYublData(yublView, this.conversationId, wrapper.getId());
        toolsView.enableDisableActionButton();
    }

    /**
     * Applies only in a conversation. The full composer fills the parent from the top; otherwise
     * it stops above the tool view. The expand/contract button is refreshed afterwards.
     */
    private void setInConversationLayout(boolean showFullComposer) {
        if (!inConversation) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (showFullComposer) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ABOVE, toolsView.getId());
        }
        yublView.setLayoutParams(layoutParams);

        yublView.setExpandContractButton();
    }

    /**
     * Reports how much of the screen bottom the composer occupies: a state-specific part, plus one
     * toolbar height, plus the tray height. Example with a 48 px toolbar and a 0 px tray:
     * MINI_PARKED gives 48 + 48 + 0 = 96, MINI_EXPANDED gives 48, and MINI_WRAP_ELEMENT gives the
     * view height plus 48.
     */
    private void setConversationMargin() {
        // Skipped while detached or with no listener. Resources need an attached activity, and
        // without a listener the result has nowhere to go.
        if (getActivity() == null || composerFragmentListener == null) {
            return;
        }

        YublComposerView.ComposerViewState viewState = yublView.getComposerViewState();
        int bottom = 0;

        switch (viewState) {
            case MINI_WRAP_ELEMENT:
                bottom = yublView.getHeight();
                break;

            case MINI_PARKED:
                bottom = getResources().getDimensionPixelSize(R.dimen.composer_toolbar_height);
                break;

            case MINI_EXPANDED:
            case MINI_MINIMISED:
                bottom = 0;
                break;
        }
        bottom += getResources().getDimensionPixelSize(R.dimen.composer_toolbar_height);
        bottom += toolsView.trayHeight();

        composerFragmentListener.onComposerHeightChange(bottom);
    }

    /**
     * A conversation composer starts with a single-element yubl, the standalone composer with a
     * full yubl. Either one gets the current user as creator and the user's last background
     * colour.
     */
    private Yubl buildNewYubl(@NonNull Context context) {
        Yubl yubl;

        if (inConversation) {
            yubl = Model.yubls().newElement();
        } else {
            yubl = Model.yubls().newYubl();
        }

        yubl.setCreator(getCurrentUser());
        setBackgroundDefaultColor(context, yubl);
        return yubl;
    }

    private void setBackgroundDefaultColor(@NonNull Context context, @NonNull Yubl yubl) {
        int backgroundColor = YublUtils.getUserLastBackground(context);

        Background background = new Background();
        background.setColor(backgroundColor);
        yubl.setBackground(background);
    }

    /**
     * Posts the yubl; standalone, nothing else happens. In a conversation a new yubl is loaded for
     * the next message. An expanded composer then closes, and any other state returns to
     * MINI_WRAP_ELEMENT.
     */
    private void sendYubl(@NonNull Context context) {
        Yubl yubl = wrapper.getYubl();
        if (yubl == null) {
            Log.e(TAG, "No Yubl to send!");
        } else {
            ComposerUtils.postYubl(context, conversationId, yubl, analytics);

            if (!inConversation) {
                return;
            }

            resetMiniComposerYubl(context);

            if (yublView.getComposerViewState() == YublComposerView.ComposerViewState.MINI_EXPANDED) {
                closeComposer();
            } else {
                yublView.setComposerViewState(YublComposerView.ComposerViewState.MINI_WRAP_ELEMENT);
            }
        }
    }

    private void resetMiniComposerYubl(@NonNull Context context) {
        // Set this to null to ensure a new Yubl will be created rather than edit the one we've
        // chosen to send but use them for the initial load.
        yublId = null;
        // Removes any camera before loadYubl replaces the wrapper the camera was opened for.
        stopCamera();
        loadYubl(context);
    }

    /**
     * Stops at the first element view that reports a posting error, shows that message and returns
     * false. A composer with no element views returns true.
     */
    private boolean isValidYubl() {
        for (IYublElementView elementView : yublView.getElementViews()) {
            IYublElementView.Message message = elementView.getPostingErrorMessage();
            if (message != null) {
                showErrorMessage(message);
                return false;
            }
        }

        return true;
    }

    private void showErrorMessage(IYublElementView.Message message) {
        Activity activity = getActivity();

        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(message.title)
                    .setMessage(message.message)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.composer_error_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
        }
    }

    /**
     * Renders the composer view at its current size with video views and the top button hidden,
     * restores their visibility, then scales to 360 px wide. Example: a 1080 x 1920 view has a
     * ratio of about 1.778, so the scaled bitmap is 360 x 640 and the translation computed below
     * is 360 - 320 = 40.
     */
    private Bitmap generateThumb() {
        // create a Bitmap of the view and draw it on a Canvas
        Bitmap bitmap = Bitmap.createBitmap(yublView.getWidth(), yublView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (IYublElementView element : yublView.getElementViews()) {
            if (element instanceof YublElementVideoView) {
                element.setVisibility(View.GONE);
            }
        }
        // Selection is cleared before drawing and is not restored afterwards.
        yublView.deselectElement();

        yublView.setTopButtonVisibility(View.GONE);
        yublView.draw(canvas);
        yublView.setTopButtonVisibility(View.VISIBLE);

        for (IYublElementView element : yublView.getElementViews()) {
            if (element instanceof YublElementVideoView) {
                element.setVisibility(View.VISIBLE);
            }
        }

        // Scale to THUMB_SIZE width, keeping aspect ratio.
        float ratio = (float)yublView.getHeight() / (float)yublView.getWidth();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, (int)(THUMB_SIZE * ratio), true);
        bitmap.recycle();

        // Copy the scaled bitmap with a vertical translation applied.
        Matrix matrix = new Matrix();
        // Integer division runs first: half the scaled height is subtracted from THUMB_SIZE.
        matrix.postTranslate(0, THUMB_SIZE - scaledBitmap.getHeight() / 2);
        Bitmap finalBitmap =
                Bitmap.createBitmap(scaledBitmap, 0, 0, THUMB_SIZE, scaledBitmap.getHeight(), matrix, false);
        scaledBitmap.recycle();

        return finalBitmap;
    }

    /**
     * Stashes the yubl and sets hasStashedYubl so a recreated fragment can reload it. It then
     * marks the session as sent and opens export, with sharing on only for "public". The result
     * comes back under REQUEST_EXPORT.
     */
    private void export() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Yubl yubl = wrapper.getYubl();

        YublStash stash = new YublStash(yubl, new ArrayList<>());
        Model.yubls().stashYubl(activity, stash);
        hasStashedYubl = true;

        hasSent = true;
        boolean share = false;

        if ("public".equals(conversationId)) {
            share = true;
        }

        Intent intent = IntentUtils.newExportIntent(activity, share);

        startActivityForResult(intent, REQUEST_EXPORT);
    }

    private void startCamera() {
        Activity activity = getActivity();
        // With camera and audio granted the camera opens at once. Otherwise only the missing
        // permissions are requested, and the camera opens on grant.
        if (PermissionsChecker.hasPermissions(activity, REQUIRED_PERMISSIONS_CAMERA)) {
            showCameraFragment();

        } else {
            List<String> request = PermissionsChecker.notGrantedPermissionList(activity,
                    REQUIRED_PERMISSIONS_CAMERA);
                    permissionsRequester.requestPermissions(PERMISSION_REQUEST_CAMERA,
                    R.string.permission_rationale_camera_and_microphone,
                    new PermissionsRequester.RequestResult() {
                        @Override
                        public void onPermissionGranted(int requestCode, List<String> permissions) {
                            showCameraFragment();
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, List<String> permissions) {
                            // TODO Display toast to tell the user they need permission to
                            // perform this action.
                        }
                    },
                    request.toArray(new String[request.size()]));
        }
    }

    /**
     * Starts the camera with an empty segment list plus the yubl's current video path and
     * background URL, either of which may be null. The yubl is marked as a full "yubl" before the
     * fragment is added to the root view.
     */
    private void showCameraFragment() {
        VideoSegmentsArray array = new VideoSegmentsArray();
        String backgroundImage = getYublBackgroundImage(wrapper.getYubl());
        String videoPath = getYublVideoPath(wrapper.getYubl());

        cameraFragment = CameraFragment.newInstance(
                array, videoPath, backgroundImage);
        wrapper.getYubl().setType("yubl");

        getFragmentManager().beginTransaction().add(R.id.root_view, cameraFragment).commit();

    }

    /**
     * Creates a camera if none exists. Otherwise it reattaches the detached one and runs the
     * transaction immediately, so the fragment is attached when updateCameraSourceUI is called.
     */
    private void restartCamera() {
        if (cameraFragment == null) {
            startCamera();

        } else {
            getFragmentManager().beginTransaction()
                    .attach(cameraFragment)
                    .commit();

            getFragmentManager().executePendingTransactions();
            cameraFragment.updateCameraSourceUI();
        }
    }

    private void stopCamera() {
        if (cameraFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the fragment's state
            // has been saved.
            getFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
            cameraFragment = null;

        }
    }

    /**
     * Replaces the background image. The old background file is deleted, the bitmap is stored as a
     * new resource and the background URL updated. Observers of this yubl's URI are then notified
     * with the changed yubl.
     */
    private void setBackgroundImageFromBitmap(final Bitmap bitmap) {
        if (wrapper != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... aVoid) {
                    Background background = wrapper.getYubl().getBackground();
                    Model.resources().deleteResourceFile(background.getUrl());
                    String fileName = Model.resources().put(bitmap);
                    background.setUrl(fileName);

                    wrapper.getYubl().setBackground(background);

                    Model.notify(Model.yubls().getUriForYubl(
                            ComposerFragment.this.conversationId, ComposerFragment.this.yublId),
                            ComposerFragment.this.wrapper.getYubl());

                    return null;
                }
            }.doInBackground();
        }
    }

    /**
     * Points the yubl's video element at the file, inserting a new element at index 0 when none
     * exists. Its layout properties are then reset, and a full-screen thumbnail frame becomes the
     * background image. If no thumbnail can be made, the background is left unchanged.
     */
    private void setBackgroundFromVideo(String videoUrl) {
        Element videoElement = com.dorvania.model.toolbox.YublUtils.getCurrentVideoElement(wrapper.getYubl());
        if (videoElement == null) {
            videoElement = new Element(Toolbox.UUID(), "video");
            wrapper.addElement(0, videoElement);
        }

        final Map<String, Property> videoProperties = videoElement.properties();
        PropertyUtils.setOrUpdate(videoProperties, "asset_url", videoUrl);

        // Set some default properties for the video element.
        setDefaultVideoProperties(videoProperties);

        // Full screen sized thumbnail of the video.
        final int minKind = MediaStore.Video.Thumbnails.FULL_SCREEN_KIND;
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, minKind);

        if (bitmap != null) {
            setBackgroundImageFromBitmap(bitmap);
            bitmap.recycle();
        }
    }

    /**
     * Sets the video to size 100 by 100, centred at 50, 50, with rotation 0, scale 1 and alpha 1.
     * setOrUpdate overwrites, so a replaced video does not keep the earlier layout.
     */
    private void setDefaultVideoProperties(final Map<String, Property> videoProperties) {
        PropertyUtils.setOrUpdate(videoProperties, "width", 100.0);
        PropertyUtils.setOrUpdate(videoProperties, "height", 100.0);
        PropertyUtils.setOrUpdate(videoProperties, "center_x", 50.0);
        PropertyUtils.setOrUpdate(videoProperties, "center_y", 50.0);
        PropertyUtils.setOrUpdate(videoProperties, "rotation", 0.0);
        PropertyUtils.setOrUpdate(videoProperties, "scale", 1.0);
        PropertyUtils.setOrUpdate(videoProperties, "alpha", 1.0);
    }

    private void dismissTooManyElementsDialog() {
        // Only a dialog that is still showing is dismissed; the field itself is kept.
        if (tooManyDialogsAlert != null && tooManyDialogsAlert.isShowing()) {
            tooManyDialogsAlert.dismiss();
        }
    }

    /**
     * Counts element views rather than yubl elements. At 19 it returns false and the add goes
     * ahead. At 20 or more it replaces any open dialog with a new warning and returns true, so the
     * caller aborts.
     */
    private boolean checkAtElementLimit() {
        int elementCount = yublView.getElementViews().size();
        if (elementCount < MAX_ELEMENTS) {
            return false;
        }
        dismissTooManyElementsDialog();
        tooManyDialogsAlert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.yubl_composer_dialog_too_many_elements_title)
                .setMessage(R.string.yubl_composer_dialog_too_many_elements_message)
                .setPositiveButton(R.string.yubl_composer_dialog_too_many_elements_button_positive, null)
                .show();
        return true;
    }

    /**
     * Turns a tray tap into a new element. The sticker tool always yields type "sticker"; other
     * tools use the pack element's own type. An empty type is logged and dropped.
     */
    private void handleTooltrayTap(@NonNull final PackElement packElement,
                                   @Nullable final ComposerToolAdapter.ToolName selectedTool) {

        if (checkAtElementLimit()) {
            return;
        }

        final boolean isSticker = ComposerToolAdapter.ToolName.STICKER.equals(selectedTool);
        final boolean isText = ComposerToolAdapter.ToolName.TEXT.equals(selectedTool);
        // A pack element whose data has a "count" key counts as linked and keeps scale 1.
        final boolean linked = packElement.getData() != null && packElement.getData().containsKey("count");

        String type = isSticker ? "sticker" : packElement.getType();

        if (TextUtils.isEmpty(type)) {
            Log.e(TAG, "Type is empty for " + selectedTool);
            return;
        }

        // Initial scale is 1 for text or linked elements, 2.0 for frame stickers and 0.666 for any
        // other element.
        float scale;
        if (isText || linked) {
            scale = 1.f;
        } else {
            if (StickerUtils.isFrameSticker(packElement.getId())) {
                scale = 2.0f;
            } else {
                scale = 0.666f;
            }
        }

        final Element element =
                composerViewPresenter.addElementToYubl(packElement, scale, type);

        if (element != null) {
            // When the composer wraps a single element, that element is first resized to the view
            // width.
            scaleSingleElement();

            // If the sticker made it and we can, add the sticker to the Recents.
            if (isSticker) {
                toolsView.addPackElementToRecents(packElement);
            }

            // Rendered once to show the new element, then again if ensureSingleElement had to
            // expand the composer because it no longer holds a single element.
            yublView.render();
            if (ensureSingleElement()) {
                yublView.render();
            }

            selectAddedElement(element);
        }
    }

    /**
     * Selects the new element 100 ms later on the main looper, then runs its follow-up action. A
     * location button checks location permission and opens the map; a web link button opens its
     * URL. The activity is captured now, and nothing is scheduled while detached.
     */
    private void selectAddedElement(final Element element) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Select the element and post an action if applicable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final IYublElementView elementView =
                        ComposerFragment.this.yublView.selectElement(element);

                switch (element.getType()) {
                    case "simpleLocationButton":
                        checkLocationPermission(activity, elementView);
                        break;

                    case "webLinkButton":
                        UserInteractionHandler.handleOpenUrl(activity, elementView);
                        break;
                }
            }}, 100);
    }

    /**
     * Opens the map directly when fine location is granted. Otherwise it asks with the pinpoint
     * rationale and opens the map on grant. A denial leaves the button unchanged.
     */
    private void checkLocationPermission(final Activity activity, final IYublElementView elementView) {
        if (PermissionsChecker.hasPermissions(activity, REQUIRED_PERMISSION_LOCATION)) {
            UserInteractionHandler.handleOpenMap(activity, elementView);
            return;
        }

        permissionsRequester.requestPermissions(
                PERMISSION_REQUEST_LOCATION,
                R.string.permission_rationale_location_button_pinpoint,
                new PermissionsRequester.RequestResult() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions) {
                        UserInteractionHandler.handleOpenMap(activity, elementView);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions) {
                        // Nothing to do here.
                    }
                },
                REQUIRED_PERMISSION_LOCATION);
    }

    /**
     * Applies only in MINI_WRAP_ELEMENT and only when the view's wrapper reports a single element
     * wrapper. The element's properties are then scaled for the current view width.
     */
    private void scaleSingleElement() {
        if (yublView.getComposerViewState() !=
                YublComposerView.ComposerViewState.MINI_WRAP_ELEMENT) {
            return;
        }

        ElementWrapper elementWrapper = yublView.getYublWrapper().getSingleElementWrapper();
        if (elementWrapper == null) {
            return;
        }

        int width = yublView.getWidth();
        Element element = elementWrapper.getElement();
        Context context = yublView.getContext();

        YublUtils.setSingleElementScale(context, width, element.properties());
    }

    /**
     * In a conversation, a yubl that no longer resolves to a single element wrapper forces the
     * expanded composer. It returns true only in that case, telling the caller to render again.
     * Standalone it always returns false.
     */
    private boolean ensureSingleElement() {
        if (!inConversation) return false;
        if (ComposerUtils.getSingleElementWrapper(wrapper.getElementWrappers()) == null) {
            yublView.setComposerViewState(YublComposerView.ComposerViewState.MINI_EXPANDED);
            setExpandContractLayout(true);
            return true;
        }

        return false;
    }

    /**
     * Switches between the expanded full composer and the contracted single-element one.
     * Contracting resets the tools, adjusts selection and stops media playback. Either way, the
     * yubl type becomes "yubl" or "element", the view renders, the video watermark follows the
     * mode and the listener is told.
     */
    private void setExpandContractLayout(boolean isInExpandedComposer) {
        setInConversationLayout(isInExpandedComposer);
        toolsView.setInConversation(!isInExpandedComposer);

        if (!isInExpandedComposer) {
            toolsView.resetToolsToDefault();
            // For a yubl that is a single text element, the first tool is selected and that
            // element is reselected. Any other content ends with nothing selected.
            if (ComposerUtils.isSingleTextElementYubl(yublView.getYublWrapper())) {
                toolsView.selectFirstTool();
                ElementWrapper elementWrapper = ComposerUtils.getSingleElementWrapper(wrapper.getElementWrappers());
                if (elementWrapper != null) {
                    Element targetElement = elementWrapper.getElement();
                    if (targetElement != null) {
                        yublView.selectElement(targetElement);
                    }
                }
            } else {
                yublView.selectElement(null);
            }

            yublView.stopMediaPlayback();
        }

        wrapper.getYubl().setType(isInExpandedComposer ? "yubl" : "element");

        yublView.render();
        yublView.refreshVideoWatermarkVisibility(isInExpandedComposer);

        if (composerFragmentListener != null) {
            composerFragmentListener.onComposerExpandContract(isInExpandedComposer);
        }
    }

    /**
     * Deletes the current video element's file when its asset_url is non-empty, removes the
     * element from the wrapper, then clears the background image.
     */
    private void deleteVideoAndCleanUp() {
        Element videoElement = com.dorvania.model.toolbox.YublUtils.getCurrentVideoElement(wrapper.getYubl());

        if (videoElement != null) {
            String videoPath = PropertyUtils.asString(
                    videoElement.properties().get("asset_url"), "");

            if (!TextUtils.isEmpty(videoPath)) {
                deleteVideoFile(videoPath);
            }

            wrapper.removeElement(videoElement.getId());
        }

        // Clear the background image.
        setBackgroundImageFromBitmap(null);
    }

    /**
     * Tells the listener an export finished. When hosted by ComposerActivity, it also returns the
     * conversation ID as the activity result and finishes the activity; other hosts stay open.
     */
    private void handleExportResult(@Nullable String conversationId) {
        if (composerFragmentListener != null) {
            composerFragmentListener.onExportedToPublic();

        }

        Activity activity = getActivity();
        // Only handled in the context of a stand alone composer.
        if (activity instanceof ComposerActivity) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("conversation_id", conversationId);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    /**
     * Resolves the picked URI to a file and ignores the pick if that fails or the file is missing.
     * Images go to an open camera as a taken picture. Videos detach the camera and open
     * VideoFragment with the stored duration limit.
     */
    private void handleSelectedVideo(Intent data) {
        final Context context = getActivity();
        if (context == null) {
            return;
        }

        Uri uri = data.getData();
        File file = MediaFileSelectionHelper.lookupSelectedFile(context, uri);

        if (file == null || !file.exists()) {
            // TODO: handle file exists errors
            return;
        }

        if (MediaFileSelectionHelper.isImageFile(file)) {
            ImageLoader.loadBitmap(context, file, new ImageLoader.BitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // Without an open camera the loaded bitmap is not used.
                    if (cameraFragment != null) {
                        cameraFragment.onPictureComplete(bitmap);
                    }
                }

                @Override
                public void onBitmapNotLoaded(Exception e) {
                    // TODO: handle bitmap loading errors.
                }
            });

        } else {
            if (cameraFragment != null) {
                getFragmentManager().beginTransaction()
                        .detach(cameraFragment)
                        .commit();
            }

            videoFragment = VideoFragment.newInstance(file, maxVideoDuration);
            videoFragment.setVideoPickerCompleteListener(new VideoFragment.VideoPickerCompleteListener() {
                @Override
                public void confirm(VideoSegment videoSegment) {
                    // On confirm, a non-null segment is added to the camera, the picker is
                    // removed, and the camera is reattached or recreated.
                    if (videoSegment != null && cameraFragment != null) {
                        cameraFragment.addVideoSegment(videoSegment);
                    }

                    if (videoFragment != null) {
                        getFragmentManager()
                                .beginTransaction()
                                .remove(videoFragment)
                                .commit();
                        videoFragment = null;
                    }
                    restartCamera();
                }
            });

            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.root_view, videoFragment)
                    .commit();
        }
    }

    /**
     * Deletes only an existing path that is not a directory.
     */
    private void deleteVideoFile(String videoFilePath) {
        File file = new File(videoFilePath);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    private String getYublBackgroundImage(Yubl yubl) {
        // Returns null when the yubl has no background; otherwise it returns the background URL as
        // stored.
        Background background = yubl.getBackground();
        if (background == null) {
            return null;
        }

        return background.getUrl();
    }

    /**
     * Returns the asset_url of the first "video" element, an empty string if that property is
     * missing, or null when there is no video element.
     */
    private String getYublVideoPath(Yubl yubl) {
        Elements elements = yubl.elements();
        if (elements == null || elements.size() <= 0) {
            return null;
        }

        for (Element element : elements) {
            if ("video".equals(element.getType())) {
                return PropertyUtils.asString(
                        element.properties().get("asset_url"), "");
            }
        }

        return null;
    }

    /**
     * MINI_MINIMISED is the only state counted as minimised; MINI_PARKED is not.
     */
    private boolean composerIsMinimized() {
        return yublView.getComposerViewState() == YublComposerView.ComposerViewState.MINI_MINIMISED;
    }

    private void minimizeComposer() {
        yublView.setComposerViewState(YublComposerView.ComposerViewState.MINI_MINIMISED);
    }

    /**
     * Returns null when the account has no current user ID, in which case new yubls get a null
     * creator.
     */
    private User getCurrentUser() {
        String currentUserId = Model.account().getCurrentUserId();
        return !TextUtils.isEmpty(currentUserId) ?
                Model.config().dal().getUser(currentUserId) : null;
    }

    /**
     * Host callbacks for expand/contract changes, the bottom height the composer occupies in a
     * conversation, and finished exports.
     */
    public interface ComposerFragmentListener {
        void onComposerExpandContract(boolean expanded);
        void onComposerHeightChange(int visibleHeight);
        void onExportedToPublic();
    }
}
