/*
 * Immutable value wrapping one non-null phone number, created through
 * ForgotPasswordBody.newInstance. Equality and hash depend on that string alone.
 */
package com.dorvania.app.feature.forgotpassword.model;

import android.support.annotation.NonNull;

final class AutoValue_ForgotPasswordBody extends ForgotPasswordBody {
  private final String phone_number;

  AutoValue_ForgotPasswordBody(
      String phone_number) {
    if (phone_number == null) {
      throw new NullPointerException("Null phone_number");
    }
    this.phone_number = phone_number;
  }

  @NonNull
  @Override
  protected String phone_number() {
    return phone_number;
  }

  @Override
  public String toString() {
    return "ForgotPasswordBody{"
        + "phone_number=" + phone_number
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ForgotPasswordBody) {
      ForgotPasswordBody that = (ForgotPasswordBody) o;
      return (this.phone_number.equals(that.phone_number()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: phone "1" hashes to 49, so h becomes 1 * 1000003 = 1000003, then 1000003 ^ 49 =
    // 1000050.
    int h = 1;
    h *= 1000003;
    h ^= phone_number.hashCode();
    return h;
  }

}
