/*
 * Runs the account sign-up form: first name, optional last name, optional date of birth, username
 * and password. Each field is checked as it changes, and the continue button is enabled only while
 * every required field passes. The username is first checked locally for length, digits and dots,
 * then checked with the server through Model.account(). On continue, availability is confirmed
 * again unless the username matches the cached verifiedUsername. The result then shows a toast,
 * shows the reserved-name dialog, or opens the SMS step with the form data. The chosen birth date
 * is kept as a Date in the date view's tag, not parsed from its text.
 */
package com.dorvania.app.entry.signup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.BuildFlavour;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.entry.common.UsernamePattern;
import com.dorvania.app.feature.iab.ui.InAppBrowserActivity;
import com.dorvania.app.toolbox.DateUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.app.views.ViewWithValidState;
import com.dorvania.app.views.validation.DelayedValidationController;
import com.dorvania.app.views.validation.DelayedValidationValidator;
import com.dorvania.app.views.validation.EditTextWithValidState;
import com.dorvania.app.views.validation.FilterListener;
import com.dorvania.app.views.validation.ValidationTextView;
import com.dorvania.app.views.validation.ValidationTextView.TextValidation;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.framework.utils.YublTextUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.UsernameAvailableResult;
import com.dorvania.yubl.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.annotation.RegEx;

/**
 * Acts as the TextChangeListener for every ValidationTextView in the form, so each edit ends in
 * textChanged, which recomputes whether the continue button is enabled.
 */
public class SignUpActivity extends BaseActivity implements ValidationTextView.TextChangeListener
{
  private static final int FIRST_NAME_MAX_LENGTH = 32;
  private static final int LAST_NAME_MAX_LENGTH = 32;
  private static final int USERNAME_MAX_LENGTH = 32;
  private static final int PASSWORD_MAX_LENGTH = 32;
  /**
   * The length-exceeded toast always quotes this value, whichever field hit its limit.
   */
  private static final int DEFAULT_MAX_LENGTH = 32;
  /**
   * With no stored date, the picker opens on today's day and month this many years back, for
   * example 18 years before the current date.
   */
  private static final int DEFAULT_AGE = 18;
  /**
   * Bundle key used to keep verifiedUsername across activity recreation.
   */
  private static final String VERIFIED_USERNAME = "verified_username";
  /**
   * Matches names made only of digits: "12345" is rejected, while "user1" passes.
   */
  @RegEx
  private static final String USERNAME_NUMBERS_ONLY = "^\\d+$";
  //utils
  private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();
  //Views
  private ValidationTextView firstNameTextView;
  private ValidationTextView lastNameTextView;
  private ValidationTextView dateOfBirthTextView;
  private TextView dateOfBirthInfoTextView;
  private EditTextWithValidState usernameEditText;
  private ValidationTextView passwordTextView;
  private ImageView passwordShowButton;
  private Button nextButton;
  private DelayedValidationController usernameController;
  /**
   * Set only when the form hands off to the SMS step. Later, an identical username skips both the
   * delayed server check and the availability call in clickNext. It stays null until then.
   */
  private String verifiedUsername;
  /**
   * Receives the outcome of the username controller's delayed check. It sets or clears the inline
   * error, mirrors it in the accessibility description, and calls textChanged so the button state
   * follows.
   */
  private DelayedValidationValidator.Callback usernameListener = new DelayedValidationValidator.Callback()
  {
    @Override
    public void onValid()
    {
      usernameController.setError(null);
      usernameEditText.setContentDescription(getString(R.string.signup_username_valid));
      textChanged(usernameEditText);
    }

    @Override
    public void onInvalid(String errorMessage)
    {
      usernameController.setError(errorMessage);
      usernameEditText.setContentDescription(errorMessage);
      textChanged(usernameEditText);
    }
  };
  private FilterListener filterListener = new FilterListener()
  {
    @Override
    public void onLengthExceeded()
    {
      String message = getString(R.string.signup_length_limit, DEFAULT_MAX_LENGTH);
      ToastManager.raiseToast(message);
    }
  };
  /**
   * Handles the availability call made by clickNext. That call disabled the button, so both
   * onUpdate and onError enable it again. The default branch covers AVAILABLE and any other value,
   * and proceeds to the SMS step.
   */
  private Subscriber<UsernameAvailableResult> usernameAvailableSubscriber = new BaseSubscriber<UsernameAvailableResult>()
  {
    @Override
    public void onUpdate(Uri uri, UsernameAvailableResult usernameAvailableResult)
    {
      nextButton.setEnabled(true);
      switch(usernameAvailableResult.getAvailability())
      {
        case UNAVAILABLE:
          ToastManager.raiseToast(R.string.username_already_taken);
          break;
        case RESERVED:
          showReservedUsersDialog();
          break;
        default:
          launchSMSSignUpActivity();
          break;
      }
    }

    @Override
    public void onError(Uri uri, Throwable throwable)
    {
      ToastManager.raiseToast(R.string.network_error);
      nextButton.setEnabled(true);
    }

    @Override
    public void onComplete()
    {
      // Detaches this single shared subscriber after each response, so a later clickNext can
      // subscribe it again.
      Model.unsubscribe(this);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_signup);

    // Restores the cached username so a recreated screen still skips the server check for a name
    // already accepted.
    if (savedInstanceState != null)
    {
      verifiedUsername = savedInstanceState.getString(VERIFIED_USERNAME);
    }

    // Set up inputs
    firstNameTextView = (ValidationTextView) findViewById(R.id.txt_first_name);
    firstNameTextView.setMaxLength(32, filterListener);

    lastNameTextView = (ValidationTextView) findViewById(R.id.txt_last_name);
    lastNameTextView.setMaxLength(32, filterListener);

    dateOfBirthTextView = (ValidationTextView) findViewById(R.id.txt_date_of_birth);
    dateOfBirthInfoTextView = (TextView) findViewById(R.id.txt_date_of_birth_info);

    // One callbacks object serves as focus listener, date-set listener and cancel/dismiss listener
    // for the birth-date picker.
    DateOfBirthCallbacks datePickerCallback = new DateOfBirthCallbacks();
    dateOfBirthTextView.setOnFocusChangeListener(datePickerCallback);

    usernameEditText = (EditTextWithValidState) findViewById(R.id.txt_username);
    usernameEditText.setContentDescription(getString(R.string.signup_username));
    usernameController = new DelayedValidationController(usernameEditText);
    // Only the pattern and length limit are set here; the validator and its callback are attached
    // later in setValidations.
    usernameController.setAcceptedRules(new UsernamePattern().get(), USERNAME_MAX_LENGTH, filterListener);

    passwordTextView = (ValidationTextView) findViewById(R.id.txt_password);
    passwordTextView.setMaxLength(PASSWORD_MAX_LENGTH, filterListener);

    View dateOfBirthClearButton = findViewById(R.id.btn_clear_dob);
    dateOfBirthClearButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Clearing the tag makes the date validator see no date, which counts as valid because the
        // field is optional.
        dateOfBirthTextView.setTag(null);
        dateOfBirthTextView.setText("");
      }
    });

    passwordShowButton = (ImageView) findViewById(R.id.btn_show_password);
    passwordShowButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        togglePassword();
      }
    });

    nextButton = (Button) findViewById(R.id.btn_continue);
    nextButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        clickNext();
      }
    });

    // Set up actionBar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    // Runs after every input view and the username controller are assigned above, since it
    // attaches validators and listeners to them.
    setValidations();

    setSupportActionBar(toolbar);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(getString(R.string.create_account));
    }

    // The server address is the prefix for both the terms and privacy URLs opened in the in-app
    // browser.
    final BuildFlavour buildFlavour = YublAndroidApp.getApp().getBuildFlavour();
    final String serverAddress = buildFlavour.getServer(this).getServerAddress();

    TextView termsTextView = (TextView)findViewById(R.id.text_terms);
    YublTextUtils.linkify(termsTextView, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        launchWebViewActivity(getString(R.string.terms_of_service), serverAddress + getString(R.string.terms_of_service_endpoint));
      }
    });

    TextView privacyTextView = (TextView)findViewById(R.id.text_privacy);
    YublTextUtils.linkify(privacyTextView, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        launchWebViewActivity(getString(R.string.privacy_policy), serverAddress + getString(R.string.privacy_policy_endpoint));
      }
    });
  }

  @Override
  public void onPause()
  {
    super.onPause();
    InputUtils.hideSoftKeyboard(SignUpActivity.this);
  }

  @Override
  public void textChanged(ViewWithValidState view)
  {
    // The date view is invalid only when a date is set and under the age limit, so this alert
    // appears on each such change.
    if(view == dateOfBirthTextView && !view.isValid())
    {
      String ageLimit = getString(R.string.signup_age_limit);
      AlertDialog.Builder alert = new AlertDialog.Builder(SignUpActivity.this);
      alert.setPositiveButton(getString(R.string.signup_dialog_ok), null);
      alert.setMessage(ageLimit);
      alert.show();
    }

    nextButton.setEnabled(isFormValid());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // Saved even when null; a null value restores as null and keeps the cache empty.
    outState.putString(VERIFIED_USERNAME, verifiedUsername);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Recomputes the button state on every return to the screen. This also re-enables it after
    // clickNext disabled it and the SMS step was opened directly.
    nextButton.setEnabled(isFormValid());
    analytics.createAccountScreenDisplayed();
  }

  @Override
  protected void onStop()
  {
    // Drops any pending availability response, so a reply arriving while the screen is stopped
    // does not toast, show a dialog or open the next screen.
    Model.unsubscribe(usernameAvailableSubscriber);
    super.onStop();
  }

  /**
   * Wires each field to its rule. The last name always passes, and the username goes through the
   * delayed controller rather than a plain TextValidation.
   */
  private void setValidations()
  {
    TextValidation notEmpty = getNotEmptyValidation();
    TextValidation optional = getNoValidation();

    firstNameTextView
      .setTextValidation(notEmpty)
      .setListener(this);
    lastNameTextView
      .setTextValidation(optional)
      .setListener(this);
    usernameController
      .setValidationValidator(getUsernameValidation())
      .setValidatorCallback(usernameListener);
    passwordTextView
      .setTextValidation(getPasswordValidation())
      .setListener(this);
    // Lets the keyboard's Done action submit the form. The action is consumed only when the form
    // is valid; otherwise it returns false so the default handling runs.
    passwordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        boolean isFormValid = isFormValid();
        nextButton.setEnabled(isFormValid);
        if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled())
        {
          if (isFormValid)
          {
            clickNext();
          }
          return true;
        }
        else
        {
          return false;
        }
      }
    });

    dateOfBirthTextView
      .setTextValidation(getDateOfBirthValidation())
      .setListener(this);
  }

  private TextValidation getNotEmptyValidation()
  {
    return new TextValidation()
    {
      @Override
      public boolean isValid(CharSequence text)
      {
        // Whitespace-only input counts as empty, so "   " fails.
        return text.toString().trim().length() != 0;
      }
    };
  }

  private TextValidation getNoValidation()
  {
    return new TextValidation()
    {
      @Override
      public boolean isValid(CharSequence text)
      {
        return true;
      }
    };
  }

  /**
   * Two stages. validate runs locally and returns an error string, or null when the name passes.
   * validateDelayed asks the server and reports through the callback. For example, "abc" fails on
   * length (3 < 5), "12345" fails as digits only, and ".user" or "us..er" fail on dot placement.
   */
  private DelayedValidationValidator getUsernameValidation()
  {
    return new DelayedValidationValidator()
    {
      @Override
      public String validate(Callback callback, String text)
      {
        int minLength = 5;
        String username = text.trim();
        if (username.length() < minLength)
        {
          return getString(R.string.signup_error_username_too_short, minLength);
        }
        else if (username.matches(USERNAME_NUMBERS_ONLY))
        {
          return getString(R.string.signup_error_username_numbers_only);
        }
        else if (username.charAt(username.length() - 1) == '.' || username.charAt(0) == '.' || username.contains(".."))
        {
          return getString(R.string.signup_error_username_invalid_characters);
        }
        return null; //username is valid
      }

      @Override
      public void validateDelayed(final Callback callback, String text)
      {
        // A name already accepted earlier is reported valid at once, without a network call.
        if (verifiedUsername != null && verifiedUsername.equals(text))
        {
          callback.onValid();
        }
        else
        {
          Model.account().getUsernameAvailability(text, new CallbackSubscriber<UsernameAvailableResult>()
          {
            @Override
            public void onUpdate(Uri uri, UsernameAvailableResult usernameAvailableResult)
            {
              switch (usernameAvailableResult.getAvailability())
              {
                case AVAILABLE:
                // Reserved names pass here so the form can proceed; the reserved-name dialog
                // appears only when continue gets a RESERVED result.
                case RESERVED:
                  callback.onValid();
                  break;
                case UNAVAILABLE:
                  callback.onInvalid(getString(R.string.username_already_taken));
                  break;
                // Any other availability calls neither callback, so the field keeps its previous
                // state.
                default:
                  break;
              }
            }

            @Override
            public void onError(Uri uri, Throwable throwable)
            {
              super.onError(uri, throwable);
              // A network failure marks the username invalid, which keeps the continue button
              // disabled until a later check succeeds.
              callback.onInvalid(getString(R.string.network_error));
            }
          });
        }
      }
    };
  }

  private TextValidation getPasswordValidation()
  {
    return new TextValidation()
    {
      @Override
      public boolean isValid(CharSequence text)
      {
        String password = text.toString();
        int minLength = 6;
        // Length is counted after trimming, so "  abc  " fails (3 < 6) while "abcdef" passes.
        return (password.trim().length() >= minLength);
      }
    };
  }

  private TextValidation getDateOfBirthValidation()
  {
    return new TextValidation()
    {
      @Override
      public boolean isValid(CharSequence text)
      {
        boolean isValid = true;
        // Reads the Date from the tag set by onDateSet; the displayed text is never parsed.
        Date date = (Date) dateOfBirthTextView.getTag();
        if (date != null)
        {
          // Passes when DateUtils reports at least 13 years between the birth date and now.
          isValid = DateUtils.getYearsDifference(date, new Date()) >= 13;

          // Validation also updates the helper text and its colour, so every check refreshes that
          // label as a side effect.
          dateOfBirthInfoTextView.setText(isValid ? R.string.signup_date_of_birth_awesome : R.string.signup_optional);
          dateOfBirthInfoTextView.setTextColor(ContextCompat.getColor(SignUpActivity.this, isValid ? R.color.text_primary : R.color.text_hint));
        }
        // With no date chosen, the field is valid because the birth date is optional.
        return isValid;
      }
    };
  }

  private boolean isFormValid()
  {
    // The last name is left out because its rule always passes.
    return firstNameTextView.isValid() && dateOfBirthTextView.isValid() && usernameEditText.isValid() && passwordTextView.isValid();
  }

  private void togglePassword()
  {
    Drawable passwordShowDrawable;
    // Only the exact hidden-password type counts as hidden; any other input type, including the
    // visible variant, switches back to hidden.
    if (passwordTextView.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT))
    {
      passwordShowDrawable = ContextCompat.getDrawable(this, R.drawable.as_siup_ge_visible);
      passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
    else
    {
      passwordShowDrawable = ContextCompat.getDrawable(this, R.drawable.as_siup_ge_hidden);
      passwordTextView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }
    passwordShowButton.setImageDrawable(passwordShowDrawable);
    passwordTextView.setSelection(passwordTextView.getText().length()); //prevent cursor from going to 0
  }

  private void launchSMSSignUpActivity()
  {
    // The chained assignment caches the name as verified, so returning and continuing with the
    // same name skips the server.
    String username = verifiedUsername = getTextViewValue(usernameEditText);
    String password = getTextViewValue(passwordTextView);
    String firstname = getTextViewValue(firstNameTextView);
    String lastname = getTextViewValue(lastNameTextView);
    Date dateOfBirth = (Date) dateOfBirthTextView.getTag();

    Intent next = new Intent(SignUpActivity.this, SignUpSMSRequestActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("user_data_username", username);
    bundle.putString("user_data_password", password);
    // A zero value is written when no birth date was picked.
    bundle.putLong("user_data_date_of_birth", dateOfBirth != null ? dateOfBirth.getTime() : 0);
    bundle.putString("user_data_first_name", firstname);
    bundle.putString("user_data_last_name", lastname);
    next.putExtra("user_data", bundle);
    startActivity(next);
  }

  /**
   * The negative button opens the reserved-name URL in the in-app browser. The positive button
   * only closes the dialog, and the dialog can also be cancelled.
   */
  private void showReservedUsersDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
    builder.setTitle(getString(R.string.signup_reserved_username_dialog_title))
      .setMessage(getString(R.string.signup_reserved_username_dialog_message))
      .setCancelable(true)
      .setNegativeButton(getString(R.string.signup_reserved_username_dialog_positive), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
          Intent intent = InAppBrowserActivity.getIntent(SignUpActivity.this, getString(R.string.signup_reserved_username_dialog_its_me_url));
          startActivity(intent);
        }
      })
      .setPositiveButton(getString(R.string.signup_reserved_username_dialog_negative), null)
      .show();
  }

  /**
   * Disables the button first to block repeat taps while a request is pending. The availability
   * subscriber re-enables it, and on the cached path onResume does so on return.
   */
  private void clickNext()
  {
    nextButton.setEnabled(false);
    String enteredUserName = getTextViewValue(usernameEditText);
    if (verifiedUsername != null && verifiedUsername.equals(enteredUserName))
    {
      launchSMSSignUpActivity();
    }
    else
    {
      Model.account().getUsernameAvailability(getTextViewValue(usernameEditText), usernameAvailableSubscriber);
    }
  }

  private String getTextViewValue(TextView editText)
  {
    // Values are trimmed, so surrounding spaces never reach the next screen or the verified-name
    // comparison.
    return editText.getText().toString().trim();
  }

  private void launchWebViewActivity(String linkTitle, String linkUrl)
  {
    Intent webViewIntent = InAppBrowserActivity.getIntent(this, linkUrl, linkTitle);
    startActivity(webViewIntent);
  }

  /**
   * Turns focus on the read-only date field into a picker dialog. After the dialog ends, it moves
   * focus onward so the field can be focused again later to reopen the picker.
   */
  private class DateOfBirthCallbacks implements DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
  {
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
      if (hasFocus)
      {
        Calendar cal = Calendar.getInstance();

        Date date = (Date) dateOfBirthTextView.getTag();
        if (date != null)
        {
          // A previously picked date becomes the picker's starting point.
          cal.setTime(date);
        }
        else
        {
          Calendar defaultTime = Calendar.getInstance();
          defaultTime.set(Calendar.YEAR, defaultTime.get(Calendar.YEAR) - DEFAULT_AGE);
          cal.setTime(defaultTime.getTime());
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);      //January months are indexed as 0
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(SignUpActivity.this, this, year, month, day);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.show();
        // Hides the keyboard 100 ms after the dialog shows, giving the focus change time to raise
        // it first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            InputUtils.hideSoftKeyboard(SignUpActivity.this);
          }
        }, 100);

      }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
      // Reads the system date-format setting. When it is empty, Android's medium date format is
      // used; otherwise the JVM's default date instance is used.
      String s = android.provider.Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
      boolean isSystem24Hour = TextUtils.isEmpty(s);
      DateFormat dateFormat = isSystem24Hour
        ? android.text.format.DateFormat.getMediumDateFormat(SignUpActivity.this)
        : SimpleDateFormat.getDateInstance();

      // Month is zero-based as the picker supplies it, and the calendar's time fields are left at
      // midnight in the default time zone.
      GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
      Date date = calendar.getTime();
      // The tag is set before the text, so any validation triggered by the text change already
      // sees the new date.
      dateOfBirthTextView.setTag(date);

      String newDate = dateFormat.format(date);
      String existingText = dateOfBirthTextView.getText().toString();

      // Identical text is not set again.
      if (!newDate.equals(existingText))
      {
        dateOfBirthTextView.setText(newDate);
      }
      // Moving focus to the next view means the date field loses focus, so focusing it again later
      // reopens the picker.
      dateOfBirthTextView.focusSearch(View.FOCUS_DOWN).requestFocus();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
      // Cancelling also moves focus on, keeping the field unfocused so a later tap can reopen the
      // picker.
      dateOfBirthTextView.focusSearch(View.FOCUS_DOWN).requestFocus();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
      dateOfBirthTextView.focusSearch(View.FOCUS_DOWN).requestFocus();
    }
  }

  /**
   * Makes the given text inside the view clickable through YublTextUtils.clickify. It installs
   * LinkMovementMethod when another method or none is set, because clickable spans receive taps
   * only with that movement method.
   */
  private static void clickify(TextView view, final String clickableText, final YublTextUtils.OnClickListener listener)
  {
    CharSequence text = YublTextUtils.clickify(view.getText(), clickableText, listener, null);

    view.setText(text);
    final MovementMethod m = view.getMovementMethod();
    if ((m == null) || !(m instanceof LinkMovementMethod))
    {
      view.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
}
