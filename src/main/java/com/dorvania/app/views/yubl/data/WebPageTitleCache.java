package com.dorvania.app.views.yubl.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory map from URL to page title with no eviction, so it grows for as long as its owner
 * lives. Lookups match only on the exact URL string.
 */
class WebPageTitleCache {

  private final Map<String, String> titleCache = new HashMap<>();

  /**
   * Returns title associated with the passed URL, if it was added to cache before.
   *
   * @param url Web page URL for which to retrieve title.
   *
   * @return Web page title if URL is cached, otherwise null.
   */
  @Nullable
  public String getTitle(@NonNull String url) {
    return titleCache.get(url);
  }

  /**
   * Adds web location and its page title to the cache.
   *
   * @param url   Web page URL that is to be cached.
   * @param title Web page title.
   */
  public void add(@NonNull String url, @NonNull String title) {
    // Adding the same URL again replaces the earlier title.
    titleCache.put(url, title);
  }

}
