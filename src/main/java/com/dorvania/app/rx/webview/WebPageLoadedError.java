package com.dorvania.app.rx.webview;

/**
 * A WebView load error, passed to onError. The message holds the WebView's error code,
 * description and failing url.
 */
public class WebPageLoadedError extends Exception {

    WebPageLoadedError(int errorCode, String description, String failingUrl) {
        super("Error " + errorCode + " loading " + failingUrl + ": " + description);
    }
}
