package com.dorvania.app.composer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvania.app.composer.views.ComposerToolAdapter;
import com.dorvania.app.composer.views.ToolItem;

import java.util.List;

/** Finds the composer's tools for the composer tests. */
public final class ComposerViews {

    private ComposerViews() {
    }

    public static int toolIndex(RecyclerView tools, ComposerToolAdapter.ToolName name) {
        List<ToolItem> items = ((ComposerToolAdapter) tools.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getToolName() == name) {
                return i;
            }
        }
        throw new AssertionError("no tool " + name);
    }

    /** Clicks the view as a user can, only while it is shown, and runs what the click set off. */
    public static void click(View view) {
        assertTrue(view + " is not shown", view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
