/*
 * Shows and hides the soft keyboard for activities, dialogs, text views and windows, either by
 * setting a window's soft input mode or by calling InputMethodManager directly. The Window and
 * Dialog variants only change the soft input mode, which Android applies when that window gains
 * input focus. The variants that take a view or text view call InputMethodManager right away. The
 * overload with an OnKeyboardListener first shows the keyboard, then registers a global layout
 * listener that removes itself and reports once the visible display frame is shorter than the
 * content view.
 */
package com.dorvania.framework.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class InputUtils
{
    /**
     * Only static helpers are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private InputUtils ()
    {
    }

    public static void showSoftKeyboard (@NonNull final Activity activity, @NonNull final View view)
    {
        // ALWAYS_VISIBLE keeps the keyboard shown whenever this window gets focus, while
        // showSoftInput below asks for it now for the given view.
        showSoftKeyboard (activity.getWindow ());

        // show soft keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService (Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput (view, 0);
    }

    public static void showSoftKeyboard (@NonNull final TextView textView)
    {
        InputMethodManager inputManager = (InputMethodManager) textView.getContext ().getSystemService (Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput (textView, 0);
    }

    public static void showSoftKeyboard (@NonNull final Dialog dialog)
    {
        // Only the dialog window's soft input mode changes here; no InputMethodManager call is
        // made.
        showSoftKeyboard (dialog.getWindow ());
    }

    public static void showSoftKeyboard (@NonNull final Window window)
    {
        // soft keyboard to be visible
        window.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideSoftKeyboard (@NonNull final Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService (Context.INPUT_METHOD_SERVICE);

        // Find the view to use for the keyboard token
        View focusView = activity.getCurrentFocus ();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focusView != null)
        {
            imm.hideSoftInputFromWindow (focusView.getWindowToken (), 0);
        }
    }

    public static void hideSoftKeyboard (@NonNull final Dialog dialog)
    {
        // soft keyboard to be hidden if necessary
        Window window = dialog.getWindow ();
        // This only requests hiding through the window's soft input mode, unlike the activity
        // variant, which calls InputMethodManager.
        window.setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void hideSoftKeyboard (@NonNull final TextView textView)
    {
        InputMethodManager inputManager = (InputMethodManager) textView.getContext ().getSystemService (Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow (textView.getWindowToken (), 0);
    }

    public static void showSoftKeyboard (@NonNull final Activity activity, @NonNull final View view, final OnKeyboardListener onKeyboardListener)
    {
        // The keyboard is requested before the listener is registered, so the layout passes it
        // triggers are observed.
        showSoftKeyboard (activity, view);

        // detect keyboard open event
        final Window rootWindow = activity.getWindow ();
        final View rootView = rootWindow.getDecorView ().findViewById (android.R.id.content);
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver ();
        // The listener runs on every global layout pass and stays registered until a pass meets
        // the height check below.
        viewTreeObserver.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout ()
            {
                final View rootView = rootWindow.getDecorView ().findViewById (android.R.id.content);
                final Rect r = new Rect ();
                final View view = rootWindow.getDecorView ();
                view.getWindowVisibleDisplayFrame (r);

                int totalHeight = rootView.getHeight ();
                int keyboardHeight = r.height ();
                // With an 1800 px content view and an 1800 px visible frame the check fails, so
                // nothing is reported and the listener keeps waiting.
                if (keyboardHeight < totalHeight)
                {
                    // Android Version Check
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        // removeGlobalOnLayoutListener is the name used before API 16; newer
                        // versions use removeOnGlobalLayoutListener.
                        rootView.getViewTreeObserver ().removeGlobalOnLayoutListener (this);
                    }
                    else
                    {
                        rootView.getViewTreeObserver ().removeOnGlobalLayoutListener (this);
                    }

                    // Called once the keyboard is open. keyboardHeight holds the visible frame
                    // height: with a 1800 px content view and a 1000 px visible frame, the call is
                    // (1800, 1000).
                    onKeyboardListener.onKeyboardOpened (totalHeight, keyboardHeight);
                }
            }
        });
    }

    // callback to receive keyboard open events
    public interface OnKeyboardListener
    {
        /**
         * The second argument receives the visible display frame height from the caller above, not
         * a measured keyboard height.
         */
        void onKeyboardOpened (int totalHeight, int viewHeight);
    }
}
