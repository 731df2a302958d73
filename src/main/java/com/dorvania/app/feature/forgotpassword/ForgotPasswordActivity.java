/*
 * Hosts the forgot-password flow in a single activity, whose screens are placed on a ViewStack
 * inside the content FrameLayout. The component built in createComponent hands the ViewStack, the
 * ForgotPasswordFlow callbacks and the country code stream to those screens. While the ViewStack
 * is moving between screens, touches and back presses are swallowed. Area code picking runs in a
 * separate activity, and its result is pushed into countryCodeBehaviorSubject.
 */
package com.dorvania.app.feature.forgotpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.jaltavex.defrag.TraversingState;
import com.jaltavex.defrag.ViewStack;
import com.jaltavex.defrag.ViewStackListener;
import com.dorvania.app.ActivityModule;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.common.ActivityRequestCodes;
import com.dorvania.app.dagger.DaggerActivity;
import com.dorvania.app.entry.AreaCodeActivity;
import com.dorvania.app.entry.signup.SignUpActivity;
import com.dorvania.app.model.CountryCode;
import com.dorvania.yubl.R;

import rx.subjects.BehaviorSubject;

public class ForgotPasswordActivity extends DaggerActivity<ForgotPasswordComponent> {

  private static final String EXTRA_BUNDLE_PHONE_NUMBER = "phone_number";
  private static final String EXTRA_BUNDLE_USERNAME = "username";

  private ViewStack viewStack;
  /**
   * BehaviorSubject keeps the latest country and replays it to each new subscriber, so a screen
   * that subscribes after the pick still receives it.
   */
  private final BehaviorSubject<CountryCode> countryCodeBehaviorSubject = BehaviorSubject.create();
  /**
   * Screens reach navigation only through this object. showSignUp and endFlow both finish this
   * activity, so it leaves the back stack.
   */
  private final ForgotPasswordFlow forgotPasswordFlow = new ForgotPasswordFlow() {

    @Override
    public void showPickAreaCode() {
      Intent intent = new Intent(ForgotPasswordActivity.this, AreaCodeActivity.class);
      // This request code must match the check in onActivityResult, or the picked country is
      // never delivered.
      startActivityForResult(intent, ActivityRequestCodes.ACTIVITY_REQUEST_COUNTRY_CODE);
    }

    @Override
    public void showSignUp() {
      Intent intent = new Intent(ForgotPasswordActivity.this, SignUpActivity.class);
      startActivity(intent);
      finish();
    }

    @Override
    public void endFlow() {
      finish();
    }
  };
  /**
   * Set only by the listener registered in onCreate; it is true whenever the ViewStack reports any
   * traversing state other than IDLE.
   */
  private boolean disableUI = false;

  @NonNull
  public static Intent createStartIntent(@NonNull Context context,
      @NonNull String userName, @NonNull String phoneNumber) {
    final Intent intent = new Intent(context, ForgotPasswordActivity.class);
    intent.putExtra(ForgotPasswordActivity.EXTRA_BUNDLE_USERNAME, userName);
    intent.putExtra(ForgotPasswordActivity.EXTRA_BUNDLE_PHONE_NUMBER, phoneNumber);
    return intent;
  }

  @Override
  public void onBackPressed() {
    // During a traversal, back is ignored entirely. Otherwise the ViewStack gets the first chance
    // to handle it, and the activity handles back only when the ViewStack returns false.
    if (!disableUI && !viewStack.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
    // Returning true without dispatching consumes every touch while a transition runs, so no view
    // receives it.
    return disableUI || super.dispatchTouchEvent(ev);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == ActivityRequestCodes.ACTIVITY_REQUEST_COUNTRY_CODE) {
      // A cancelled pick emits nothing, so subscribers keep the previous country, if any.
      if (resultCode == RESULT_OK) {
        CountryCode selectedCountry = data.getParcelableExtra("countryCode");
        countryCodeBehaviorSubject.onNext(selectedCountry);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    FrameLayout mainLayout = ButterKnife.findById(this, android.R.id.content);
    // viewStack must exist before createComponent runs, because that method passes it into
    // ForgotPasswordModule.
    viewStack = new ViewStack(mainLayout, savedInstanceState);
    viewStack.addTraversingListener(new ViewStackListener() {
      @Override
      public void onTraversing(TraversingState state) {
        disableUI = state != TraversingState.IDLE;
      }
    });
    super.onCreate(savedInstanceState);

    String phoneNumber = getIntent().getStringExtra(EXTRA_BUNDLE_PHONE_NUMBER);

    // Of the intent extras, the first screen is given only the phone number.
    viewStack.startWith(R.layout.forgot_password, phoneNumber);
  }

  @Override
  protected void onStop() {
    super.onStop();
    viewStack.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The ViewStack writes into the same bundle that onCreate later passes to its constructor.
    viewStack.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    viewStack.onStart();
  }

  @NonNull
  @Override
  protected ForgotPasswordComponent createComponent() {
    return DaggerForgotPasswordComponent.builder()
        .applicationComponent(((YublAndroidApp) getApplication()).getComponent())
        .activityModule(new ActivityModule(this, lifecycle(), permissions()))
        .forgotPasswordModule(new ForgotPasswordModule(viewStack, forgotPasswordFlow, countryCodeBehaviorSubject.asObservable()))
        .build();
  }
}
