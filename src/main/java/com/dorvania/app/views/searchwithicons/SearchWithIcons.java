/*
 * Combines a search widget and a horizontal row of icons into one layout whose arrangement
 * LayoutHelper drives through LayoutState values. The view is the listener for the search widget,
 * the icon adapter and the selection model. It reacts to each event by changing state or the soft
 * keyboard, then forwards the event to an optional outer listener. State changes made through
 * setState are posted, so they land after the current call returns; init applies the first state,
 * SEARCH, directly.
 */
package com.dorvania.app.views.searchwithicons;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.yubl.R;

import java.util.List;

public class SearchWithIcons extends LinearLayout implements SearchWithIconsListener {

    private static final String TAG = SearchWithIcons.class.getSimpleName();

    public enum LayoutState {
        SEARCH,
        CHATHEADS,
        MINIMISED,
        TRANSITION
    }

    private RecyclerView chatHeadsRecyclerView;
    private IconAdapter iconsAdapter;
    private SearchWidget searchWidget;
    private SelectionModel selectionModel;
    private SearchWithIconsListener searchListener;
    private LayoutHelper layoutHelper;


    public SearchWithIcons(Context context) {
        this(context, null);
    }

    public SearchWithIcons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchWithIcons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setSearchListener(SearchWithIconsListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Returns LayoutHelper's current state, so a value passed to setState appears here only after
     * the posted change has run; setState(CHATHEADS) followed by getState() in the same tick still
     * returns the old state.
     */
    public LayoutState getState() {
        return layoutHelper.getState();
    }

    public void setState(final LayoutState state) {
        // The state change is applied on the next tick
        post(() -> layoutHelper.setState(state));
    }

    public CharSequence getSearchText() {
        return searchWidget.getSearchText();
    }

    public void setSearchText(CharSequence text) {
        searchWidget.setSearchText(text);
    }

    public void finishEditing() {
        searchWidget.finishEditing(getContext());
    }

    /**
     * Moves the listener from any previous model to the new one so only the current model calls
     * back into this view; the new model must not be null, since setListener is called on it.
     */
    public void setSelectionModel(SelectionModel selectionModel) {
        if (this.selectionModel != null) {
            this.selectionModel.setListener(null);
        }
        this.selectionModel = selectionModel;
        this.iconsAdapter.setSelectionModel(selectionModel);
        selectionModel.setListener(this);
    }

    private void setIconsAdapter(RecyclerView.Adapter adapter) {
        this.chatHeadsRecyclerView.setAdapter(adapter);
    }

    public void setIcons(List<IconAdapter.Icon> result) {
        this.iconsAdapter.setItems(result);
    }

    @Override
    public void onSearch(CharSequence searchTerm) {
        if (searchListener != null) {
            searchListener.onSearch(searchTerm);
        }
    }

    @Override
    public void onSearchButtonClicked() {
        if (searchListener != null) {
            searchListener.onSearchButtonClicked();
        }
        // Focusing the edit text triggers the focus listener set in init, which shows the soft
        // keyboard.
        searchWidget.getEditText().requestFocus();
    }

    @Override
    public void onCancelSearch() {
        final Activity activity = (Activity) getContext();
        InputUtils.hideSoftKeyboard(activity);
        if (searchListener != null) {
            searchListener.onCancelSearch();
        }
        // The keyboard is hidden before the outer listener is told, then the icon row is
        // requested.
        setState(LayoutState.CHATHEADS);
    }

    @Override
    public void onIconClick(String userID) {
        final Activity activity = (Activity) getContext();
        if (activity != null) {
            // A click while minimised brings the icon row back and closes the keyboard; in other
            // states the click is only forwarded.
            if (getState() == LayoutState.MINIMISED) {
                setState(LayoutState.CHATHEADS);
                InputUtils.hideSoftKeyboard(activity);
            }
            if (searchListener != null) {
                searchListener.onIconClick(userID);
            }
        }
    }

    @Override
    public void onItemSelection(String itemID, int adapterPosition, boolean isSelected,
            int selectedItemsCount) {
        final Activity activity = (Activity) getContext();
        if (activity != null) {
            // Any remaining selection keeps the icon row; when the count reaches zero, for example
            // after deselecting the only selected item, the layout returns to SEARCH.
            if (selectedItemsCount > 0) {
                setState(LayoutState.CHATHEADS);
            } else {
                setState(LayoutState.SEARCH);
            }
            InputUtils.hideSoftKeyboard(activity);
            // A selection is announced as an insertion at adapterPosition and a deselection as a
            // removal, so the adapter updates only that icon.
            if (isSelected) {
                iconsAdapter.notifyItemInserted(adapterPosition);
            } else {
                iconsAdapter.notifyItemRemoved(adapterPosition);
            }
            if (searchListener != null) {
                searchListener.onItemSelection(itemID, adapterPosition, isSelected,
                        selectedItemsCount);
            }
        }
    }

    private void init(Context context) {
        final View view = inflate(context, R.layout.view_search_with_icons, this);

        chatHeadsRecyclerView = (RecyclerView) view.findViewById(R.id.chatheads_recycler_view);
        iconsAdapter = new IconAdapter(context, this);
        setIconsAdapter(iconsAdapter);
        // Hook up the search widget so that it receives callbacks
        searchWidget = (SearchWidget) view.findViewById(R.id.search_widget);
        // Shows the soft keyboard when the search field gains focus and hides it when focus
        // leaves.
        searchWidget.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            final Activity activity = (Activity) getContext();
            if (activity != null) {
                if (hasFocus) {
                    InputUtils.showSoftKeyboard(activity, searchWidget.getEditText());
                } else {
                    InputUtils.hideSoftKeyboard(activity);
                }
            }
        });

        searchWidget.setListener(this);

        // Set the layout manager for the chatheads (icons) recycler view
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setStackFromEnd(true);
        chatHeadsRecyclerView.setLayoutManager(layoutManager);

        // LayoutHelper needs both child views, so it is built only after they are found.
        layoutHelper = new LayoutHelper(getContext(), searchWidget, chatHeadsRecyclerView);
        layoutHelper.setState(LayoutState.SEARCH);
    }

}
