package com.dorvania.app.feature.iab.ui;

import android.support.annotation.NonNull;

import com.dorvania.app.rx.webview.WebPageLoaded;

import rx.Observable;

/**
 * Contract defining capabilities for a view allowing interaction with an in app browser view
 */
interface InAppBrowserViewContract {

  void displayLoadedPage();

  void displayLoadingState();

  void displayConnectionError();

  void openExternally(@NonNull String url);

  void copyUrlToClipboard(@NonNull String url);

  /**
   * The presenter also passes this title to setTitle for the toolbar.
   */
  void loadWebPage(@NonNull String pageTitle, @NonNull String pageUrl);

  void setTitle(@NonNull String title);

  void setSubTitle(@NonNull String subTitle);

  void navigateBack();

  void refreshPage();

  /**
   * Emits when a page finishes loading. Its title and url fill the toolbar unless an error is
   * shown.
   */
  Observable<WebPageLoaded> webPageLoaded();
}
