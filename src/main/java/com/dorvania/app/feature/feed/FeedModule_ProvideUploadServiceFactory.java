/*
 * Exposes the module's upload service to Dagger: get() returns whatever the FeedModule was
 * constructed with and throws a NullPointerException with a message if that is null. No providers
 * are needed, since the value is fixed when the module is constructed.
 */
package com.dorvania.app.feature.feed;

import com.dorvania.app.toolbox.UploadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeedModule_ProvideUploadServiceFactory implements Factory<UploadService> {
  private final FeedModule module;

  public FeedModule_ProvideUploadServiceFactory(FeedModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UploadService get() {
    return Preconditions.checkNotNull(
        module.provideUploadService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UploadService> create(FeedModule module) {
    return new FeedModule_ProvideUploadServiceFactory(module);
  }
}
