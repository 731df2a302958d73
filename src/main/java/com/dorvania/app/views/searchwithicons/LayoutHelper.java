/*
 * Splits the display width between a search view and a chat-heads list according to one of three
 * layout states. The constructor reads the display width and computes two minimum widths from
 * dimension resources. setState then gives the search view a fixed width for the state, gives the
 * chat heads the remainder, and replaces the layout params of both views. Because the params built
 * here are LinearLayout ones, both views need a LinearLayout parent, and the chat-heads view must
 * be a RecyclerView, since the MINIMISED state casts it in order to scroll back to the first item.
 */
package com.dorvania.app.views.searchwithicons;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorvania.yubl.R;

class LayoutHelper {

    private final int minSearchWidth;
    private final int minChatHeadsWidth;
    private final int displayWidth;
    private final View viewSearch;
    private final View viewChatHeads;

    /**
     * Null until the first setState call.
     */
    private SearchWithIcons.LayoutState state;

    public LayoutHelper(Context context, View viewSearch, View viewChatHeads) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Full screen width in pixels, not the parent's width, so the split assumes the two views
        // together span the whole display.
        displayWidth = displayMetrics.widthPixels;

        Resources resources = context.getResources();

        minSearchWidth = calculateMinimisedSearchWidth(resources);

        minChatHeadsWidth = calculateMinimisedChatHeadsWidth(resources);

        this.viewSearch = viewSearch;
        this.viewChatHeads = viewChatHeads;
    }

    public SearchWithIcons.LayoutState getState() {
        return state;
    }

    public void setState(SearchWithIcons.LayoutState state) {
        this.state = state;

        int searchWidth = getSearchWidth(state);
        // The two widths always add up to the display width; e.g. with a 1080 px display in
        // CHATHEADS and a 200 px minimised search, the chat heads get 880 px.
        int chatHeadsWidth = displayWidth - searchWidth;

        updateLayoutParams(viewSearch, searchWidth, 0.0f);
        // Weight 1 lets the chat heads take any space left over in the LinearLayout, while the
        // search view, with weight 0, keeps its exact width.
        updateLayoutParams(viewChatHeads, chatHeadsWidth, 1.0f);

        if (this.state == SearchWithIcons.LayoutState.MINIMISED) {
            ((RecyclerView) viewChatHeads).scrollToPosition(0);
        }
    }

    private int getSearchWidth(SearchWithIcons.LayoutState state) {
        // A state not listed below keeps the full display width for search. SEARCH leaves the chat
        // heads zero width.
        int width = displayWidth;
        switch (state) {
            case SEARCH:
                width = displayWidth;
                break;
            case CHATHEADS:
                width = minSearchWidth;
                break;
            case MINIMISED:
                // E.g. a 1080 px display with a 96 px chat heads minimum leaves 984 px for search.
                width = displayWidth - minChatHeadsWidth;
                break;
        }
        return width;
    }

    private int calculateMinimisedSearchWidth(Resources resources) {
        int paddingLeft = resources.getDimensionPixelSize(R.dimen.create_conversation_search_widget_padding_left);
        int paddingRight = resources.getDimensionPixelSize(R.dimen.create_conversation_search_widget_padding_right);
        int searchIconWidth = resources.getDimensionPixelSize(R.dimen.create_conversation_search_widget_search_width);
        // This is the width of the search widget when it is shrunk to its search icon plus its
        // horizontal padding.
        return paddingLeft + searchIconWidth + paddingRight;
    }

    private int calculateMinimisedChatHeadsWidth(Resources resources) {
        int chatHeadWidth = resources.getDimensionPixelSize(R.dimen.create_conversation_chat_head_width);
        int chatHeadMarginLeft = resources.getDimensionPixelSize(R.dimen.create_conversation_chat_head_margin_left);
        int chatHeadMarginRight = resources.getDimensionPixelSize(R.dimen.create_conversation_chat_head_margin_right);
        // Margins are folded into the head width, so the one-and-a-half figure below counts whole
        // slots; e.g. a 48 px head with 8 px margins on each side gives 64 px, and 64 + 32 = 96
        // px.
        chatHeadWidth += (chatHeadMarginLeft + chatHeadMarginRight);

        // room for one and a half chat heads
        int minChatHeadsWidth = chatHeadWidth + (chatHeadWidth / 2);
        return minChatHeadsWidth;
    }

    private void updateLayoutParams(View view, int width, float weight) {
        // New params are built on every call, with the height filling the parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        view.setLayoutParams(layoutParams);
    }
}
