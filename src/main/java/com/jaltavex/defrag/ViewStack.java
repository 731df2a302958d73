package com.jaltavex.defrag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one screen at a time inside a container. Each screen is a layout resource plus optional
 * Serializable parameters; only that pair is saved, so the views are inflated again after a
 * restore. The host activity forwards onStart, onStop, onSaveInstanceState and back presses.
 */
public class ViewStack {

    private static final String SAVE_STATE_KEY = "com.jaltavex.defrag.ViewStack.SAVE_STATE";

    private final ViewGroup container;
    /**
     * Bottom first; the last entry belongs to currentView.
     */
    private final List<SaveStateEntry> stack = new ArrayList<>();
    private final List<ViewStackListener> listeners = new ArrayList<>();
    private View currentView;
    private Animator runningAnimator;
    /**
     * Traversals are animated only between onStart and onStop.
     */
    private boolean started;

    /**
     * Restores the saved screens, but inflates nothing yet: views are created by startWith, which
     * the host calls once the views can be built.
     */
    public ViewStack(@NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        if (savedInstanceState != null) {
            SaveState saveState = savedInstanceState.getParcelable(SAVE_STATE_KEY);
            if (saveState != null) {
                stack.addAll(saveState.stack());
            }
        }
    }

    public void addTraversingListener(@NonNull ViewStackListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the given screen without animation. After a restore the saved top screen is shown
     * instead, and layout and parameters are ignored.
     */
    public void startWith(@LayoutRes int layout, @Nullable Serializable parameters) {
        if (stack.isEmpty()) {
            stack.add(SaveStateEntry.create(layout, parameters));
        }
        container.addView(inflateTop());
    }

    /**
     * Replaces the top screen. If the new view has a traversal animation it runs while both views
     * are in the container; the old view is removed when it ends.
     */
    public void replace(@LayoutRes int layout, @Nullable Serializable parameters) {
        endTraversal();
        stack.set(stack.size() - 1, SaveStateEntry.create(layout, parameters));
        notifyListeners(TraversingState.REPLACING);

        final View oldView = currentView;
        View newView = inflateTop();
        container.addView(newView);

        Animator animator = null;
        if (started && newView instanceof HasTraversalAnimation) {
            animator = ((HasTraversalAnimation) newView).createAnimation(newView);
        }
        if (animator == null) {
            container.removeView(oldView);
            notifyListeners(TraversingState.IDLE);
        } else {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runningAnimator = null;
                    container.removeView(oldView);
                    notifyListeners(TraversingState.IDLE);
                }
            });
            runningAnimator = animator;
            animator.start();
        }
    }

    /**
     * The parameters stored with the screen of the given view, which must be the current one.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Serializable> T getParameters(@NonNull Object view) {
        return (T) topEntryOf(view).parameters();
    }

    /**
     * Stores new parameters for the screen of the given view, which must be the current one. They
     * are saved with the instance state.
     */
    public void setParameters(@NonNull Object view, @Nullable Serializable parameters) {
        SaveStateEntry entry = topEntryOf(view);
        stack.set(stack.size() - 1, SaveStateEntry.create(entry.layout(), parameters));
    }

    /**
     * Gives the press to the current view if it handles back presses. Returns false when nothing
     * consumed it, so the host can handle it itself.
     */
    public boolean onBackPressed() {
        return currentView instanceof HandlesBackPresses
                && ((HandlesBackPresses) currentView).onBackPressed();
    }

    public void onStart() {
        started = true;
    }

    /**
     * A traversal still running is finished at once, so the listeners see IDLE again.
     */
    public void onStop() {
        started = false;
        endTraversal();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(SAVE_STATE_KEY, SaveState.create(new ArrayList<>(stack)));
    }

    private View inflateTop() {
        SaveStateEntry entry = stack.get(stack.size() - 1);
        currentView = LayoutInflater.from(container.getContext()).inflate(entry.layout(), container, false);
        return currentView;
    }

    private SaveStateEntry topEntryOf(Object view) {
        if (view != currentView) {
            throw new IllegalArgumentException("View is not the current view of the stack: " + view);
        }
        return stack.get(stack.size() - 1);
    }

    private void endTraversal() {
        if (runningAnimator != null) {
            // end() runs the end listener, which clears runningAnimator.
            runningAnimator.end();
        }
    }

    private void notifyListeners(@NonNull TraversingState state) {
        for (ViewStackListener listener : listeners) {
            listener.onTraversing(state);
        }
    }

    /**
     * Saved form of the whole stack, bottom entry first.
     */
    abstract static class SaveState implements Parcelable {

        static SaveState create(@NonNull List<SaveStateEntry> stack) {
            return new AutoParcel_ViewStack_SaveState(stack);
        }

        @NonNull
        abstract List<SaveStateEntry> stack();
    }

    /**
     * Saved form of one screen.
     */
    abstract static class SaveStateEntry implements Parcelable {

        static SaveStateEntry create(@LayoutRes int layout, @Nullable Serializable parameters) {
            return new AutoParcel_ViewStack_SaveStateEntry(layout, parameters);
        }

        @LayoutRes
        abstract int layout();

        @Nullable
        abstract Serializable parameters();
    }
}
