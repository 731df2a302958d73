/*
 * Exposes the ViewStack held by a ForgotPasswordModule as a Dagger Factory. get returns that
 * stored instance every time and fails with a NullPointerException if the module holds null.
 */
package com.dorvania.app.feature.forgotpassword;

import com.jaltavex.defrag.ViewStack;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ForgotPasswordModule_ProvideViewStackFactory implements Factory<ViewStack> {
  private final ForgotPasswordModule module;

  public ForgotPasswordModule_ProvideViewStackFactory(ForgotPasswordModule module) {  
    // Enforced only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override 
  public ViewStack get() {  
    return Preconditions.checkNotNull(
        module.provideViewStack(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ViewStack> create(ForgotPasswordModule module) {  
    return new ForgotPasswordModule_ProvideViewStackFactory(module);
  }
}
