/*
 * Shows one conversation's yubls in a RecyclerView and keeps that list current from three sources:
 * a paged ConversationRequest, a Model subscription that pushes whole conversations, and further
 * pages that the scroll listener asks for near the list's edge. Each result passes through
 * setConversation and then a merge into conversationObjects, which is deduplicated and sorted in
 * place and then handed to ConversationAdapter on the UI thread. That list is shared between
 * callback threads and the UI thread, so the merges lock on it. onCreate must build the adapter
 * before onCreateView wires it to the views, onResume subscribes and loads, and onPause
 * unsubscribes and clears the loading flag. Taps, long taps, deletions and posts arrive as
 * subscriber events, and notification and remote events arrive through the activity's
 * EventManager.
 */
package com.dorvania.app.conversation;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.notifications.EventHandler;
import com.dorvania.app.notifications.EventManager;
import com.dorvania.app.permissions.PermissionsChecker;
import com.dorvania.app.permissions.PermissionsRequester;
import com.dorvania.app.toolbox.CollectionUtils;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.data.yubl.UndoConversationObjectWrapper;
import com.dorvania.framework.interfaces.ICanConsumeBackButton;
import com.dorvania.framework.interfaces.ILockable;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.mediators.MediaPlayerMediator;
import com.dorvania.framework.views.ContextOverlayView;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.YublWrapperType;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Element;
import com.dorvania.model.LocalEvent;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Subscriber;
import com.dorvania.model.Yubl;
import com.dorvania.model.sync.ConversationRequest;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements ILockable so an overlay can register itself for back-button handling through lock,
 * and so unlock can ease away the padding that raiseYublForAction added.
 */
public class ConversationFragment extends Fragment implements ILockable {

	/**
	 * Distance in items from the loading edge at which another page is requested. With 10, a first
	 * visible position of 10 or less counts as near the top.
	 */
	public static final int PAGINATION_THRESHOLD = 10;

	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	private static final String ARG_CONVERSATION_ID = "conversation_id";
	private static final String ARG_HAS_MINI_COMPOSER = "mini_composer";
	private static final String ARG_WRAPPER_TYPE = "wrapper_type";
	private static final String ARG_YUBL_ID = "yubl_id";
	private static final String ARG_NEW_AT_TOP = "new_at_top";
	private static final String ARG_USER_ID = "user_id";
	private static final String TAG = ConversationFragment.class.getSimpleName();
	/**
	 * getPageSize returns 10 only for "public"; every other id, "explore" and private ones
	 * included, gets 20.
	 */
	private static final int PUBLIC_PAGE_SIZE = 10;
	private static final int PRIVATE_EXPLORE_PAGE_SIZE = 20;

	private final MediaPlayerMediator mediaPlayerMediator = new MediaPlayerMediator();
	/**
	 * Shared between request callbacks and the UI thread. Single calls are synchronized by the
	 * wrapper, and compound steps (merge, sort, subList) also lock on the list itself.
	 */
	private final List<ConversationObject> conversationObjects = Collections.synchronizedList(new ArrayList<>());

	private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

	/**
	 * Stops loadConversation from starting a second load. It is cleared on request success or
	 * error, on a subscriber update or error, and in onPause.
	 */
	private volatile boolean isLoading;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private String yublId;
	private String userId;
	/**
	 * Set when the user is at the newest item or has just posted, and cleared once scrollToNewest
	 * has run, so updates only pull the list to the newest item when that is wanted.
	 */
	private boolean allowScrollToNewest = true;
	/**
	 * Updated by calculateIsAtNewest on each vertical scroll. Remote events without an element are
	 * accepted only while this is true.
	 */
	private boolean isAtNewest = true;

	private View loadingView;
	private View noConnectionView;
	private ViewState viewState;

	private Conversation conversation;
	private ConversationAdapter adapter;
	/**
	 * Set after a long tap raises the overlay. The touch listener then swallows the rest of the
	 * gesture up to ACTION_UP, so the release does not also act on the list.
	 */
	private boolean cancelCurrentTouch;
	/**
	 * When true the newest item sits at position 0 and the layout is not stacked from the end.
	 */
	private boolean newAtTop;

	private ConversationRequest conversationRequest;

	/**
	 * UP for private conversations, where older pages are added above, and DOWN for "public" and
	 * "explore", where they are appended below.
	 */
	private PaginationDirection paginationDirection;

	private String conversationId;
	private boolean hasMiniComposer;

	private boolean networkAvailable;
	/**
	 * Bottom padding last applied by setPadding. unlock animates it back to 0 only when it is
	 * positive.
	 */
	private int padding = 0;
	private YublWrapperType wrapperType = YublWrapperType.ConversationWrapper;
	private ICanConsumeBackButton overlayView;

	/* Permissions */
	private PermissionsRequester permissionsRequester;
	/**
	 * Request code passed to PermissionsRequester for the location request in handleOpenMapTap.
	 */
	private static final int PERMISSION_REQUEST_LOCATION = 0;
	private static final String[] REQUIRED_PERMISSIONS = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * Added to the activity's EventManager in onResume and removed in onPause. Each handler
	 * returns true when this fragment consumed the event.
	 */
	private final EventHandler eventHandler = new EventHandler() {
		@Override
		public boolean handleEvent(RemoteEvent event) {
			return handleActivityEvent(event);
		}

		@Override
		public boolean handleEvent(LocalEvent event) {
			return handleActivityEvent(event);
		}
	};

	/* Listener for pagination calls */
	private final ConversationRequest.Listener conversationRequestListener = new ConversationRequest.Listener() {
		@Override
		public void onSuccess(Conversation conversation) {
			// The conversation is stored first, before its page is merged into the loaded items.
			ConversationFragment.this.setConversation(conversation);
			insertNewConversationObjects(conversation.getConversationObjects());
		}

		@Override
		public void onError(Throwable e) {
			Log.e(TAG, "Conversation request failed ", e);
		}
	};

	/* Listener for conversation updates */
	private final Subscriber<Conversation> conversationSubscriber = new BaseSubscriber<Conversation>() {
		@Override
		public void onUpdate(Uri uri, final Conversation conversation) {
			ConversationFragment.this.setConversation(conversation);
			ConversationFragment.this.handleConversationUpdate(conversation);
			// Clearing the flag here lets the next loadConversation call, for example from
			// setNetworkAvailable or retry, start a new load.
			ConversationFragment.this.isLoading = false;
			handleLoading(false);
			dismissPullToRefresh();
		}

		@Override
		public void onError(Uri uri, Throwable e) {
			handleConnectionError();
			dismissPullToRefresh();
			ConversationFragment.this.isLoading = false;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onEvent(String event, Map<String, Property> data) {
			switch (event) {
				// A tap on an undo cell restores the deleted item. Otherwise the tap is passed to
				// handleTap only when an activity exists and an element, not the host view, was
				// hit.
				case "tap": {
					Property cowProp = data.get("cow");
					ConversationObjectWrapper cow = (ConversationObjectWrapper) cowProp.asObject();
					if (cow instanceof UndoConversationObjectWrapper) {
						UndoConversationObjectWrapper undo = (UndoConversationObjectWrapper) cow;
						undo.undoDelete();
						adapter.rollbackUndoConversationObjectWrapper(undo);
					} else {
						BaseActivity activity = (BaseActivity) getActivity();
						if (activity != null) {
							Property elementProp = data.get("element");
							if (elementProp != null) { // will be null if tap on host view and not an element
								String elementId = ((Element) elementProp.asObject()).getId();
								Map<String, Property> touchData = data.get("touch").asMap();
								handleTap(activity, elementId, cow, touchData, networkAvailable);
							}
						}
					}
					break;
				}

				case "long_tap": {
					Property elementProp = data.get("element");
					if (elementProp == null) {
						// if element is null then we didn't tap on an element that operates a tap, so we tapped on the host view
						Property cowProp = data.get("cow");
						ConversationObjectWrapper cow = (ConversationObjectWrapper) cowProp.asObject();
						if (cow instanceof UndoConversationObjectWrapper) {
							// No overlay on undo cell
							return;
						}
						// The context overlay is offered only in the public, explore and
						// public_for_user feeds, and only when the yubl's view is currently bound.
						if (ConversationFragment.this.conversationId.equals("public") ||
								ConversationFragment.this.conversationId.equals("explore") ||
								ConversationFragment.this.conversationId.equals("public_for_user")) {
							IYublView yublView = getYublViewForYubl(cow.getId());
							if (yublView != null) {
								raiseYublForAction(yublView);
								cancelCurrentTouch = true;
							}
						}
					}
					break;
				}

				// The item is removed by id from both the fragment's list and the adapter, so the
				// next setConversationObjects call does not bring it back.
				case "element_deleted": {
					ConversationObjectWrapper cow = (ConversationObjectWrapper) data.get("cow").asObject();
					String cowId = cow.getId();
					remove(conversationObjects, cowId);
					adapter.deleteItem(cowId);
					break;
				}

				// Refetches so the new post arrives, and re-enables scrolling to the newest item
				// so the post comes into view once the update lands.
				case "yubl_posted":
					fetchConversation();
					allowScrollToNewest = true;
					break;
			}
		}
	};

	/**
	 * Short forms that pass null for yublId and userId; this one also passes false for newAtTop.
	 */
	public static ConversationFragment newInstance(String conversationId, boolean hasMiniComposer, YublWrapperType yublWrapperType) {
		return newInstance(conversationId, hasMiniComposer, yublWrapperType, null, null, false);
	}

	public static ConversationFragment newInstance(String conversationId, boolean hasMiniComposer, YublWrapperType yublWrapperType, boolean newAtTop) {
		return newInstance(conversationId, hasMiniComposer, yublWrapperType, null, null, newAtTop);
	}

	public static ConversationFragment newInstance(String conversationId, boolean hasMiniComposer, YublWrapperType yublWrapperType,
	                                               String yublId, String userId, boolean newAtTop) {
		ConversationFragment fragment = new ConversationFragment();
		Bundle args = new Bundle();

		args.putString(ARG_CONVERSATION_ID, conversationId);
		args.putBoolean(ARG_HAS_MINI_COMPOSER, hasMiniComposer);
		// Stored as an ordinal; onCreate turns it back into the enum by indexing
		// YublWrapperType.values().
		args.putInt(ARG_WRAPPER_TYPE, yublWrapperType.ordinal());
		args.putString(ARG_YUBL_ID, yublId);
		args.putString(ARG_USER_ID, userId);
		args.putBoolean(ARG_NEW_AT_TOP, newAtTop);

		fragment.setArguments(args);
		return fragment;
	}

	public IYublView getYublViewForYubl(String yublId) {
		return adapter.getYublViewForID(yublId);
	}

	/**
	 * Keeps the flag for later tap handling. When the network comes back, a load is started.
	 */
	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;

		if (networkAvailable) {
			loadConversation(); // Does nothing while a load is already running.
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			conversationId = args.getString(ARG_CONVERSATION_ID);
			hasMiniComposer = args.getBoolean(ARG_HAS_MINI_COMPOSER);
			wrapperType = YublWrapperType.values()[args.getInt(ARG_WRAPPER_TYPE)];
			if (adapter != null) {
				adapter.setWrapperType(wrapperType);
			}
			yublId = args.getString(ARG_YUBL_ID);
			userId = args.getString(ARG_USER_ID);

			newAtTop = args.getBoolean(ARG_NEW_AT_TOP);
		}

		permissionsRequester = new PermissionsRequester(this);

		// The adapter needs conversationId and newAtTop, so the arguments must be read before this
		// line.
		adapter = new ConversationAdapter(getActivity(), mediaPlayerMediator, conversationId, analytics, newAtTop);
		adapter.setWrapperType(wrapperType);
		// isPrivateConversation treats every id other than "public" and "explore" as private.
		paginationDirection = isPrivateConversation() ? PaginationDirection.UP : PaginationDirection.DOWN;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_conversation, container, false);

		swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.conversation_swipe_to_refresh);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
		swipeRefreshLayout.setOnRefreshListener(this::refreshViaSwipeToRefresh);

		// The user-feed variant has no pull-to-refresh.
		if ("public_for_user".equals(conversationId)) {
			swipeRefreshLayout.setEnabled(false);
		}

		recyclerView = (RecyclerView) root.findViewById(R.id.conversation_content);
		noConnectionView = root.findViewById(R.id.no_data_connection);
		loadingView = root.findViewById(R.id.loading);

		/* Don't hide the last item below the composer toolbar */
		if (hasMiniComposer) {
			int margin = getResources().getDimensionPixelSize(R.dimen.composer_toolbar_height);
			setBottomMargin(margin);
		}

		// Consumes every touch event while cancelCurrentTouch is set and clears the flag on
		// ACTION_UP. Otherwise events pass through to the list.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cancelCurrentTouch) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						cancelCurrentTouch = false;
					}
					return true;
				}
				return false;
			}
		});

		layoutManager = new LinearLayoutManager(getActivity());
		// When the newest item is at the bottom, stacking from the end keeps a short list against
		// the bottom edge.
		layoutManager.setStackFromEnd(!newAtTop);
		recyclerView.setLayoutManager(layoutManager);

		// So we can intercept the back button keyevent
		root.setFocusableInTouchMode(true);
		// Back is consumed only on key up, and only when a locked overlay is present and reports
		// that it handled the press.
		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
						&& overlayView != null && overlayView.consumeBackButton();
			}
		});

		// Runs after the layout manager is set, because the scroll listener it adds reads
		// layoutManager.
		setupRecyclerView();

		View retryButton = root.findViewById(R.id.no_data_connection_button_retry);
		// Hides the error view and retries the load. The loading view appears only if the list is
		// still empty.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noConnectionView.setVisibility(View.GONE);
				loadConversation();
			}
		});

		return root;
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void onResume() {
		super.onResume();

		// Drops any earlier registration of the subscriber before subscribing again for this
		// conversation id.
		Model.unsubscribe(conversationSubscriber);
		Model.conversations().subscribeToConversation(conversationId, conversationSubscriber);

		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			EventManager eventManager = ((BaseActivity) activity).events();
			eventManager.putHandler(eventHandler);
		}

		// Public feeds are reloaded from the beginning on every resume
		if (!isPrivateConversation()) {
			conversationObjects.clear();
			adapter.clear();
		}

		loadConversation();
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void onPause() {
		super.onPause();
		// Cleared so a request left pending at pause cannot block the load that onResume starts.
		isLoading = false;
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			EventManager eventManager = ((BaseActivity) activity).events();
			eventManager.removeHandler(eventHandler);
		}

		adapter.markYublsRead(conversation);
		Model.unsubscribe(conversationSubscriber);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hands the adapter whatever has been merged so far, so a restarted fragment shows its
		// list before any new load finishes.
		adapter.setConversationObjects(conversationObjects, isPrivateConversation());
		adapter.refreshViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Requires onCreateView to have run. Each of the three views must have
	 * FrameLayout.LayoutParams, because the helper below casts to them.
	 */
	public void setBottomMargin(int margin) {
		setBottomMargin(swipeRefreshLayout, margin);
		setBottomMargin(noConnectionView, margin);
		setBottomMargin(loadingView, margin);
	}

	@Override
	public void lock(Object locker) {
		// Only lockers that can consume the back button are kept; any other locker is ignored.
		if (locker instanceof ICanConsumeBackButton) {
			overlayView = (ICanConsumeBackButton) locker;
		}
	}

	@Override
	public void unlock(Object unlocker) {
		// padding is positive only after raiseYublForAction has added room below the raised yubl.
		if (padding > 0) {
			// The animator applies each value through setPadding(int). For example, a padding of
			// 400 returns to 0 over 300 ms.
			ValueAnimator paddingAnimator = ValueAnimator.ofInt(padding, 0);
			paddingAnimator.addUpdateListener(animation -> setPadding((int) animation.getAnimatedValue()));
			paddingAnimator.setDuration(300);
			paddingAnimator.start();
		}
		overlayView = null;
	}

	@Override
	public void setDelegateView(View pView) {
	}

	/**
	 * Two paths. Without a userId, a paged ConversationRequest is started and the subscription is
	 * renewed. With a userId, the user's yubls arrive only through the subscriber, so
	 * conversationRequest is not set here and the scroll listener's shouldRequestMore stays false
	 * while it is null.
	 */
	public void loadConversation() {
		if (!isLoading) {
			isLoading = true;
			handleLoading(true);
			if (userId == null) {
				int pageSize = getPageSize(conversationId);
				conversationRequest = new ConversationRequest(conversationId, pageSize);
				conversationRequest.start(new ConversationRequest.Listener() {

					@Override
					public void onSuccess(Conversation conversation) {
						ConversationFragment.this.setConversation(conversation);
						handleConversationUpdate(conversation);
						handleLoading(false);
						isLoading = false;
					}

					@Override
					public void onError(Throwable e) {
						Log.e(TAG, "Conversation request failed: ", e);
						handleConnectionError();
						isLoading = false;
					}
				});

				// Subscribing as well means later model changes reach conversationSubscriber after
				// this first page.
				Model.conversations().subscribeToConversation(conversationId, conversationSubscriber);
			} else {
				Model.unsubscribe(conversationSubscriber);
				Model.conversations().getUserYubls(conversationId, userId, conversationSubscriber);
			}
		}
	}

	public void setYublId(String yublId) {
		this.yublId = yublId;
	}

	/**
	 * Scrolls to a yubl in the conversation if it is loaded.
	 *
	 * @param yublId - The yubl ID to scroll to
	 */
	public void scrollToYubl(String yublId) {
		// The id is kept even when it is not found yet; handleConversationUpdate scrolls to it
		// once, on the next update, and then clears it.
		this.yublId = yublId;
		int index = adapter.getIndexOf(yublId);
		if (index > -1) {
			layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * Maps the id to an analytics feed type, where every id other than "public" and "explore"
	 * counts as "chat". It then refetches, and the spinner is stopped when the subscriber's
	 * onUpdate or onError runs.
	 */
	final void refreshViaSwipeToRefresh() {

		int totalYubls = adapter.getItemCount();

		String feedType;
		switch (conversationId) {
			case "public":
				feedType = "public";
				break;

			case "explore":
				feedType = "explore";
				break;

			default:
				feedType = "chat";
				break;
		}

		analytics.feedRefreshed(feedType, totalYubls);
		fetchConversation();
	}



	/**
	 * Neither branch passes a listener of its own, so results come back through
	 * conversationSubscriber.
	 */
	private void fetchConversation() {
		if ("public_for_user".equals(conversationId)) {
			// For user conversations we unsubscribe any previous listeners
			Model.unsubscribe(conversationSubscriber);
			Model.conversations().getUserYubls(conversationId, userId, conversationSubscriber);
		} else {
			Model.conversations().getConversation(conversationId, null);
		}
	}

	/**
	 * Runs on the pagination callback and merges one page. The activity check skips the merge once
	 * the fragment is detached.
	 */
	private void insertNewConversationObjects(final List<ConversationObject> cows) {
		final Activity activity = getActivity();
		if (activity != null) {
			synchronized (conversationObjects) {
				// Duplicates are ignored, so added counts only new items. A page of 20 with 5
				// already held gives added = 15.
				final int sizeBefore = conversationObjects.size();
				CollectionUtils.addAllIgnoreDuplicates(conversationObjects, cows);
				Collections.sort(conversationObjects, new ConversationObjectComparator(paginationDirection == PaginationDirection.DOWN));
				final int added = conversationObjects.size() - sizeBefore;
				// The slice is copied because subList returns a view that a later change to
				// conversationObjects would break before the UI-thread runnable uses it.
				final List<ConversationObject> newObjects = new ArrayList<>(paginationDirection == PaginationDirection.UP
						? conversationObjects.subList(0, added)
						: conversationObjects.subList(conversationObjects.size() - added, conversationObjects.size()));

				// Adapter insertions must happen on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (paginationDirection == PaginationDirection.UP) {
							// After the merge and sort, the new page is taken as the first n items
							// when paging up and the last n when paging down, with n the number of
							// items the merge added. For example, 30 held plus 20 new with no
							// duplicates gives subList(0, 20) going up, or subList(30, 50) going
							// down.
							adapter.insertBeginning(newObjects);
						} else {
							adapter.insertEnd(newObjects);
						}
					}
				});
			}
		}
	}

	/**
	 * Casts to FrameLayout.LayoutParams, so each view passed in must have a FrameLayout parent.
	 */
	private void setBottomMargin(View view, int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = margin;
		view.setLayoutParams(params);
	}

	private void setupRecyclerView() {
		final Activity activity = getActivity();
		if (activity != null) {
			recyclerView.setAdapter(adapter);
			recyclerView.addOnScrollListener(new RecyclerViewScrollListener());
		}
	}

	/**
	 * Scrolls only when both ids are present and the notification's conversation id, normalised by
	 * DataUtils, matches this fragment. Missing properties default to "" and so fail the check.
	 */
	private boolean handleActivityEvent(LocalEvent event) {
		if (event.getType() == LocalEvent.Type.NOTIFICATION_CLICKED) {
			String conversationId = DataUtils.getConversationIdForYublsIn(PropertyUtils.asString(event.getProperty("conversation_id"), ""));
			String yublId = PropertyUtils.asString(event.getProperty("yubl_id"), "");

			if (!conversationId.isEmpty() && !yublId.isEmpty() &&
					conversationId.equals(this.conversationId)) {
				scrollToYubl(yublId);
				return true;
			}
		}

		return false;
	}

	private boolean handleActivityEvent(RemoteEvent event) {
		boolean processed = false;
		String eventConversationId = DataUtils.getConversationIdForYublsIn(event.getConversationId());

		// Only events for the conversation currently shown are processed.
		if (conversationId.equals(eventConversationId)) {
			if (TextUtils.isEmpty(event.getElementId())) {
				// Events without an element are only taken while the newest yubls are in view.
				processed = isAtNewest();
			} else {
				// Element-level events go to the yubl's bound view. When that yubl is off screen
				// and not bound, the event is left unprocessed.
				String yublId = event.getYublId();
				if (!TextUtils.isEmpty(yublId)) {
					IYublView yublView = adapter.getYublViewForID(yublId);
					if (yublView != null) {
						processed = yublView.handleRemoteEvent(event);
					}
				}
			}
		}

		return processed;
	}

	/**
	 * Adds the overlay while transparent, turns off clipping and pads the list bottom by the
	 * yubl's Y so even the last item can scroll up. After 10 ms the list scrolls by that Y, and
	 * 360 ms later the overlay is shown. A yubl at y = 400 gets 400 px of padding and a 400 px
	 * scroll, which brings it to the list's top.
	 */
	private void raiseYublForAction(@NonNull final IYublView pYublView) {
		final Activity activity = getActivity();
		if (activity != null) {
			final ContextOverlayView contextOverlayView = new ContextOverlayView(activity, this, conversationId, adapter, analytics);
			final int scrollBy = (int) ((View) pYublView).getY();
			final ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
			contextOverlayView.setAlpha(0);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					contentView.addView(contextOverlayView);
					recyclerView.setClipToPadding(false);
					if (scrollBy > 0) {
						setPadding(scrollBy);
					}
				}
			});


			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Both delayed steps check isAdded, because the fragment may be detached
					// during the delays.
					if (isAdded()) {
						recyclerView.smoothScrollBy(0, scrollBy);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									contextOverlayView.setYublView(pYublView);
									contextOverlayView.show();
								}
							}
						}, 360);
					}
				}
			}, 10);
		}
	}

	/**
	 * Records the value so unlock knows what to animate back from.
	 */
	private void setPadding(int padding) {
		this.padding = padding;
		recyclerView.setPadding(0, 0, 0, padding);
	}

	private void setScrollListener() { }

	private boolean markYublRead(Yubl yubl) { return true; }

	/**
	 * Posts on the yubl's own view; nothing runs when that yubl has no bound view.
	 */
	private void runElementInteractionsWithDelay(final Yubl yubl, int delay) {
		final IYublView yublView = adapter.getYublViewForID(yubl.getId());

		if (yublView != null) {
			((View) yublView).postDelayed(new Runnable() {
				@Override
				public void run() {
					runElementInteractions(yublView, yubl.getId());
				}
			}, delay);
		}
	}

	/**
	 * Triggers the onFirstView for elements that need interaction on the first impression
	 *
	 * @param yublView Yubl view to run interactions on
	 * @param yublId   Yubl ID corresponding to the yublView
	 */
	private void runElementInteractions(IYublView yublView, String yublId) {
		List<IYublElementView> elementViews = yublView.getElementViews();

		if (elementViews != null) {
			for (IYublElementView elementView : elementViews) {
				YublView elYublView = elementView.getYublView();
				if (elYublView != null) {
					ConversationObjectWrapper yublWrapper = elYublView.getYublWrapper();
					if (yublWrapper != null) {
						Yubl yubl = yublWrapper.getYubl();
						String id = null;

						if (yubl != null) {
							id = yubl.getId();
						}

						// Only element views whose own yubl id matches fire onFirstView; elements
						// of other yubls in the list are skipped.
						if (id != null && id.equals(yublId)) {
							elementView.onFirstView();
						}
					}
				}
			}
		}
	}

	/**
	 * Targets position 0 when new items are at the top, otherwise the last position. It clears
	 * allowScrollToNewest so later updates leave the position alone until the flag is set again.
	 * An empty list changes nothing.
	 */
	private void scrollToNewest(boolean instantly) {
		int items = adapter.getItemCount();
		if (items > 0) {

			if (newAtTop) {
				if (instantly) {
					layoutManager.scrollToPosition(0);
				} else {
					layoutManager.smoothScrollToPosition(recyclerView, null, 0);
				}
			} else {
				if (instantly) {
					layoutManager.scrollToPosition(items - 1);
				} else {
					layoutManager.smoothScrollToPosition(recyclerView, null, items - 1);
				}
			}

			allowScrollToNewest = false;
		}
	}

	/**
	 * True if the feed is scrolled so the newest item can be seen
	 */
	private boolean isAtNewest() {
		return isAtNewest;
	}

	/**
	 * Fewer than 2 items counts as at newest. With new at top, position 0 must be completely
	 * visible; otherwise the last item need only be partly visible, so with 30 items a last
	 * visible position of 29 gives true.
	 */
	private void calculateIsAtNewest() {
		int items = adapter.getItemCount();

		if (items < 2) {
			isAtNewest = true;
		} else if (newAtTop) {
			isAtNewest = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
		} else {
			int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
			isAtNewest = lastVisibleItemPosition == items - 1;
		}
	}

	private class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			// Only vertical movement triggers pagination checks.
			if (Math.abs(dy) != 0) {
				if (shouldRequestMore() && isValidPaginationDate()) {
					// The cursor item is the oldest one held: index 0 when paging up, the last
					// index when paging down. The cast requires that item to be a Yubl.
					Yubl yubl = (Yubl) conversationObjects.get(paginationDirection == PaginationDirection.UP ? 0 : conversationObjects.size() - 1);
					// Private conversations page by creation time, others by timestamp. The new
					// request replaces the field, so isRequesting and hasMore reflect the latest
					// page.
					conversationRequest = conversationRequest.before(isPrivateConversation() ? yubl.getCreatedAt().getTime() : yubl.getTimestamp().getTime());
					conversationRequest.start(conversationRequestListener);
				}

				calculateIsAtNewest();
			}
		}

		/**
		 * Requires an existing request, the matching edge in view, no request in flight and more
		 * pages reported.
		 */
		private boolean shouldRequestMore() {
			return conversationRequest != null
					&& (paginationDirection == PaginationDirection.UP ? isNearTop() : isNearBottom())
					&& !conversationRequest.isRequesting()
					&& conversationRequest.hasMore();
		}

		/**
		 * Blocks pagination on an empty list, or when the edge item's timestamp is 0.
		 */
		private boolean isValidPaginationDate() {
			return !CollectionUtils.isEmpty(conversationObjects) &&
					((Yubl) conversationObjects.get(paginationDirection == PaginationDirection.UP ? 0 : conversationObjects.size() - 1)).getTimestamp().getTime() != 0;
		}

		private boolean isNearTop() {
			// First visible position 7 gives -3 <= 0, so true; position 15 gives 5, so false.
			return layoutManager.findFirstVisibleItemPosition() - PAGINATION_THRESHOLD <= 0;
		}

		private boolean isNearBottom() {
			// With 50 items, a last visible position of 40 gives 50 >= 50, so true.
			return layoutManager.findLastVisibleItemPosition() + PAGINATION_THRESHOLD >= layoutManager.getItemCount();
		}

	}

	/**
	 * Returns early without touch data, without a bound view for the yubl, or without an action.
	 * Otherwise it acts on the first element view whose id matches.
	 */
	private void handleTap(@NonNull BaseActivity activity,
	                       @Nullable String elementId,
	                       @NonNull ConversationObjectWrapper conversationObjectWrapper,
	                       @Nullable Map<String, Property> touchData,
	                       boolean networkAvailable) {
		if (touchData == null) return;

		IYublView yublView = getYublViewForYubl(conversationObjectWrapper.getId());
		if (yublView == null) return;

		Property actionProp = touchData.get("action");
		if (actionProp == null) return;

		List<IYublElementView> elementViews = yublView.getElementViews();
		IYublElementView elementView;
		for (Iterator<IYublElementView> iterator = elementViews.iterator(); iterator.hasNext();) {
			elementView = iterator.next();
			ElementWrapper elementWrapper = elementView.getElementWrapper();
			if (elementWrapper != null && elementWrapper.getId().equals(elementId)) {

				if ("open_map".equals(actionProp.asString())) {
					handleOpenMapTap(activity, elementView, touchData, networkAvailable);
				} else {
					UserInteractionHandler.handleTap(activity, elementView, touchData, networkAvailable, analytics);
				}

				break;
			}
		}
	}

	private void handleOpenMapTap(@NonNull final BaseActivity activity,
	                              @NonNull final IYublElementView elementView,
	                              @Nullable final Map<String, Property> touchData,
	                              final boolean networkAvailable) {
		// Stays -1 for element types other than the two location buttons and is passed to the
		// requester as the rationale resource.
		int locationRationaleResId = -1;

		Element element = elementView.getElementWrapper().getElement();
		switch (element.getType()) {
			case "iAmHereWhereAreYouButton":
				locationRationaleResId = R.string.permission_rationale_location_button_whereabouts;
				break;

			case "simpleLocationButton":
				locationRationaleResId = R.string.permission_rationale_location_button_pinpoint;
				break;
		}


		// With the permission held the tap runs at once; otherwise it runs only after the user
		// grants it, and a denial drops the tap.
		if (PermissionsChecker.hasPermissions(activity, REQUIRED_PERMISSIONS)) {
			UserInteractionHandler.handleTap(activity, elementView, touchData, networkAvailable, analytics);
		} else {
			permissionsRequester.requestPermissions(PERMISSION_REQUEST_LOCATION,
					locationRationaleResId,
					new PermissionsRequester.RequestResult() {
						@Override
						public void onPermissionGranted(int requestCode, List<String> permissions) {
							UserInteractionHandler.handleTap(activity, elementView, touchData, networkAvailable, analytics);
						}

						@Override
						public void onPermissionDenied(int requestCode, List<String> permissions) { }
					},
					REQUIRED_PERMISSIONS);
		}
	}

	private void handleConversationUpdate(final Conversation conversation) {

		final Activity activity = getActivity();
		if (activity != null) {

			// Being at the newest item re-enables the automatic scroll, so incoming items stay in
			// view.
			if (isAtNewest()) {
				allowScrollToNewest = true;
			}

			// Jump straight to the newest yubl when nothing was shown before
			final boolean instantScroll = adapter.getItemCount() == 0;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The merge locks on the list because insertNewConversationObjects may merge a
					// page from another thread at the same time.
					if (!CollectionUtils.isEmpty(conversation.getConversationObjects())) {
						synchronized (conversationObjects) {
							CollectionUtils.addAllIgnoreDuplicates(conversationObjects, conversation.getConversationObjects());
							Collections.sort(conversationObjects, new ConversationObjectComparator(paginationDirection == PaginationDirection.DOWN));
						}
					}
					adapter.setConversationObjects(conversationObjects, isPrivateConversation());
					adapter.refreshViews();

					// Handling the scroll to a yubl option
					if (yublId != null) {
						scrollToYubl(yublId);
						yublId = null; // So we do this only once
					} else if (allowScrollToNewest) {
						scrollToNewest(instantScroll);
					}
				}
			});

			setScrollListener();
		}
	}

	/**
	 * public_for_user and any private chat id count as private here.
	 */
	private boolean isPrivateConversation() {
		return !"public".equals(conversationId)
				&& !"explore".equals(conversationId);
	}

	private int getPageSize(String conversationId) {
		return "public".equals(conversationId) ? PUBLIC_PAGE_SIZE : PRIVATE_EXPLORE_PAGE_SIZE;
	}

	/**
	 * A conversation the user has left is shown read-only.
	 */
	private void setConversation(Conversation conversation) {
		this.conversation = conversation;
		adapter.setReadOnly(conversation.isLeft());
	}

	/**
	 * The loading view is wanted only while loading with nothing to show. updateUI is posted only
	 * when the state actually changes.
	 */
	private void handleLoading(boolean loading) {
		boolean loadingRequired = (loading && conversationObjects.isEmpty());
		ViewState lastViewState = viewState;
		viewState = loadingRequired ? ViewState.LOADING : ViewState.CONVERSATION;

		if (lastViewState != viewState && loadingView != null) {
			loadingView.post(new Runnable() {
				@Override
				public void run() {
					updateUI();
				}
			});
		}
	}

	/**
	 * With items already shown, a failed load keeps the list visible instead of replacing it with
	 * the error view.
	 */
	private void handleConnectionError() {
		if (conversationObjects.isEmpty()) {
			viewState = ViewState.ERROR;
		} else {
			viewState = ViewState.CONVERSATION;
		}

		noConnectionView.post(new Runnable() { // We use post as this can run in a background thread
			@Override
			public void run() {
				updateUI();
			}
		});
	}

	/**
	 * Posted to the UI thread because subscriber callbacks can arrive on other threads.
	 */
	private void dismissPullToRefresh() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * CONVERSATION also pushes the current list to the adapter and redraws it all.
	 * noConnectionView is left as it is, and the retry button hides it.
	 */
	private void updateUI() {
		switch (viewState) {
			case LOADING:
				loadingView.setVisibility(View.VISIBLE);
				noConnectionView.setVisibility(View.GONE);
				break;

			case ERROR:
				loadingView.setVisibility(View.GONE);
				noConnectionView.setVisibility(View.VISIBLE);
				break;

			case CONVERSATION:
				loadingView.setVisibility(View.GONE);
				adapter.setConversationObjects(conversationObjects, isPrivateConversation());
				adapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Removes the first item with the given id; an unknown id changes nothing.
	 */
	private void remove(List<ConversationObject> conversationObjects, String yublId) {
		ConversationObject toDelete = find(conversationObjects, yublId);
		if (toDelete != null) {
			conversationObjects.remove(toDelete);
		}
	}

	/**
	 * Linear scan that returns the first id match, or null when none matches.
	 */
	private ConversationObject find(List<ConversationObject> conversationObjects, String yublId) {
		for (ConversationObject object : conversationObjects) {
			if ((object.getId().equals(yublId))) {
				return object;
			}
		}

		return null;
	}

	/**
	 * UP adds older items at the start of the list, DOWN at its end.
	 */
	private enum PaginationDirection {
		UP, DOWN
	}

	private enum ViewState {
		LOADING, ERROR, CONVERSATION
	}
}
