package com.dorvania.app.composer;

import android.support.v7.widget.RecyclerView;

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
}
