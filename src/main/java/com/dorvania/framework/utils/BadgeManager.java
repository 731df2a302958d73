/*
 * Places a notification badge over an element of a YublView and a user bubble above that badge,
 * and later removes both. createBadge needs setContextAndYublView first, and initBadge and
 * setBadgeError need createBadge to have made the badge, since they dereference it. setUserId
 * subscribes to a user in the model; each update posts work to the main-thread handler that
 * creates or updates the bubble and schedules its removal five seconds later. Pending work is
 * wrapped in CancellableRunnable so removeBadges can stop it.
 */
package com.dorvania.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.INotificationBadgeListener;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.notifications.YublNotificationBadgeView;
import com.dorvania.framework.views.yubl.notifications.YublNotificationBubbleView;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Manages the display of notification badges.
 */
public class BadgeManager
{
	/**
	 * About 0.354: half the element's size times sin 45°, which moves from the element's centre to
	 * the 45° point up and right on a circle of that size.
	 */
	private static final float BADGE_POSITION = (float) Math.sin(Math.toRadians(45)) * 0.5f;
	private static final int DELAY_HIDE_ERROR = 1000;
	private static final int DELAY_HIDE_BUBBLE = 5000;

	/**
	 * Static, so one main-looper handler is shared by every instance.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the runnable returned by YublView.addNotification, so cancelAddingNotification can
	 * take it off the view's queue.
	 */
	private Runnable addNotification;

	private WeakReference<Context> contextRef;
	private WeakReference<YublView> yublViewRef;

	private YublNotificationBadgeView badgeView;
	private YublNotificationBubbleView bubbleView;

	private CancellableRunnable clearError;
	private CancellableRunnable showBubble;
	private CancellableRunnable removeBubble;
	private Handler hideBubbleHandler;

	private INotificationBadgeListener badgeListener;

	private final Subscriber<User> userSubscriber = new CallbackSubscriber<User>()
	{
		@Override
		public void onUpdate(Uri pUri, User pNotificationUsers)
		{
			setBubbleNotification(pNotificationUsers);
		}
	};

	/**
	 * Sets the Context and the YublView which will be used to spawn the badge view.
	 */
	public void setContextAndYublView(Context pContext, YublView pYublView)
	{
		contextRef = new WeakReference<>(pContext);
		yublViewRef = new WeakReference<>(pYublView);
	}

	/**
	 * Returns the number of votes on the YUBL.
	 */
	public int getCount()
	{
		return badgeView == null ? 0 : badgeView.getCounter();
	}

	public void createBadge(@NonNull ElementWrapper pElement)
	{
		Map<String, Property> properties = pElement.getElement().properties();

		// The badge is made only once; if the context or view has been collected, nothing is
		// created and later calls that use badgeView will find it null.
		if (badgeView == null)
		{
			Context context = contextRef.get();
			if (context != null)
			{
				YublView yublView = yublViewRef.get();
				if (yublView != null)
				{
					final YublNotificationBadgeView tempBadge = new YublNotificationBadgeView(context);
					// Pixels per percent of the view's width and height; with a 1080 px wide view,
					// contentRatio is 10.8 and center_x 50 lands at 540 px.
					float contentRatio = ((float) yublView.getMeasuredWidth()) / 100.0f;
					float screenRatio = ((float) yublView.getMeasuredHeight()) / 100.0f;
					float maxBadgeWidth = context.getResources().getDimension(R.dimen.badge_max_width);
					float badgeSize = context.getResources().getDimension(R.dimen.badge_diameter);

					float elemCenterX = PropertyUtils.asFloat(properties.get("center_x"), 0.0f);
					float elemCenterY = PropertyUtils.asFloat(properties.get("center_y"), 0.0f);

					float elemScale = contentRatio * PropertyUtils.asFloat(properties.get("scale"), 1.0f);

					float elemWidth = PropertyUtils.asFloat(properties.get("width"), 0.0f) * elemScale;
					float elemHeight = PropertyUtils.asFloat(properties.get("height"), 0.0f) * elemScale;

					int badgeCentreX = (int) (elemCenterX * contentRatio + (elemWidth * BADGE_POSITION) - maxBadgeWidth / 2);
					int badgeCentreY = (int) (elemCenterY * screenRatio - (elemHeight * BADGE_POSITION) - badgeSize / 2);

					float bubbleOffsetY = getBubbleOffsetY(context);
					// getBubbleOffsetY is negative; with an offset of -150, badgeCentreY becomes
					// -(int)(-150.5) = 150, so the bubble's top lands at 0.
					if (badgeCentreY + bubbleOffsetY < 0)
					{
						// Push the badge down so the bubble above it stays on screen
						badgeCentreY = -(int) (bubbleOffsetY - 0.5f);
					}

					tempBadge.setX(badgeCentreX);
					tempBadge.setY(badgeCentreY);

					addNotification = yublView.addNotification(tempBadge);
					badgeView = tempBadge;
					// A listener given earlier through initBadge or setBadgeError is carried over
					// to the new badge.
					if (badgeListener != null)
					{
						badgeView.setBadgeListener(badgeListener);
					}
				}
			}
		}
	}

	private boolean isSingleElement(@NonNull ElementWrapper pElement)
	{
		// TODO: Implement.
		return false;
	}

	public void initBadge(INotificationBadgeListener pNotificationBadgeListener, int pCount)
	{
		badgeListener = pNotificationBadgeListener;
		// Any pending error reset is cancelled first, so it cannot act on the counter set here.
		resetClearError();
		badgeView.setBadgeListener(pNotificationBadgeListener);
		badgeView.setCounter(pCount);
	}

	private void setContentDescription(@NonNull View badgeView, @NonNull ElementWrapper elementWrapper)
	{
		// TODO: Implement.
	}

	public void setBadgeError(INotificationBadgeListener pNotificationBadgeListener)
	{
		badgeListener = pNotificationBadgeListener;
		resetClearError();
		badgeView.setBadgeListener(pNotificationBadgeListener);
		badgeView.setErrorCounter();

		// After one second this removes all badges if the badge is gone or its count is 0;
		// otherwise it writes the counter twice, ending at its previous value.
		clearError = new CancellableRunnable()
		{
			public void run()
			{
				if (!cancelled)
				{
					if (badgeView == null || badgeView.getCounter() == 0)
					{
						removeBadges();
						return;
					}
					int lastCount = badgeView.getCounter();
					badgeView.setCounter(lastCount + 1);
					badgeView.setCounter(lastCount);
				}
			}
		};
		// Posted on the badge view itself, which is the view resetClearError removes it from.
		badgeView.postDelayed(clearError, DELAY_HIDE_ERROR);
	}

	public void removeBadges()
	{
		if (badgeView != null)
		{
			resetClearError();
			badgeView.clearAnimation();
		}

		if (showBubble != null)
		{
			showBubble.cancel();
			handler.removeCallbacks(showBubble);
			showBubble = null;
		}

		if (hideBubbleHandler != null && removeBubble != null)
		{
			hideBubbleHandler.removeCallbacksAndMessages(removeBubble);
			removeBubble.cancel();
			removeBubble = null;
		}

		// The views are removed and the fields nulled inside the posted runnable, so badgeView
		// stays non-null until the main thread runs it.
		handler.post(new Runnable()
		{
			public void run()
			{
				removeAssociatedView(badgeView);
				removeAssociatedView(bubbleView);
				badgeView = null;
				bubbleView = null;
			}
		});
	}

	public void setBubbleNotification(final User user)
	{
		// Each call replaces showBubble; an earlier runnable that is still queued still runs, and
		// only the latest one can be cancelled by removeBadges.
		showBubble = new CancellableRunnable()
		{
			@Override
			public void run()
			{
				// cancelled is read when the runnable runs, so a cancel from removeBadges before
				// then stops the bubble from being added.
				showBubbleOnUI(user, cancelled);
			}
		};
		handler.post(showBubble);
	}

	public void setUserId(@Nullable String pUserId)
	{
		// Unsubscribing first keeps only one user feeding updates; a null id only unsubscribes.
		Model.unsubscribe(userSubscriber);
		if (pUserId != null)
		{
			Model.users().getUser(pUserId, userSubscriber);
		}
	}

	private void showBubbleOnUI(User pUser, boolean pCancelled)
	{
		if (bubbleView == null)
		{
			// The pending add runnable, if still queued on the view, is removed before the
			// bubble's own add replaces the field.
			cancelAddingNotification();
			if (pCancelled)
			{
				return;
			}
			YublView yublView = yublViewRef.get();
			if (yublView == null)
			{
				return;
			}
			bubbleView = createBubble(pUser);
			addNotification = yublView.addNotification(bubbleView);
		}
		else
		{
			bubbleView.setUser(pUser);
		}

		// Each show restarts the five-second timer by cancelling the previous removal.
		if (hideBubbleHandler != null)
		{
			if (removeBubble != null)
			{
				hideBubbleHandler.removeCallbacksAndMessages(removeBubble);
				removeBubble.cancel();
			}
		}
		else
		{
			// new Handler() binds to the current thread's looper, here the main thread, since this
			// method runs from showBubble on the main handler.
			hideBubbleHandler = new Handler();
		}
		removeBubble = new CancellableRunnable()
		{
			@Override
			public void run()
			{
				if (!cancelled)
				{
					removeAssociatedView(bubbleView);
					bubbleView = null;
				}
			}
		};
		hideBubbleHandler.postDelayed(removeBubble, DELAY_HIDE_BUBBLE);
	}

	private void resetClearError()
	{
		if (clearError != null)
		{
			clearError.cancel();
			badgeView.removeCallbacks(clearError);
			clearError = null;
		}
	}

	private void cancelAddingNotification()
	{
		if (addNotification != null)
		{
			YublView yublView = yublViewRef.get();
			if (yublView != null)
			{
				yublView.removeCallbacks(addNotification);
			}
			addNotification = null;
		}
	}

	private void removeAssociatedView(View pView)
	{
		if (pView != null)
		{
			YublView yublView = yublViewRef.get();
			if (yublView != null)
			{
				yublView.removeNotification(pView);
			}
		}
	}

	private YublNotificationBubbleView createBubble(User pUser)
	{
		YublNotificationBubbleView bubble = null;
		Context context = contextRef.get();
		if (context != null && badgeView != null)
		{
			bubble = new YublNotificationBubbleView(context, pUser);

			Resources resources = context.getResources();
			float availableWidth = resources.getDimension(R.dimen.badge_max_width);
			float desiredWidth = resources.getDimension(R.dimen.bubble_size);

			// Centres the bubble over the badge: with a 120 px bubble and a 40 px badge width it
			// shifts 40 px left.
			int bubbleX = (int) (badgeView.getX() - (desiredWidth - availableWidth) / 2);
			int bubbleY = (int) (badgeView.getY() + getBubbleOffsetY(context));

			bubble.setX(bubbleX);
			bubble.setY(bubbleY);
		}
		return bubble;
	}

	private float getBubbleOffsetY(Context pContext)
	{
		Resources resources = pContext.getResources();
		float availableWidth = resources.getDimension(R.dimen.badge_diameter);
		float desiredWidth = resources.getDimension(R.dimen.bubble_size);
		// The bubble's top sits half a badge diameter plus a bubble size above the badge's top;
		// for 40 and 120 the offset is -140.
		return -(availableWidth / 2.0f + desiredWidth);
	}

	private abstract class CancellableRunnable implements Runnable
	{
		/**
		 * run must check this flag itself; cancel does not take the runnable off any queue, so
		 * callers also remove its callbacks.
		 */
		protected boolean cancelled = false;

		public void cancel()
		{
			cancelled = true;
		}
	}
}
