/*
 * Each subscription installs a new RxWebViewClient, bound to that subscriber, as the WebView's
 * client, replacing any earlier one. Unsubscribing clears the stored client field on the main
 * thread.
 */
package com.dorvania.app.rx.webview;

import android.webkit.WebView;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class WebViewClientOnSubscribe implements Observable.OnSubscribe<WebPageLoaded> {
    private final WebView webview;
    private RxWebViewClient webViewClient;

    WebViewClientOnSubscribe(WebView webview) {
        this.webview = webview;
    }

    @Override
    public void call(final Subscriber<? super WebPageLoaded> subscriber) {
        webViewClient = new RxWebViewClient(subscriber);
        webview.setWebViewClient(webViewClient);

        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                webViewClient = null;
            }
        });
    }


}
