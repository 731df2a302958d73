/*
 * Immutable value holding a phone number, a new password and a verification code. The constructor
 * is private, so instances come only from the nested Builder. build() gathers every unset property
 * into one IllegalStateException, and the constructor then rejects nulls again. equals and
 * hashCode use all three strings, so two bodies with the same values are interchangeable.
 */
package com.dorvania.app.feature.forgotpassword.model;

import android.support.annotation.NonNull;

final class AutoValue_ChangePasswordBody extends ChangePasswordBody {
  private final String phone_number;

  private final String password;

  private final String code;

  private AutoValue_ChangePasswordBody(
      String phone_number,
      String password,
      String code) {
    if (phone_number == null) {
      throw new NullPointerException("Null phone_number");
    }
    this.phone_number = phone_number;
    if (password == null) {
      throw new NullPointerException("Null password");
    }
    this.password = password;
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
  }

  @NonNull
  @Override
  public String phone_number() {
    return phone_number;
  }

  @NonNull
  @Override
  public String password() {
    return password;
  }

  @NonNull
  @Override
  public String code() {
    return code;
  }

  @Override
  public String toString() {
    return "ChangePasswordBody{"
        + "phone_number=" + phone_number + ", "
        + "password=" + password + ", "
        + "code=" + code
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ChangePasswordBody and reads the other side through its accessors rather than
    // its fields.
    if (o instanceof ChangePasswordBody) {
      ChangePasswordBody that = (ChangePasswordBody) o;
      return (this.phone_number.equals(that.phone_number()))
           && (this.password.equals(that.password()))
           && (this.code.equals(that.code()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-xor mixing over the three fields in a fixed order, so the order of the fields
    // affects the result.
    int h = 1;
    h *= 1000003;
    h ^= phone_number.hashCode();
    h *= 1000003;
    h ^= password.hashCode();
    h *= 1000003;
    h ^= code.hashCode();
    return h;
  }

  static final class Builder extends ChangePasswordBody.Builder {
    private String phone_number;
    private String password;
    private String code;
    Builder() {
    }
    /**
     * Copies an existing body so that an altered copy can be built; the copy is not checked until
     * build().
     */
    Builder(ChangePasswordBody source) {
      this.phone_number = source.phone_number();
      this.password = source.password();
      this.code = source.code();
    }
    @Override
    public ChangePasswordBody.Builder phone_number(String phone_number) {
      this.phone_number = phone_number;
      return this;
    }
    @Override
    public ChangePasswordBody.Builder password(String password) {
      this.password = password;
      return this;
    }
    @Override
    public ChangePasswordBody.Builder code(String code) {
      this.code = code;
      return this;
    }
    @Override
    public ChangePasswordBody build() {
      // Each null field appends its name. For example, with only password set the message is
      // "Missing required properties: phone_number code".
      String missing = "";
      if (phone_number == null) {
        missing += " phone_number";
      }
      if (password == null) {
        missing += " password";
      }
      if (code == null) {
        missing += " code";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ChangePasswordBody(
          this.phone_number,
          this.password,
          this.code);
    }
  }

}
