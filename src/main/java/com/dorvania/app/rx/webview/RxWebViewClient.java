/*
 * Forwards WebView load callbacks to a weakly held Rx subscriber. A finished page becomes onNext
 * with its URL and title, and a load error becomes onError with the code, description and failing
 * URL.
 */
package com.dorvania.app.rx.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import rx.Subscriber;

class RxWebViewClient extends WebViewClient {
    private final WeakReference<Subscriber> weakReference;

    RxWebViewClient(Subscriber client) {
        weakReference = new WeakReference<>(client);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Subscriber<WebPageLoaded> subscriber = weakReference.get();
        // Delivery is skipped once the subscriber has been collected or has unsubscribed, so
        // events that arrive after disposal are dropped.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onError(new WebPageLoadedError(errorCode, description, failingUrl));
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        Subscriber<WebPageLoaded> subscriber = weakReference.get();
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(new WebPageLoaded(url, view.getTitle()));
        }
    }

}
