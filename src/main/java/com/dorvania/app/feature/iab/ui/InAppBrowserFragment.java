/*
 * Renders the in-app browser. onViewCreated binds the widgets, enables JavaScript and builds the
 * toolbar's menu popup, and every user action goes to the injected presenter. The presenter calls
 * back through InAppBrowserViewContract to load, reload, go back, copy or open the url, and to
 * switch between loading, loaded and connection-error states. It is injected and bound in
 * onActivityCreated and dropped in onDestroyView before the views are unbound.
 */
package com.dorvania.app.feature.iab.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.app.rx.webview.RxWebView;
import com.dorvania.app.rx.webview.WebPageLoaded;
import com.dorvania.app.utils.ClipboardUtils;
import com.dorvania.app.views.WebViewSwipeRefreshLayout;
import com.dorvania.yubl.R;

import javax.inject.Inject;

import rx.Observable;

/**
 * Shows a web page with a toolbar holding its title and url, pull to refresh, and a menu to go
 * back, refresh, copy the link or open it in another browser.
 */
public class InAppBrowserFragment extends Fragment implements InAppBrowserViewContract {

  /**
   * Argument keys for the url and title that newInstance stores and onActivityCreated passes to
   * the presenter.
   */
  private static final String ARG_URL = "url";
  private static final String ARG_TITLE = "title";

  @Inject InAppBrowserPresenter presenter;

  @BindView(R.id.pull_to_refresh_layout) WebViewSwipeRefreshLayout swipeToRefreshLayout;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.toolbar_title) TextView toolbarTitle;
  @BindView(R.id.toolbar_subtitle) TextView toolbarSubTitle;
  @BindView(R.id.iab_view) WebView webView;
  @BindView(R.id.iab_loading_progress) ProgressBar progressBar;
  @BindView(R.id.iab_no_data_connection) TextView noConnectionTextView;
  @BindView(R.id.toolbar_menu_anchor) View toolbarAnchor;

  /**
   * Set in onViewCreated; onDestroyView uses it to clear the bound fields.
   */
  private Unbinder unbinder;
  /**
   * Built in onViewCreated. The toolbar listener and each adapter action read this field only when
   * they run, so it is set before any click can reach them.
   */
  private ListPopupWindow menuPopup;

  @NonNull
  static InAppBrowserFragment newInstance(@NonNull String url, @NonNull String title) {
    final Bundle arguments = new Bundle();
    arguments.putString(ARG_URL, url);
    arguments.putString(ARG_TITLE, title);
    final InAppBrowserFragment fragment = new InAppBrowserFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_in_app_browser, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    unbinder = ButterKnife.bind(this, view);

    // Most pages need JavaScript to work.
    webView.getSettings().setJavaScriptEnabled(true);
    swipeToRefreshLayout.setOnRefreshListener(() -> presenter.refreshPage());

    toolbar.setNavigationIcon(R.drawable.ic_ge_back_accent);
    toolbar.setNavigationOnClickListener(v -> getActivity().finish());
    toolbar.inflateMenu(R.menu.in_app_browser);
    // Any toolbar menu item opens the popup, whichever item was clicked.
    toolbar.setOnMenuItemClickListener(item -> {
      menuPopup.show();
      return true;
    });

    InAppBrowserMenuAdapter menuAdapter = new InAppBrowserMenuAdapter(getActivity());
    // Each action closes the menu before it runs.
    menuAdapter.setOnMenuBackActions(
        ignore -> {
          menuPopup.dismiss();
          presenter.navigateBack();
        },
        ignore -> {
          menuPopup.dismiss();
          presenter.refreshPage();
        },
        ignore -> {
          menuPopup.dismiss();
          presenter.copyUrlToClipboard();
        },
        ignore -> {
          menuPopup.dismiss();
          presenter.openExternally();
        });
    menuPopup = new ListPopupWindow(getActivity());
    menuPopup.setAdapter(menuAdapter);
    menuPopup.setAnchorView(toolbarAnchor);
    menuPopup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.iab_menu_width));
    // Modal, so a touch outside the popup closes it instead of reaching the page.
    menuPopup.setModal(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Injected here rather than in onCreate: a restored fragment is created before the activity
    // has built its component.
    Injector injector = ComponentFinder.findActivityComponent(getActivity());
    // InAppBrowserComponent extends Injector, so the generic lookup returns the activity's
    // component typed as Injector.
    injector.inject(this);
    // The url and title are set before takeView, so they are in place when the view is bound.
    presenter.setUrl(getArguments().getString(ARG_URL));
    presenter.setTitle(getArguments().getString(ARG_TITLE));
    presenter.takeView(this);
  }

  @Override
  public void onDestroyView() {
    // The presenter is dropped first, so it stops calling the view before unbind sets the bound
    // fields to null.
    presenter.dropView();
    // Dismissed here so that a popup that is still showing does not outlive the view it is
    // anchored to.
    menuPopup.dismiss();
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void displayLoadedPage() {
    // Also stops the pull-to-refresh spinner, so a refresh ends with either the page or the error
    // text.
    progressBar.setVisibility(View.GONE);
    noConnectionTextView.setVisibility(View.GONE);
    swipeToRefreshLayout.setRefreshing(false);
  }

  @Override
  public void displayLoadingState() {
    // Leaves a running pull-to-refresh spinner as it is and only swaps the progress bar for the
    // error text.
    progressBar.setVisibility(View.VISIBLE);
    noConnectionTextView.setVisibility(View.GONE);
  }

  @Override
  public void displayConnectionError() {
    // Hides the progress bar and stops the spinner, so only the no-connection text remains.
    progressBar.setVisibility(View.GONE);
    noConnectionTextView.setVisibility(View.VISIBLE);
    swipeToRefreshLayout.setRefreshing(false);
  }

  @Override
  public void openExternally(@NonNull String url) {
    // Hands the url to whatever app handles ACTION_VIEW for it.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  @Override
  public void copyUrlToClipboard(@NonNull String url) {
    ClipboardUtils.copyToClipboard(getActivity(), url);
  }

  @Override
  public void loadWebPage(@NonNull String pageTitle, @NonNull String pageUrl) {
    webView.loadUrl(pageUrl);
  }

  @Override
  public void setTitle(@NonNull String title) {
    toolbarTitle.setText(title);
  }

  @Override
  public void setSubTitle(@NonNull String subTitle) {
    toolbarSubTitle.setText(subTitle);
  }

  @Override
  public void navigateBack() {
    // On the first page of the history nothing happens, and the activity stays open.
    if (webView.canGoBack()) {
      webView.goBack();
    }
  }

  @Override
  public void refreshPage() {
    // Reloads the current page, not the url first given, so pages reached by following links are
    // refreshed in place.
    webView.reload();
  }

  /**
   * A load error ends the WebView's stream, so it is reported to the presenter and the stream is
   * subscribed again; later loads, such as the reload after reconnecting, are still seen.
   */
  @Override
  public Observable<WebPageLoaded> webPageLoaded() {
    // doOnError runs before retry, so the presenter hears about each failure once before the
    // stream is subscribed again.
    return RxWebView.subscribe(webView)
        .doOnError(error -> presenter.pageLoadingError())
        .retry();
  }

  /**
   * The activity's component implements this interface; onActivityCreated finds it through
   * ComponentFinder.
   */
  public interface Injector {
    void inject(InAppBrowserFragment fragment);
  }
}
