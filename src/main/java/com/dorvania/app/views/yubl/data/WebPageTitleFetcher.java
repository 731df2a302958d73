/*
 * Passes a WebPageLoaded for a URL to the callback, taken from the cache when a title is stored.
 * Otherwise a new WebView loads the page, and each emitted event's title is cached before it
 * reaches the callback.
 */
package com.dorvania.app.views.yubl.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.dorvania.app.rx.webview.RxWebView;
import com.dorvania.app.rx.webview.WebPageLoaded;

import rx.functions.Action1;

class WebPageTitleFetcher {

  private final WebPageTitleCache webPageTitleCache;

  public WebPageTitleFetcher(@NonNull WebPageTitleCache webPageTitleCache) {
    this.webPageTitleCache = webPageTitleCache;
  }

  public void fetch(@NonNull Context context, @NonNull String url, @NonNull Action1<WebPageLoaded> webPageLoadedSubscriber) {
    String cachedWebPageTitle = webPageTitleCache.getTitle(url);
    if (cachedWebPageTitle != null) {
      // A cache hit calls the subscriber at once on the calling thread and creates no WebView.
      webPageLoadedSubscriber.call(new WebPageLoaded(url, cachedWebPageTitle));
    } else {
      WebView webView = new WebView(context);
      // The subscription is set up before loadUrl starts the load, and doOnNext stores the title
      // before the subscriber runs.
      RxWebView.subscribe(webView)
        .doOnNext(webPageLoaded -> webPageTitleCache.add(url, webPageLoaded.getTitle()))
        .subscribe(webPageLoadedSubscriber);
      webView.loadUrl(url);
    }
  }
}
