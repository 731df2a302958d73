/*
 * What PostPresenter needs from the post view: back and delete event streams and an id setter.
 */
package com.dorvania.app.feature.post.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Observable;

interface PostViewContract {
  @NonNull Observable<?> onBackClicked();

  @NonNull Observable<?> onDeleted();

  void setYublId(@Nullable String yublId);
}
