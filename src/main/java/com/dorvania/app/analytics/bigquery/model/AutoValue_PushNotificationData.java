/*
 * Immutable PushNotificationData value pairing a provider name with a token, both required,
 * created through PushNotificationData.newInstance, with value equality on both strings.
 */
package com.dorvania.app.analytics.bigquery.model;

import android.support.annotation.NonNull;

final class AutoValue_PushNotificationData extends PushNotificationData {

  private final String provider;
  private final String token;

  AutoValue_PushNotificationData(
      String provider,
      String token) {
    // Both values are checked for null in order, provider first, so a missing value fails at
    // construction and never later in equals or hashCode, which call methods on them.
    if (provider == null) {
      throw new NullPointerException("Null provider");
    }
    this.provider = provider;
    if (token == null) {
      throw new NullPointerException("Null token");
    }
    this.token = token;
  }

  @NonNull
  @Override
  String provider() {
    return provider;
  }

  @NonNull
  @Override
  String token() {
    return token;
  }

  @Override
  public String toString() {
    // The token is printed in full.
    return "PushNotificationData{"
        + "provider=" + provider + ", "
        + "token=" + token
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if ((o instanceof PushNotificationData) == false) {
      return false;
    }
    PushNotificationData that = (PushNotificationData) o;
    return this.provider.equals(that.provider())
         && this.token.equals(that.token());
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.provider.hashCode();
    h *= 1000003;
    h ^= this.token.hashCode();
    return h;
  }

}
