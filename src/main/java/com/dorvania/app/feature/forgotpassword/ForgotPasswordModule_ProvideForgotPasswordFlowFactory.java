/*
 * Exposes the flow held by a ForgotPasswordModule as a Dagger Factory. Each get returns the
 * module's stored flow and throws a NullPointerException if that flow is null.
 */
package com.dorvania.app.feature.forgotpassword;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ForgotPasswordModule_ProvideForgotPasswordFlowFactory implements Factory<ForgotPasswordFlow> {
  private final ForgotPasswordModule module;

  public ForgotPasswordModule_ProvideForgotPasswordFlowFactory(ForgotPasswordModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override 
  public ForgotPasswordFlow get() {  
    return Preconditions.checkNotNull(
        module.provideForgotPasswordFlow(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The component builds this factory through create, which only calls the constructor.
   */
  public static Factory<ForgotPasswordFlow> create(ForgotPasswordModule module) {  
    return new ForgotPasswordModule_ProvideForgotPasswordFlowFactory(module);
  }
}
