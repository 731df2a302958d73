/*
 * Implements a fixed-height navigation bar that inflates R.layout.view_navigation and holds a
 * title, a left button, a search button, a close button and a search field. Clicking search, or
 * the left button while it shows the menu icon, records an open state, runs timed view animations,
 * notifies registered listeners and, 350 ms later, applies final positions in setStateSearch or
 * setStateMenu. closeMenu undoes whichever state is open and restores the default layout through
 * setStateDefault after the same delay. The bar's height is one static pixel value that every
 * instance shares, set by the first instance constructed and enforced in onAttachedToWindow and
 * onMeasure.
 */
package com.dorvania.app.views.extendednav;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.app.interfaces.INavLeftIconListener;
import com.dorvania.app.interfaces.INavSearchListener;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;

public class NavigationView extends RelativeLayout {

    private final String                         TAG     = NavigationView.class.getSimpleName();
    /**
     * Base animation length in milliseconds; with integer division the fractions used below are
     * TRANSITION_TIME / 2 = 150, / 3 = 100 and / 3 * 2 = 200.
     */
    private final       int               TRANSITION_TIME   = 300;
    /**
     * Listeners are called in insertion order; an ArrayList allows the same listener to be added
     * twice, and remove drops only its first occurrence.
     */
    private final ArrayList<INavSearchListener> mSearchListeners   = new ArrayList<>();
    private final ArrayList<INavLeftIconListener> mLeftIconListeners = new ArrayList<>();
    private       View                         mLeftBtn;
    private       View                         mSearchBtn;
    private       View                         mCloseBtn;
    private       EditText                     mSearchEditText;
    /**
     * Only the left button's own click handler reads this, to decide whether a click opens the
     * menu; setLeftIcon keeps it in step with the icon shown.
     */
    private       LeftIconState                mLeftIconState     = LeftIconState.LEFT_ICON_NONE;
    /**
     * Records which panel is open so closeMenu knows which exit animation to run and which
     * listeners to notify; it is set in the click handlers and reset only by closeMenu.
     */
    private       OpenIconState mOpenState = OpenIconState.OPEN_ICON_NONE;

    public NavigationView(Context context) {
        super(context);

        initView(context, null, 0);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context, attrs, defStyle);
    }

    /**
     * The lists are iterated with for-each during callbacks, so a listener that adds or removes
     * listeners from inside a callback would trigger a ConcurrentModificationException.
     */
    public void addSearchListener(INavSearchListener pSearchListener) {
        mSearchListeners.add(pSearchListener);
    }

    public void removeSearchListener(INavSearchListener pSearchListener) {
        mSearchListeners.remove(pSearchListener);
    }

    public void addLeftIconListener(INavLeftIconListener pListener) {
        mLeftIconListeners.add(pListener);
    }

    public void removeLeftIconListener(INavLeftIconListener pListener) {
        mLeftIconListeners.remove(pListener);
    }

    /**
     * The watcher goes onto the same EditText that getSearchText reads, so it sees every edit made
     * while search is open.
     */
    public void addTextChangedListener(TextWatcher pWatcher) {
        mSearchEditText.addTextChangedListener(pWatcher);
    }

    public String getSearchText() {
        return mSearchEditText.getText().toString();
    }

    public void removeTextChangedListener(TextWatcher pWatcher) {
        EditText searchInp = (EditText) findViewById(R.id.inp_search);
        searchInp.removeTextChangedListener(pWatcher);
    }

    /**
     * Closes any menu or search.
     * No effect if no menu or search are open.
     */
    public void closeMenu() {

        // OPEN_ICON_NONE matches no case, so no animation runs and no listener is called, but the
        // state is still reset and setStateDefault is still posted below.
        switch (mOpenState) {
            case OPEN_ICON_SEARCH:
                // Close keyboard
                Context context = this.getContext();
                // Hiding the keyboard needs the window token of the currently focused view, and
                // this only works when the view's context is an Activity; with nothing focused,
                // the keyboard step is skipped.
                View focusedView = ((Activity) context).getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                animateSearchOut();

                for (INavSearchListener listener : mSearchListeners) {
                    listener.searchClosed();
                }
                break;
            case OPEN_ICON_MENU:
                animateMenuOut();

                for (INavLeftIconListener listener : mLeftIconListeners) {
                    listener.leftIconClosed();
                }
                break;
        }

        // The state is cleared at once, so a second closeMenu during the animation just posts
        // another reset.
        mOpenState = OpenIconState.OPEN_ICON_NONE;

        // Reset to the default state once the animations are done
        new Handler().postDelayed(() -> {
            setStateDefault();
        }, 350);
    }

    public void setTitle(String pTitle) {
        TextView title = (TextView) findViewById(R.id.title);
        // A null title shows as an empty string instead of reaching setText.
        title.setText(pTitle == null ? "" : pTitle);
    }

    public void setTitleTextColor(int pColor) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(pColor);
    }

    /**
     * Only the icon and visibility change here; whether a click opens the menu depends on
     * mLeftIconState, which is stored at the end.
     */
    public void setLeftIcon(LeftIconState pState) {
        switch (pState) {
            case LEFT_ICON_MENU:
                ((ImageButton) mLeftBtn).setImageResource(R.drawable.ic_ge_menu_accent);
                mLeftBtn.setVisibility(View.VISIBLE);
                break;
            case LEFT_ICON_BACK:
                ((ImageButton) mLeftBtn).setImageResource(R.drawable.ic_ge_back_accent);
                mLeftBtn.setVisibility(View.VISIBLE);
                break;
            case LEFT_ICON_CLOSE:
                ((ImageButton) mLeftBtn).setImageResource(R.drawable.ic_ge_cross_accent);
                mLeftBtn.setVisibility(View.VISIBLE);
                break;
            case LEFT_ICON_NONE:
                // INVISIBLE keeps the button's space in the layout, so the title does not shift
                // when the icon is hidden.
                mLeftBtn.setVisibility(View.INVISIBLE);
                break;
            default: // Unreachable
                break;
        }

        mLeftIconState = pState;
    }

    public void setSearchIcon(SearchIconState pState) {
        switch (pState) {
            case SEARCH_ICON_SEARCH:
                mSearchBtn.setVisibility(View.VISIBLE);
                break;
            case SEARCH_ICON_NONE:
                // Unlike the left button, a hidden search button uses GONE and gives up its space.
                mSearchBtn.setVisibility(View.GONE);
                break;
            default: // Unreachable
                break;
        }
    }

    /**
     * A View holds a single click listener, so this replaces the handler set in initView, and the
     * built-in menu-opening behaviour stops for this bar.
     */
    public void setOnLeftClickListener(View.OnClickListener pListener) {
        mLeftBtn.setOnClickListener(pListener);
    }

    /**
     * Resting layout after any panel closes: the close button is parked off the right edge, the
     * left and search buttons are enabled and visible again, and the search field is hidden.
     * Clearing animations drops the fill-after transforms so the views show their real positions.
     */
    public void setStateDefault() {
        View searchInp = findViewById(R.id.inp_search);

        mCloseBtn.clearAnimation();
        // Setting X to the parent's width puts the close button's left edge at the right edge,
        // just outside the bar; with a 360 px parent, X becomes 360.
        mCloseBtn.setX(((View) mCloseBtn.getParent()).getWidth());

        mLeftBtn.setEnabled(true);
        mSearchBtn.setEnabled(true);
        mSearchBtn.setVisibility(View.VISIBLE);

        mLeftBtn.clearAnimation();
        mSearchBtn.clearAnimation();
        searchInp.clearAnimation();
        searchInp.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bringToFront() {
        // Moves the bar up to the activity's content root so it draws above sibling views outside
        // its own parent; this only works when the context is an Activity.
        ViewGroup parent = (ViewGroup) this.getParent();
        ViewGroup root = (ViewGroup) ((Activity) this.getContext()).findViewById(android.R.id.content);

        if (parent != root) {
            int[] oldLocation = new int[] {0, 0};
            this.getLocationOnScreen(oldLocation);

            parent.removeView(this);
            parent = root;
            parent.addView(this);

            // The on-screen Y is read before and after re-parenting and the difference is applied,
            // e.g. old screen Y 200 and new screen Y 80 give setY(120).
            int[] newLocation = new int[] {0, 0};
            this.getLocationOnScreen(newLocation);

            // Keep the view at its previous vertical position on screen
            this.setY(oldLocation[1] - newLocation[1]);
        }

        // After the super call, the parent is asked for a new layout and a redraw; when
        // re-parenting happened, that parent is the content root.
        super.bringToFront();
        parent.requestLayout();
        parent.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int cnt = this.getChildCount();

        // Every child gets the full width and height of the bar with its top-left at 0,0, so
        // children overlap and their placement comes from their own X and Y and from animations,
        // not from RelativeLayout rules.
        for (int i = cnt - 1; i >= 0; i--) { // reverse order
            final View child = this.getChildAt(i);
            child.layout(0, 0, r - l, b - t); // explicit layout call
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewGroup.LayoutParams thisParams = this.getLayoutParams();
        // Overrides the height from XML or code with the shared HEIGHT value once the bar is
        // attached.
        thisParams.height = HEIGHT;
        this.setLayoutParams(thisParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent offers, the bar is measured at exactly HEIGHT pixels; the
        // width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));

        ViewGroup.LayoutParams navParams = this.getLayoutParams();
        navParams.height = HEIGHT;
        this.setLayoutParams(navParams);
    }

    private void initView(Context pContext, AttributeSet pAttrs, int pDefStyle) {

        // -1 marks HEIGHT as not yet computed, so the first constructed bar derives it from
        // HEIGHT_DP with YublUtils.dpToPx and later instances reuse that value.
        if (HEIGHT == -1) {
            HEIGHT = YublUtils.dpToPx(pContext, HEIGHT_DP);
        }

        // The layout must be inflated into this view before the findViewById calls below, or they
        // return null.
        inflate(pContext, R.layout.view_navigation, this);

        // Set references
        mSearchBtn = findViewById(R.id.btn_search);
        // These references are used by nearly every method, so each of them relies on initView
        // having run first, which every constructor ensures.
        mCloseBtn = findViewById(R.id.btn_close);
        mLeftBtn = findViewById(R.id.btn_left);
        mSearchEditText = (EditText) findViewById(R.id.inp_search);

        // Set listeners
        mCloseBtn.setOnClickListener(view -> {
            // The close button always delegates to closeMenu, which picks search or menu teardown
            // from mOpenState.
            closeMenu();
        });

        // Opening search: record the state, start the enter animations, focus the field and ask
        // for the keyboard, notify listeners, then fix final positions after 350 ms.
        mSearchBtn.setOnClickListener(view -> {
            mOpenState = OpenIconState.OPEN_ICON_SEARCH;
            animateSearchIn();

            View searchInp = findViewById(R.id.inp_search);
            Context inputContext = getContext();
            searchInp.requestFocus();
            InputMethodManager imm = (InputMethodManager) inputContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it; the field must already have
            // focus from the line above.
            imm.showSoftInput(searchInp, InputMethodManager.SHOW_IMPLICIT);

            for (INavSearchListener listener : mSearchListeners) {
                listener.searchOpened();
            }

            new Handler().postDelayed(() -> {
                setStateSearch();
            }, 350);
        });

        mLeftBtn.setOnClickListener(view -> {

            // Only LEFT_ICON_MENU is handled; back, close and none icons do nothing here unless a
            // caller installs its own handler through setOnLeftClickListener.
            switch (mLeftIconState) {
                case LEFT_ICON_MENU:
                    mOpenState = OpenIconState.OPEN_ICON_MENU;

                    for (INavLeftIconListener listener : mLeftIconListeners) {
                        listener.leftIconOpened();
                    }

                    animateMenuIn();

                    new Handler().postDelayed(() -> {
                        setStateMenu();
                    }, 350);
                    break;
            }

        });

        // Set default states and initial params
        LeftIconState leftIconDefaultState = LeftIconState.LEFT_ICON_NONE;
        // These defaults feed both branches below: they are applied directly without attributes
        // and serve as fallbacks when an attribute is absent.
        SearchIconState searchIconDefaultState = SearchIconState.SEARCH_ICON_SEARCH;

        // Without attributes, fall back to the default states
        if (pAttrs == null) {
            setLeftIcon(leftIconDefaultState);
            setSearchIcon(searchIconDefaultState);
        }
        else {
            // Fixed positions into the TypedArray returned for R.styleable.NavigationView; they
            // must match that styleable's attribute order.
            final int TITLE_ATTR_INDEX = 10;
            final int SEARCH_ICON_ATTR_INDEX = 11;
            final int LEFT_ICON_ATTR_INDEX = 12;

            // Passing 0 for both default style and default resource means only attributes set on
            // the XML element or its style are read.
            TypedArray typedArray = pContext.obtainStyledAttributes(pAttrs, R.styleable.NavigationView, 0, 0);

            // Set title
            String titleText = typedArray.getString(TITLE_ATTR_INDEX);
            setTitle(titleText);

            // Set search helperIcon state
            int searchIcon = typedArray.getInt(SEARCH_ICON_ATTR_INDEX, SearchIconState.toInt(searchIconDefaultState));
            // The stored integer goes through fromInt, so 0 hides the search button and any other
            // value shows it.
            setSearchIcon(SearchIconState.fromInt(searchIcon));

            // Set left helperIcon state
            int leftIcon = typedArray.getInt(LEFT_ICON_ATTR_INDEX, LeftIconState.toInt(leftIconDefaultState));
            setLeftIcon(LeftIconState.fromInt(leftIcon));

            // The TypedArray must be recycled after the last read and must not be used afterwards.
            typedArray.recycle();
        }
    }

    /**
     * Final layout after the search enter animation: the close button is placed flush against the
     * right edge, e.g. a 360 px parent and a 48 px button give X 312.
     */
    private void setStateSearch() {
        View searchInp = findViewById(R.id.inp_search);

        mCloseBtn.clearAnimation();
        mCloseBtn.setX(((View) mCloseBtn.getParent()).getWidth() - mCloseBtn.getWidth());
        mCloseBtn.setEnabled(true);

        searchInp.clearAnimation();
    }

    /**
     * Final layout after the menu enter animation: the close button moves to X 0, where the left
     * button was, and the search button is removed with GONE.
     */
    private void setStateMenu() {
        mCloseBtn.setEnabled(true);
        mCloseBtn.clearAnimation();
        mCloseBtn.setX(0);

        mSearchBtn.clearAnimation();
        mSearchBtn.setVisibility(View.GONE);
    }

    /**
     * Search enter timeline over 300 ms: the title slides left by a quarter of its width in 150 ms
     * while fading out in 200 ms, the search button slides to the left edge, the close button
     * shifts right by its width, and the left button slides out left.
     */
    private void animateSearchIn() {
        // Get references
        View title = findViewById(R.id.title);
        View searchInp = findViewById(R.id.inp_search);

        // Disable any interaction during animations
        mLeftBtn.setEnabled(false);
        mSearchBtn.setEnabled(false);

        // Setup title animation
        TranslateAnimation titleTrnAnimation = new TranslateAnimation(0, -title.getWidth() / 4.0f, 0, 0);
        // With a 200 px title, the slide ends 50 px left of its start.
        titleTrnAnimation.setDuration(TRANSITION_TIME / 2);

        AlphaAnimation titleFdAnimation = new AlphaAnimation(1.0f, 0.0f);
        titleFdAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        AnimationSet titleAnimation = new AnimationSet(false);
        titleAnimation.addAnimation(titleTrnAnimation);
        titleAnimation.addAnimation(titleFdAnimation);
        titleAnimation.setFillAfter(true);

        // Setup search helperIcon animation
        TranslateAnimation searchAnimation = new TranslateAnimation(0, -mSearchBtn.getX(), 0, 0);
        // Fill-after keeps the translated position once the animation ends, until setStateSearch
        // or setStateDefault clears it.
        searchAnimation.setFillAfter(true);
        searchAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        // Setup close helperIcon animation
        TranslateAnimation closeAnimation = new TranslateAnimation(0, mCloseBtn.getWidth(), 0, 0);
        closeAnimation.setFillAfter(true);
        closeAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        // Make input field visible prior to animations
        searchInp.setVisibility(View.VISIBLE);

        // Setup input field animation
        TranslateAnimation inputTrnAnimation = new TranslateAnimation(searchInp.getWidth() / 2.0f, 0, 0, 0);
        // The field starts half its width to the right; its slide begins at 100 ms and lasts 200
        // ms, and its fade-in runs from 150 ms to 300 ms.
        inputTrnAnimation.setStartOffset(TRANSITION_TIME / 3);
        inputTrnAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        AlphaAnimation inputFdAnimation = new AlphaAnimation(0.0f, 1.0f);
        inputFdAnimation.setStartOffset(TRANSITION_TIME / 2);
        inputFdAnimation.setDuration(TRANSITION_TIME / 2);

        AnimationSet inputAnimation = new AnimationSet(false);
        inputAnimation.addAnimation(inputTrnAnimation);
        inputAnimation.addAnimation(inputFdAnimation);
        // Fill-before holds the field at its start offset during the start delay, so it does not
        // flash at its final place first.
        inputAnimation.setFillBefore(true);
        inputAnimation.setFillAfter(true);

        // Start animations
            // Title
        title.startAnimation(titleAnimation);
            // Search helperIcon
        mSearchBtn.startAnimation(searchAnimation);
            // Close helperIcon
        mCloseBtn.startAnimation(closeAnimation);
            // Input field
        searchInp.startAnimation(inputAnimation);
            // Left
        animateLeftOut(false);
    }

    /**
     * Reverses the search enter: the title returns from a quarter-width offset and fades in from
     * 150 ms, the field slides right and fades out, the close button is disabled and shifts right
     * by its width, and the left button slides in from the left.
     */
    private void animateSearchOut() {
        // Get references
        View title = findViewById(R.id.title);
        View searchInp = findViewById(R.id.inp_search);

        // Disable any interaction during animations
        mCloseBtn.setEnabled(false);

        // Setup title animation
        TranslateAnimation titleTrnAnimation = new TranslateAnimation(-title.getWidth() / 4.0f, 0, 0, 0);
        titleTrnAnimation.setStartOffset(TRANSITION_TIME / 3);
        titleTrnAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        AlphaAnimation titleFdAnimation = new AlphaAnimation(0.0f, 1.0f);
        titleFdAnimation.setStartOffset(TRANSITION_TIME / 2);
        titleFdAnimation.setDuration(TRANSITION_TIME / 2);

        AnimationSet titleAnimation = new AnimationSet(false);
        titleAnimation.addAnimation(titleTrnAnimation);
        titleAnimation.addAnimation(titleFdAnimation);
        titleAnimation.setFillBefore(true);
        titleAnimation.setFillAfter(true);

        // Setup search helperIcon animation
        final int ANIMATION_TIME = 500;
        // The search button starts offset by minus its own X, the same spot it reached in
        // animateSearchIn, and returns to 0 over 500 ms.
        TranslateAnimation searchAnimation = new TranslateAnimation(-mSearchBtn.getX(), 0, 0, 0);
        searchAnimation.setFillAfter(true);
        searchAnimation.setDuration(ANIMATION_TIME);

        // Setup close helperIcon animation
        TranslateAnimation closeAnimation = new TranslateAnimation(0, mCloseBtn.getWidth(), 0, 0);
        closeAnimation.setFillAfter(true);
        closeAnimation.setDuration(ANIMATION_TIME);

        // Setup input field animation
        TranslateAnimation inputTrnAnimation = new TranslateAnimation(0, searchInp.getWidth() / 2.0f, 0, 0);
        inputTrnAnimation.setDuration(TRANSITION_TIME / 2);

        AlphaAnimation inputFdAnimation = new AlphaAnimation(1.0f, 0.0f);
        inputFdAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        AnimationSet inputAnimation = new AnimationSet(false);
        inputAnimation.addAnimation(inputTrnAnimation);
        inputAnimation.addAnimation(inputFdAnimation);
        inputAnimation.setFillBefore(true);
        inputAnimation.setFillAfter(true);

        // Start animations
            // Title
        title.startAnimation(titleAnimation);
            // Search helperIcon
        mSearchBtn.startAnimation(searchAnimation);
            // Close helperIcon
        mCloseBtn.startAnimation(closeAnimation);
            // Input field
        searchInp.startAnimation(inputAnimation);
            // Left
        animateLeftIn(false);
    }

    /**
     * Menu enter: the title slides and fades out as in search, the search button moves right by
     * its own width over 500 ms, the close button shifts right over 300 ms, and the left button
     * slides right past the search button's right edge.
     */
    private void animateMenuIn() {
        // Get references
        View title = findViewById(R.id.title);

        // Disable any interaction during animations
        mLeftBtn.setEnabled(false);
        mSearchBtn.setEnabled(false);

        // Setup title animation
        TranslateAnimation titleTrnAnimation = new TranslateAnimation(0, -title.getWidth() / 4.0f, 0, 0);
        titleTrnAnimation.setDuration(TRANSITION_TIME / 2);

        AlphaAnimation titleFdAnimation = new AlphaAnimation(1.0f, 0.0f);
        titleFdAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        AnimationSet titleAnimation = new AnimationSet(false);
        titleAnimation.addAnimation(titleTrnAnimation);
        titleAnimation.addAnimation(titleFdAnimation);
        titleAnimation.setFillAfter(true);

        // Setup right (search) helperIcon animation
        final int ANIMATION_TIME = 500;
        TranslateAnimation rightAnimation = new TranslateAnimation(0, mSearchBtn.getWidth(), 0, 0);
        rightAnimation.setFillAfter(true);
        rightAnimation.setDuration(ANIMATION_TIME);

        // Setup close helperIcon animation
        TranslateAnimation closeAnimation = new TranslateAnimation(0, mCloseBtn.getWidth(), 0, 0);
        closeAnimation.setFillAfter(true);
        // 500 / 5 * 3 gives 300 ms with integer division.
        closeAnimation.setDuration(ANIMATION_TIME / 5 * 3);

        // Start animations
            // Title
        title.startAnimation(titleAnimation);
            // Right helperIcon
        mSearchBtn.startAnimation(rightAnimation);
            // Close helperIcon
        mCloseBtn.startAnimation(closeAnimation);
            // Left
        animateLeftOut(true);
    }

    /**
     * Menu exit: the title returns as in animateSearchOut, the close button is disabled and slides
     * left by its width, and the left button comes back from the right edge over 300 ms.
     */
    private void animateMenuOut() {
        // Get references
        View title = findViewById(R.id.title);

        // Disable any interaction during animations
        mCloseBtn.setEnabled(false);

        // Setup title animation
        TranslateAnimation titleTrnAnimation = new TranslateAnimation(-title.getWidth() / 4.0f, 0, 0, 0);
        titleTrnAnimation.setStartOffset(TRANSITION_TIME / 3);
        titleTrnAnimation.setDuration(TRANSITION_TIME / 3 * 2);

        AlphaAnimation titleFdAnimation = new AlphaAnimation(0.0f, 1.0f);
        titleFdAnimation.setStartOffset(TRANSITION_TIME / 2);
        titleFdAnimation.setDuration(TRANSITION_TIME / 2);

        AnimationSet titleAnimation = new AnimationSet(false);
        titleAnimation.addAnimation(titleTrnAnimation);
        titleAnimation.addAnimation(titleFdAnimation);
        titleAnimation.setFillBefore(true);
        titleAnimation.setFillAfter(true);

        // Setup left (search) helperIcon animation
        final int ANIMATION_TIME = 300;
        // Offsets here are relative to the button's own position: with the search button at X 312
        // and 48 px wide, it starts 360 px right of its layout spot and ends 312 px right of it.
        TranslateAnimation leftAnimation = new TranslateAnimation(mSearchBtn.getX() + mSearchBtn.getWidth(), mSearchBtn.getX(), 0, 0);
        leftAnimation.setFillBefore(true);
        leftAnimation.setFillAfter(true);
        leftAnimation.setDuration(ANIMATION_TIME);

        // Setup close helperIcon animation
        TranslateAnimation closeAnimation = new TranslateAnimation(0, -mCloseBtn.getWidth(), 0, 0);
        closeAnimation.setFillAfter(true);
        closeAnimation.setDuration(ANIMATION_TIME);

        // Start animations
            // Title
        title.startAnimation(titleAnimation);
            // Left (search) helperIcon
        mSearchBtn.startAnimation(leftAnimation);
            // Close helperIcon
        mCloseBtn.startAnimation(closeAnimation);
            // Left
        animateLeftIn(true);
    }

    /**
     * Slides the left button back to its layout position, either from the search button's right
     * edge over 300 ms or from one button width to the left over 200 ms.
     */
    private void animateLeftIn(boolean pAnimateFromRight) {
        TranslateAnimation leftAnimation;
        if (pAnimateFromRight) {
            leftAnimation = new TranslateAnimation(mSearchBtn.getX() + mSearchBtn.getWidth(), 0, 0, 0);
            leftAnimation.setDuration(TRANSITION_TIME);
        }
        else {
            leftAnimation = new TranslateAnimation(-mLeftBtn.getWidth(), 0, 0, 0);
            leftAnimation.setDuration(TRANSITION_TIME / 3 * 2);
        }
        leftAnimation.setFillBefore(true);
        leftAnimation.setFillAfter(true);

        mLeftBtn.startAnimation(leftAnimation);
    }

    /**
     * Mirror of animateLeftIn: with true the button slides right to the search button's right edge
     * in 300 ms, otherwise one button width to the left in 200 ms; fill-after keeps it there.
     */
    private void animateLeftOut(boolean pAnimateRight) {
        TranslateAnimation leftAnimation;
        if (pAnimateRight) {
            leftAnimation = new TranslateAnimation(0, mSearchBtn.getX() + mSearchBtn.getWidth(), 0, 0);
            leftAnimation.setDuration(TRANSITION_TIME);
        }
        else {
            leftAnimation = new TranslateAnimation(0, -mLeftBtn.getWidth(), 0, 0);
            leftAnimation.setDuration(TRANSITION_TIME / 3 * 2);
        }
        leftAnimation.setFillBefore(true);
        leftAnimation.setFillAfter(true);

        mLeftBtn.startAnimation(leftAnimation);
    }

    /**
     * Visibility of the search button, stored as an integer attribute in XML where 0 means hidden
     * and 1 means shown.
     */
    public enum SearchIconState {
        SEARCH_ICON_NONE,
        SEARCH_ICON_SEARCH;

        public static int toInt(SearchIconState pState) {
            int result;
            switch (pState) {
                case SEARCH_ICON_SEARCH:
                    result = 1;
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        }

        /**
         * Any integer other than 0 maps to SEARCH_ICON_SEARCH, so an unexpected attribute value
         * still shows the button.
         */
        public static SearchIconState fromInt(int pState) {
            SearchIconState result;
            switch (pState) {
                case 0:
                    result = SEARCH_ICON_NONE;
                    break;
                default:
                    result = SEARCH_ICON_SEARCH;
                    break;
            }
            return result;
        }
    }

    /**
     * Left button icon; the integers used in XML are NONE 0, BACK 1, MENU 2 and CLOSE 3, and toInt
     * and fromInt round-trip them.
     */
    public enum LeftIconState {
        LEFT_ICON_NONE,
        LEFT_ICON_BACK,
        LEFT_ICON_MENU,
        LEFT_ICON_CLOSE;

        public static int toInt(LeftIconState pState) {
            int result;
            switch (pState) {
                case LEFT_ICON_MENU:
                    result = 2;
                    break;
                case LEFT_ICON_BACK:
                    result = 1;
                    break;
                case LEFT_ICON_CLOSE:
                    result = 3;
                    break;
                case LEFT_ICON_NONE:
                default: // Unreachable
                    result = 0;
                    break;
            }
            return result;
        }

        /**
         * Values outside 1 to 3, including negatives, fall back to LEFT_ICON_NONE, which hides the
         * button.
         */
        public static LeftIconState fromInt(int pState) {
            LeftIconState result;
            switch (pState) {
                case 1:
                    result = LeftIconState.LEFT_ICON_BACK;
                    break;
                case 2:
                    result = LeftIconState.LEFT_ICON_MENU;
                    break;
                case 3:
                    result = LeftIconState.LEFT_ICON_CLOSE;
                    break;
                default:
                    result = LeftIconState.LEFT_ICON_NONE;
                    break;
            }
            return result;
        }
    }

    /**
     * Which panel, if any, the close button currently closes.
     */
    public enum OpenIconState {
        OPEN_ICON_NONE,
        OPEN_ICON_SEARCH,
        OPEN_ICON_MENU;
    }

    /* CONSTANTS */
    private static final int HEIGHT_DP = 48;
    /**
     * Shared by all instances and public, so any code can read or replace the bar height in
     * pixels; -1 means not yet computed.
     */
    public  static       int HEIGHT    = -1;
}
