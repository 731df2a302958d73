/*
 * Supplies the rows of the in-app browser menu: row 0 is a header holding back and refresh
 * buttons, and rows 1 and 2 are text rows for copy link and open externally. The row position
 * picks the view type, and the view type picks which layout is inflated or reused and which click
 * action is subscribed. Callers must set the four actions through setOnMenuBackActions before rows
 * are built, because getView hands those fields to RxView click observables.
 */
package com.dorvania.app.feature.iab.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.dorvania.yubl.R;

import rx.Observable;
import rx.functions.Action1;

class InAppBrowserMenuAdapter extends ArrayAdapter<String> {

  private static final int MENU_ITEM_TYPE_ACTIONS = 0;
  private static final int MENU_ITEM_TYPE_STANDARD = 1;
  private static final int TOTAL_MENU_ITEM_TYPES = 2;

  private Action1<Void> onMenuBackAction;
  private Action1<Void> onMenuRefreshAction;
  private Action1<Void> onMenuCopyLinkAction;
  private Action1<Void> onMenuOpenExternallyAction;

  InAppBrowserMenuAdapter(@NonNull Context context) {
    // The resource id is -1 because getView inflates its own layouts. The empty first string
    // stands for the header row, which shows no text, so the menu labels sit at indexes 1 and 2.
    super(context, -1,
        new String[] { "", context.getString(R.string.copy_link), context.getString(R.string.open_externally) });
  }

  /**
   * Stores the callbacks that getView later subscribes to row clicks. Rows built before this call
   * would subscribe whatever the fields hold at that moment.
   */
  public void setOnMenuBackActions(@NonNull Action1<Void> onMenuBackAction, @NonNull Action1<Void> onMenuRefreshAction,
      @NonNull Action1<Void> onMenuCopyLinkAction, @NonNull Action1<Void> onMenuOpenExternallyAction) {
    this.onMenuBackAction = onMenuBackAction;
    this.onMenuRefreshAction = onMenuRefreshAction;
    this.onMenuCopyLinkAction = onMenuCopyLinkAction;
    this.onMenuOpenExternallyAction = onMenuOpenExternallyAction;
  }

  /**
   * Two view types keep recycling apart: a header layout is only handed back for row 0 and a text
   * layout only for rows 1 and 2, so the casts in the create methods match what was inflated.
   */
  @Override
  public int getViewTypeCount() {
    return TOTAL_MENU_ITEM_TYPES;
  }

  @Override
  public int getItemViewType(int position) {
    // For example, position 0 gives 0 (header), and positions 1 and 2 give 1 (standard).
    return position == 0 ? MENU_ITEM_TYPE_ACTIONS : MENU_ITEM_TYPE_STANDARD;
  }

  @NonNull
  @Override
  public View getView(int position, @NonNull View convertView, @NonNull ViewGroup parent) {
    int itemViewType = getItemViewType(position);
    return itemViewType == MENU_ITEM_TYPE_ACTIONS ?
        getMenuItemView(convertView, parent) :
        getSingleItemView(convertView, parent, position);
  }

  @NonNull
  private View getMenuItemView(@NonNull View convertView, @NonNull ViewGroup parent) {
    LinearLayout menuLayout = createMenuItemLayout(convertView, parent);
    View back = menuLayout.findViewById(R.id.menu_back);
    Observable<Void> backObservable = RxView.clicks(back);
    // A new click subscription is made every time the header is bound, including when a recycled
    // view is reused.
    backObservable.subscribe(onMenuBackAction);

    View refresh = menuLayout.findViewById(R.id.menu_refresh);
    Observable<Void> refreshObservable = RxView.clicks(refresh);
    refreshObservable.subscribe(onMenuRefreshAction);

    return menuLayout;
  }

  @NonNull
  private LinearLayout createMenuItemLayout(@NonNull View convertView, @NonNull ViewGroup parent) {
    LinearLayout menuLayout;
    // With no recycled view, the header layout is inflated against the parent for its layout
    // params but not attached, since the list attaches it itself.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_header, parent, false);
      menuLayout = (LinearLayout) convertView;
    } else {
      menuLayout = (LinearLayout) convertView;
    }

    return menuLayout;
  }

  @NonNull
  private View getSingleItemView(@NonNull View convertView, @NonNull ViewGroup parent, int position) {
    TextView textView = createSingleItemView(convertView, parent);

    textView.setText(getItem(position));

    Observable<Void> itemObserver = RxView.clicks(textView);

    // The position maps to the constructor's array order: 1 is copy link and 2 is open externally.
    // Any other position gets text but no click action.
    if( position == 1 ) {
      itemObserver.subscribe(onMenuCopyLinkAction);
    } else if( position == 2 ) {
      itemObserver.subscribe(onMenuOpenExternallyAction);
    }

    return textView;
  }


  @NonNull
  private TextView createSingleItemView(@NonNull View convertView, @NonNull ViewGroup parent) {
    TextView textView;
    // Same inflate-or-reuse rule as the header, here for the single text row layout.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item, parent, false);
      textView = (TextView) convertView;
    } else {
      textView = (TextView) convertView;
    }

    return textView;
  }
}
