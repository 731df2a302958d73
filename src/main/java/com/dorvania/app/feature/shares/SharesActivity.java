/*
 * Shows who shared a given yubl. Callers open it through createIntent, which stores the yubl id
 * and a total count as extras. createComponent reads those extras back. It builds a
 * SharesNavigation that either finishes the activity or opens a profile, and assembles a
 * DaggerSharesComponent from the application's component, an ActivityModule and a SharesModule.
 * The extras keys in createIntent and createComponent must match.
 */
package com.dorvania.app.feature.shares;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.BaseDaggerActivity;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.feature.shares.ui.SharesNavigation;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.yubl.R;

public class SharesActivity extends BaseDaggerActivity<SharesComponent> {

  private static final String EXTRA_YUBL_ID = "yublId";
  private static final String EXTRA_TOTAL = "total";

  @NonNull
  public static Intent createIntent(@NonNull Context context, @NonNull String yublId, int total) {
    final Intent intent = new Intent(context, SharesActivity.class);
    intent.putExtra(EXTRA_YUBL_ID, yublId);
    intent.putExtra(EXTRA_TOTAL, total);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.shares);
  }

  @NonNull
  @Override
  protected SharesComponent createComponent() {
    final Intent intent = getIntent();
    final String yublId = intent.getStringExtra(EXTRA_YUBL_ID);
    // If the extra is absent, the total defaults to 0.
    final int total = intent.getIntExtra(EXTRA_TOTAL, 0);

    // This one object serves as both SharesNavigation and RelationsNavigation inside the
    // component, so relations-side navigation also lands here.
    final SharesNavigation navigation = new SharesNavigation() {
      @Override
      public void endNavigation() {
        finish();
      }

      @Override
      public void goToProfilePage(@NonNull final String userId) {
        // SharesActivity.this is needed because a bare this inside the anonymous class refers to
        // the navigation object.
        final Intent intent = ProfileActivity.createIntent(SharesActivity.this, userId);
        startActivity(intent);
      }
    };

    return DaggerSharesComponent.builder()
        .applicationComponent(((YublAndroidApp)getApplication()).getComponent())
        .activityModule(new ActivityModule(this, lifecycle(), permissions()))
        .sharesModule(new SharesModule(yublId, total, navigation))
        .build();
  }
}
