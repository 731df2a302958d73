/*
 * Hosts one InAppBrowserFragment in the content view and hands it the url and title from the
 * launch intent. It builds its component from the application's component, and the fragment later
 * finds that component through its activity.
 */
package com.dorvania.app.feature.iab.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorvania.app.BaseDaggerActivity;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.feature.iab.DaggerInAppBrowserComponent;
import com.dorvania.app.feature.iab.InAppBrowserComponent;

/**
 * Shows one web page in an InAppBrowserFragment. Without a title the toolbar stays empty until
 * the page reports its own.
 */
public class InAppBrowserActivity extends BaseDaggerActivity<InAppBrowserComponent> {

  private static final String EXTRA_URL = "url";
  private static final String EXTRA_TITLE = "title";

  @NonNull
  public static Intent getIntent(@NonNull Context context, @NonNull String url) {
    // Same as the three-argument form, with an empty string as the title.
    return getIntent(context, url, "");
  }

  @NonNull
  public static Intent getIntent(@NonNull Context context, @NonNull String url, @NonNull String title) {
    final Intent intent = new Intent(context, InAppBrowserActivity.class);
    intent.putExtra(EXTRA_URL, url);
    intent.putExtra(EXTRA_TITLE, title);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated activity gets its fragment back from the fragment manager.
    if (savedInstanceState == null) {
      // Both extras are read from the intent that getIntent(...) builds, under the same keys.
      final Intent intent = getIntent();
      getFragmentManager().beginTransaction()
          .add(android.R.id.content,
              InAppBrowserFragment.newInstance(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_TITLE)))
          .commit();
    }
  }

  @NonNull
  @Override
  protected InAppBrowserComponent createComponent() {
    // Casts the application to YublAndroidApp. The component it returns supplies the connectivity
    // and analytics that the browser presenter is built with.
    return DaggerInAppBrowserComponent.builder()
        .applicationComponent(((YublAndroidApp) getApplication()).getComponent())
        .build();
  }
}
