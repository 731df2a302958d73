/*
 * OkHttp interceptor whose access token can be read, replaced, or cleared with null.
 */
package com.dorvania.app.network;

import android.support.annotation.Nullable;

import okhttp3.Interceptor;

public interface AccessTokenInterceptor extends Interceptor {
  @Nullable
  String getAccessToken();

  void setAccessToken(@Nullable String accessToken);
}
