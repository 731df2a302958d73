/*
 * Static helpers that place, transform and animate the views of a yubl's elements, and hold a few
 * small app-wide utilities. Views are sized from percentage width/height properties, then centred
 * at percentage positions in their parent with scale, rotation and alpha about their own centre;
 * getTransformedCoords inverts that transform to map parent coordinates into a view. doAction
 * resolves an asset's draw, animate and sound actions for an event type, falling back per action
 * type to the DEFAULT event, and passes them to image loading, applyAnimation and SoundUtils.
 * Other helpers cover dp conversion, toolbar height, watermark alignment, colour strings, hiding
 * via an undo wrapper and a background colour kept in default shared preferences.
 */
package com.dorvania.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.conversation.ConversationAdapter;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.data.yubl.UndoConversationObjectWrapper;
import com.dorvania.framework.interfaces.IViewWithDrawable;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.watermark.YublPullableIconView;
import com.dorvania.model.Element;
import com.dorvania.model.Property;
import com.dorvania.model.Yubl;
import com.dorvania.model.assets.Action;
import com.dorvania.model.assets.ActionAnimate;
import com.dorvania.model.assets.ActionDraw;
import com.dorvania.model.assets.ActionSound;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class YublUtils {

    /**
     * Tag used by the Log.e call when a drawable fails to load in doAction.
     */
    private static final String TAG = YublUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The width and height properties are percentages (0 to 100), so they are divided by 100
     * before use. For example, a width of 50 with a dimension of 1080 gives 540 px. If no size can
     * be read, the view's layout is left unchanged.
     */
    public static void applyLayout(View view, Element element, float dimension, float padding)
    {
        PointF sizePercentage = PropertyUtils.getWidthAndHeight(element.properties());
        if(sizePercentage == null) { return; }

        applyLayout(view,
                sizePercentage.x / 100.0f,
                sizePercentage.y / 100.0f,
                dimension,
                padding);
    }

    /**
     * Width and height are both fractions of the same dimension, and padding becomes the same left
     * and top offset. For example, dimension 1000, padding 0.05 and fractions 0.5 by 0.25 give
     * layout(50, 50, 550, 300). The cast to int truncates the fractional pixel sizes.
     */
    public static void applyLayout(View view, float widthPercentage, float heightPercentage, float dimension, float padding) {
        float width = widthPercentage * dimension;
        float height = heightPercentage * dimension;

        int intPadding = (int)(padding * dimension);

        //Only layout the view if the layout actually changed.
        if(view.getX() != intPadding ||
                view.getY() != intPadding ||
                view.getWidth()  != width  ||
                view.getHeight() != height) {

            view.layout(intPadding, intPadding, (int) width + intPadding, (int) height + intPadding);
        }
    }

    /**
     * Returns without touching the view unless it is an IYublElementView whose yubl view, wrapper
     * and yubl are all non-null. The yubl is only checked for null; the transform comes solely
     * from the element's own properties.
     */
    public static void applyTransform(View view, Element element) {

        if (element == null || !(view instanceof IYublElementView)) return;

        YublView yublView = ((IYublElementView)view).getYublView();
        if (yublView == null) {
            return;
        }

        ConversationObjectWrapper wrapper = yublView.getYublWrapper();
        if(wrapper == null) {
            return;
        }

        Yubl yubl = wrapper.getYubl();
        if (yubl == null) {
            return;
        }

        // Each asFloat call is given a default: centre 0, scale 1, rotation 0, alpha 1. With a
        // centre of 0 the view's midpoint sits on the parent's top-left corner.
        Map<String, Property> properties = element.properties();
        float centerX  = PropertyUtils.asFloat(properties.get("center_x"), 0.0f);
        float centerY  = PropertyUtils.asFloat(properties.get("center_y"), 0.0f);
        float scale    = PropertyUtils.asFloat(properties.get("scale"),      1.0f);
        float rotation = PropertyUtils.asFloat(properties.get("rotation"),   0.0f);
        float alpha    = PropertyUtils.asFloat(properties.get("alpha"),      1.0f);
        applyTransform(view, centerX, centerY, scale, rotation, alpha);
    }

    /**
     * The centre is a percentage of the parent's measured size, and the view is shifted by half
     * its measured size so its midpoint lands there. Both views must therefore already be
     * measured. For example, parent 1000x800, centre (50, 25) and view 200x100 give pivot (100,
     * 50), x = 400 and y = 150. Without a parent, only the pivot, scale, rotation and alpha are
     * applied.
     */
    public static void applyTransform(View view, float centerX, float centerY, float scale, float rotation, float alpha) {

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        float pivotX = width  / 2.0f;
        float pivotY = height / 2.0f;

        View parentView = (View)view.getParent();

        if (parentView != null)
        {
            float parentWidth = parentView.getMeasuredWidth();
            float parentHeight = parentView.getMeasuredHeight();

            int x    = (int) ((parentWidth  * centerX / 100.0f) - pivotX);
            int y    = (int) ((parentHeight * centerY / 100.0f) - pivotY);

            //Only reposition if updating the position
            if( view.getX() != x || view.getY() != y )
                view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }

        // With the pivot at the view's centre, the scale and rotation below happen around the same
        // point that was positioned above.
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation(rotation);
        view.setAlpha(alpha);
    }

    /**
     * Maps the given coords back through the view's rotation, scale and position
     */
    public static PointF getTransformedCoords(View view, float unTransformedX, float unTransformedY){

        // Builds the inverse of the view's transform. First it undoes the rotation, then the
        // scale, both about the pivot, and finally it subtracts the view's offset. A point given
        // in parent coordinates comes out in the view's own unrotated, unscaled coordinates.
        Matrix matrix = new Matrix();

        // The pivot is stored relative to the view, so the view's position is added to express it
        // in the parent coordinates the input point uses.
        float pivotX = view.getPivotX() + view.getX();
        float pivotY = view.getPivotY() + view.getY();

        // rotate around the pivot point
        matrix.setRotate(-view.getRotation(), pivotX, pivotY);

        //scale around pivot point
        matrix.postScale(1 / view.getScaleX(), 1 / view.getScaleY(), pivotX, pivotY);

        // translate to where it's located on screen
        matrix.postTranslate(-view.getX(), -view.getY());

        float[] coords = {unTransformedX, unTransformedY};
        // mapPoints overwrites the array in place, so coords holds the mapped point afterwards.
        matrix.mapPoints(coords);

        return new PointF(coords[0], coords[1]);
    }

    /**
     * Does the given action asset's action for the given state
     */
    @SuppressWarnings("ResourceType")
    public static void doAction(@NonNull View view, @NonNull Asset action, @NonNull Event.Type type) {

        // If there's no action to perform, then we're done here
        if(Event.Type.NONE == type) return;


        // Don't do any action if the activity is about to finish
        Activity activity = (Activity)view.getContext();
        // The view's context is cast to Activity, so this method must only be called with a view
        // hosted directly in an Activity context.
        if(activity.isFinishing()) return;

        // Make sure we have a default and an action for this state
        boolean targetIsDefaultState = Event.Type.DEFAULT == type;
        // The default actions are looked up only for non-default states. Such an asset must
        // therefore define a DEFAULT event, or getActions is called on null.
        Map<Action.Type, Action> defaultStateActions = null;
        if(false == targetIsDefaultState) {
            defaultStateActions = action
                    .getEvents()
                    .get(Event.Type.DEFAULT)
                    .getActions();
        }

        // If the requested event is absent or has no actions, a non-default state uses the whole
        // default action set. Below, each action type that is missing from a present event is also
        // filled individually from the default. For example, a state with only SOUND takes its
        // DRAW and ANIMATE from DEFAULT.
        Event event = action.getEvents().get(type);
        Map<Action.Type, Action> actions = event != null ? event.getActions() : null;
        if(actions == null) {
            // If that was the default state, then we're done anyway
            if (targetIsDefaultState) return;

            // For the next state, just do a normal default state
            actions = defaultStateActions;
        }

        // Apply an image
        if(view instanceof IViewWithDrawable) {
            Action anyAction = actions.get(Action.Type.DRAW);
            if(anyAction == null && !targetIsDefaultState) {
                anyAction = defaultStateActions.get(Action.Type.DRAW);
            }

            if(anyAction != null) {
                ActionDraw actionDraw = (ActionDraw)anyAction;
                IViewWithDrawable imageView = (IViewWithDrawable)view;

                // Strip the file:// component from the image uri
                ImageView iv = imageView.getImageView();
                String uri = actionDraw.getUri();
                String path = uri.replace("file://", "");
                // Comparing against the last loaded path avoids reloading the same image each time
                // a state is reapplied. setLoadedUri runs only after loadAsBitmap returns without
                // throwing, so a failed load is retried on the next call.
                if(!path.equals(imageView.loadedUri())) {
                    try {
                        ImageLoader.loadAsBitmap(
                                view.getContext(), path, iv, null);
                        imageView.setLoadedUri(path);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "loadAsBitmap failed: ", e);
                    }
                }
            }
        }

        // Apply an animation
        Action anyAction = actions.get(Action.Type.ANIMATE);
        if(anyAction == null && !targetIsDefaultState) {
            anyAction = defaultStateActions.get(Action.Type.ANIMATE);
        }

        if(anyAction != null) {

            ActionAnimate anim = (ActionAnimate)anyAction;
            applyAnimation(anim, view);
        }

        // Play the sound
        anyAction = actions.get(Action.Type.SOUND);
        if(anyAction == null && !targetIsDefaultState) {
            anyAction = defaultStateActions.get(Action.Type.SOUND);
        }

        if(anyAction != null) {
            ActionSound sound = (ActionSound)anyAction;
            SoundUtils.playSound(sound.getUri().replace("file://", ""));
        }
    }

    /**
     * Converts Density Pixels to Pixels
     * @param pContext Context
     * @param pDP Density Pixels
     * @return Rounded Pixels
     */
    public static int dpToPx(Context pContext, float pDP)
    {
        // The value is scaled by the display density and rounded; for example, 10.5 dp at density
        // 2.0 gives 21 px.
        return Math.round(pDP * pContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Gets the height of the toolbar
     */
    public static int getToolbarHeight(Context context)
    {
        // Resolves actionBarSize from the current theme and returns 0 if it is not set. The
        // TypedArray must be recycled after reading, which happens before returning.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize });
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return toolbarHeight;
    }

    /**
     * Lays out the watermark views to ensure they face the correct direction
     */
    public static void layoutWatermarks(YublPullableIconView leftView, YublPullableIconView rightView) {
        // Each view gets a pull direction pointing inward and is pinned to its own side. Calling
        // addRule with 0 removes the opposite alignment, so the two rules are never active
        // together on one view.
        leftView.setPullType(YublPullableIconView.PullType.PULL_RIGHT);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)leftView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftView.setLayoutParams(layoutParams);

        rightView.setPullType(YublPullableIconView.PullType.PULL_LEFT);
        layoutParams = (RelativeLayout.LayoutParams)rightView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightView.setLayoutParams(layoutParams);
    }

    /**
     * Converts a colour to a hex string
     */
    public static String colourToHexString(int colour) {
        // remove the alpha as its ignored in hex
        colour &= 0xffffff;
        // %06X pads to six upper-case hex digits; for example, 0x80FF8000 masks to 0xFF8000 and
        // gives "#FF8000", and 0x0000FF gives "#0000FF".
        return String.format("#%06X", colour);
    }

    /**
     * Hides a yubl from view
     */
    public static void hideYubl(@NonNull String conversationId,
                                @NonNull ConversationObjectWrapper cow,
                                @NonNull ConversationAdapter conversationAdapter,
                                @NonNull Context pContext,
                                @NonNull Analytics pAnalytics ) {

        // Apply it to the adapter
        final UndoConversationObjectWrapper undoElementWrapper =
                new UndoConversationObjectWrapper(cow, conversationId, pContext, pAnalytics);
        // The object is not removed here; the adapter receives an undo wrapper built from it, the
        // conversation id, the context and analytics.
        conversationAdapter.applyUndoConversationObjectWrapper(undoElementWrapper);
    }

    @ColorInt
    public static int getDefaultBackgroundColor(Context context)
    {
        // Each call picks a fresh random entry, so repeated calls can return different colours.
        // The resource array must not be empty, because Random.nextInt(0) throws
        // IllegalArgumentException.
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.yubl_backgrounds);
        Random randomGenerator = new Random();
        int randomIndex = randomGenerator.nextInt(backgrounds.length());
        try
        {
            // The finally block recycles the array after the colour has been read but before the
            // method returns.
            return backgrounds.getColor(randomIndex, 0);
        } finally
        {
            // when you are done recycle your TypedArray
            backgrounds.recycle();
        }
    }

    public static void setUserLastBackground(Context context, @ColorInt int color)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key comes from a string resource, so it must match the one read in
        // getUserLastBackground; apply() saves asynchronously.
        sharedPreferences.edit().putInt(context.getString(R.string.settings_background_color), color).apply();
    }

    public static int getUserLastBackground(Context context)
    {
        // The random default is computed on every call, even when a stored colour exists, and is
        // returned only if none is stored.
        int defaultBackGround = getDefaultBackgroundColor(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getInt(context.getString(R.string.settings_background_color), defaultBackGround);
    }

    /**
     * Set the scale of an element to fit into the timeline perfectly
     * @param context Activity context
     * @param widthOfView Width of the object on screen
     * @param yublProperties Set of properties where the scale will be set/updated
     */
    public static void setSingleElementScale(Context context, int widthOfView, Map<String, Property> yublProperties) {
        // When the properties' extras map lists exactly one element under "elements", that child's
        // properties receive the scale instead of the yubl's own.
        Property temp = yublProperties.get("extras");
        if (temp != null) {
            Map<String, Property> map = temp.asMap();
            temp = map.get("elements");
            List<Property> elements = PropertyUtils.asList(temp);
            if (elements.size() == 1) {
                Element childElement = (Element) PropertyUtils.asObject(elements.get(0));
                if (childElement != null) {
                    // A single linked element gets the scale instead
                    yublProperties = childElement.properties();
                }
            }

        }

        PropertyUtils.setOrUpdate(yublProperties, "scale", getSingleElementScale(context, widthOfView));

    }

    /**
     * The desired width is divided by the view width and then by the 0.5 default width fraction.
     * For example, 300 px desired on a 1000 px view gives 0.3 and then a scale of 0.6. A width of
     * 0 gives Infinity, since this is float division.
     */
    private static float getSingleElementScale(Context context, int widthOfView) {
        float desiredWidth = context.getResources().getDimension(R.dimen.element_single_size);

        float widthPercentage = desiredWidth / widthOfView;
        float widthToScale = widthPercentage / 0.5f; // Our default width is 50%
        return widthToScale;
    }

    private static void applyAnimation(ActionAnimate actionAnim, View view)
    {
        // Only SPIN, WIGGLE and SEQUENCE have effects; any other animation type leaves the view
        // untouched.
        switch (actionAnim.getAnimationType())
        {
            case SPIN:
                applyAnimationSet(AnimationUtils.getAnimSpin(), view);
                break;
            case WIGGLE:
                applyAnimationSet(AnimationUtils.getAnimWiggle(), view);
                break;
            case SEQUENCE:
            {
                // A frame sequence needs an ImageView, so drawable views use their inner image
                // view. Other views are used only if they are an ImageView themselves; otherwise
                // nothing runs.
                View innerImage;
                if (view instanceof IViewWithDrawable) innerImage = ((IViewWithDrawable) view).getImageView();
                else innerImage = view;
                if (innerImage instanceof ImageView) {
                    AnimationUtils.animate((ImageView) innerImage, actionAnim.getSequence());
                }
                break;
            }
        }
    }

    private static void applyAnimationSet(AnimationSet animationSet, final View view)
    {
        //Cancel the current animation
        view.clearAnimation();
        // Both the view animation and any property animation are stopped, so the new set does not
        // combine with one that is still running.
        view.animate().cancel();

        //Listen to the end of that and then clear additional remaining transforms
        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {}
        });

        view.startAnimation(animationSet);
    }
}
