/*
 * Supplies an UploadService to Dagger by calling the module's provideUploadService on each get()
 * request.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.toolbox.UploadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PostModule_ProvideUploadServiceFactory implements Factory<UploadService> {
  private final PostModule module;

  public PostModule_ProvideUploadServiceFactory(PostModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UploadService get() {
    // A null from the module fails here with a NullPointerException carrying this message, not
    // later in the class that receives it.
    return Preconditions.checkNotNull(
        module.provideUploadService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UploadService> create(PostModule module) {
    return new PostModule_ProvideUploadServiceFactory(module);
  }
}
