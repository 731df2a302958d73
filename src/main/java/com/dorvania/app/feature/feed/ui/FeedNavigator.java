/*
 * Navigation actions a feed screen can request, each user id or Yubl argument marked non-null.
 */
package com.dorvania.app.feature.feed.ui;

import android.support.annotation.NonNull;

import com.dorvania.app.views.yubl.model.Yubl;

public interface FeedNavigator {

  void showProfile(@NonNull String userId);

  void showShares(@NonNull Yubl yubl);

  void findPeople();

  void shareYubl(@NonNull Yubl yubl);
}
