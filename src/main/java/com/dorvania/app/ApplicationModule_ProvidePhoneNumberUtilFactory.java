/*
 * Provides PhoneNumberUtil through the static providePhoneNumberUtil, which needs no module
 * instance. A single enum constant therefore serves as the factory, and create() returns it; a
 * null result throws.
 */
package com.dorvania.app;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum ApplicationModule_ProvidePhoneNumberUtilFactory implements Factory<PhoneNumberUtil> {
  INSTANCE;

  @Override
  public PhoneNumberUtil get() {
    return Preconditions.checkNotNull(
        ApplicationModule.providePhoneNumberUtil(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhoneNumberUtil> create() {
    return INSTANCE;
  }
}
