/*
 * Exposes a static entry point that turns a WebView's page-load callbacks into an Observable of
 * WebPageLoaded events.
 */
package com.dorvania.app.rx.webview;

import android.support.annotation.NonNull;
import android.webkit.WebView;

import rx.Observable;

public class RxWebView {

    private RxWebView() {
        // No instances.
    }

    public static Observable<WebPageLoaded> subscribe(@NonNull WebView webView) {
        return Observable.create(new WebViewClientOnSubscribe(webView));
    }
}
