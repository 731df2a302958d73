/*
 * Drives the in-app browser screen. When a view is taken, it shows the loading state, loads the
 * stored url under the stored title, logs the open to analytics, and then subscribes to
 * page-loaded events and connectivity changes. Dropping the view unsubscribes both streams. setUrl
 * and setTitle must be called before the view is taken, because initialiseUi reads both. A
 * page-error flag decides whether later load events are shown and whether regaining a connection
 * reloads everything or only refreshes.
 */
package com.dorvania.app.feature.iab.ui;

import android.support.annotation.NonNull;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.receivers.ConnectivityChangeReceiver;
import com.dorvania.app.rx.webview.WebPageLoaded;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Presenter for controlling the in app browser view
 */
public class InAppBrowserPresenter extends Presenter<InAppBrowserViewContract> {

  private static final String TAG = "InAppBrowserPresenter";

  @NonNull private final Connectivity connectivity;
  @NonNull private final Analytics analytics;

  /**
   * Set on a load error and cleared only by initialiseUi. While it is set, page-loaded events do
   * not replace the error screen.
   */
  private boolean displayingPageError = false;

  private String url;
  private String title;

  private Subscription webPageLoadedSubscription;
  private Subscription connectivityChangeSubscription;

  @Inject
  InAppBrowserPresenter(@NonNull Connectivity connectivity, @NonNull Analytics analytics) {
    this.connectivity = connectivity;
    this.analytics = analytics;
  }

  public void setUrl(@NonNull String url) {
    this.url = url;
  }

  public void setTitle(@NonNull String title) {
    this.title = title;
  }

  @Override
  protected void onTakeView() {
    initialiseUi();
    initialiseSubscriptions();
  }

  @Override
  protected void onDropView() {
    // Relies on onTakeView having run with a view, which is what stored both subscriptions.
    webPageLoadedSubscription.unsubscribe();
    connectivityChangeSubscription.unsubscribe();
    super.onDropView();
  }

  void pageLoadingFinished(@NonNull String pageTitle, @NonNull String pageUrl) {
    InAppBrowserViewContract view = getView();
    // A load event arriving after an error is ignored, so the connection error stays visible until
    // the UI is reinitialised.
    if (!displayingPageError && view != null) {
      view.displayLoadedPage();
      view.setTitle(pageTitle);
      view.setSubTitle(pageUrl);
    }
  }

  void pageLoadingError() {
    InAppBrowserViewContract view = getView();
    if (view != null) {
      view.displayConnectionError();
      // The flag is only set when a view exists to show the error.
      displayingPageError = true;
    }
  }

  void openExternally() {
    InAppBrowserViewContract view = getView();
    if (view != null) {
      // The same stored url is used for both the view action and the analytics event.
      view.openExternally(url);
      analytics.openWebLinkExternally(url);
    }
  }

  void copyUrlToClipboard() {
    InAppBrowserViewContract view = getView();
    if (view != null) {
      view.copyUrlToClipboard(url);
    }
  }

  void navigateBack() {
    InAppBrowserViewContract view = getView();
    if (view != null) {
      view.navigateBack();
    }
  }

  void refreshPage() {
    InAppBrowserViewContract view = getView();
    if (view != null) {
      view.refreshPage();
    }
  }

  private void initialiseUi() {
    InAppBrowserViewContract view = getView();
    if (view != null) {
      view.displayLoadingState();
      view.loadWebPage(title, url);
      view.setTitle(title);

      // Clearing the flag here lets the next page-loaded event update the title and subtitle
      // again.
      displayingPageError = false;

      analytics.openInAppBrowser(url);
    }
  }

  private void initialiseSubscriptions() {

    InAppBrowserViewContract view = getView();
    if (view != null) {

      Observable<WebPageLoaded> webPageLoadedObservable = view.webPageLoaded();
      webPageLoadedSubscription = webPageLoadedObservable.subscribe(new Subscriber<WebPageLoaded>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(WebPageLoaded webPageLoaded) {
          // Each load event is passed on with its page title and url, which become the toolbar
          // title and subtitle.
          pageLoadingFinished(webPageLoaded.getTitle(), webPageLoaded.getUrl());
        }
      });

      Subscriber<ConnectivityChangeReceiver.ConnectivityChange> connectivityChangeSubscriber =
          new Subscriber<ConnectivityChangeReceiver.ConnectivityChange>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ConnectivityChangeReceiver.ConnectivityChange connectivityChange) {
              connectionChanged(connectivityChange.isConnected());
            }
          };
      // Errors and completion on either stream are ignored, so only onNext values have any effect.
      connectivityChangeSubscription = connectivity.getConnectivityObservable().subscribe(connectivityChangeSubscriber);
    }
  }

  /**
   * The parameter carries the new connected state. Only a change to connected acts: after an error
   * it reruns initialiseUi to reload from scratch, otherwise it asks the view to refresh. A change
   * to disconnected does nothing.
   */
  private void connectionChanged(boolean connectionChanged) {
    if (connectivity != null) {
      if (connectionChanged) {
        if (displayingPageError) {
          initialiseUi();
        } else {
          refreshPage();
        }
      }
    }
  }


}
