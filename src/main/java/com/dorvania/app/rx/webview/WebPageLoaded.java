package com.dorvania.app.rx.webview;

/**
 * A page that finished loading: its url and the title the WebView reported for it.
 */
public class WebPageLoaded {
    private final String url;
    private final String title;

    public WebPageLoaded(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
