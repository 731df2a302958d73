/*
 * A compound view that inflates view_phone_number and pairs a country code label with a
 * digits-only ValidationTextView, checking the number against the selected country.
 * selectedCountry starts as the default from CountryCodes and is changed through
 * setSelectedCountry, while clicks on the label are only reported through OnAreaCodeClickListener.
 * The field's validation and the change watcher both call isMobileNumberValid, which passes the
 * text and the country's getIso3166_1_alpha_2 value to ValidationUtils. The remaining public
 * methods pass through to the inner field.
 */
package com.dorvania.app.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.app.model.CountryCode;
import com.dorvania.app.toolbox.CountryCodes;
import com.dorvania.app.utils.ValidationUtils;
import com.dorvania.app.views.validation.ValidationTextView;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.yubl.R;

import java.util.regex.Pattern;

public class PhoneNumberView
        extends LinearLayout
{
    // CONST
    // ----------------------------------------------
    private static final String TAG             = "PhoneNumberView";
    /**
     * Accepts only digits, including the empty string; the field receives it as its
     * accepted-characters pattern.
     */
    private static final String ACCEPTED_CHARS  = "^[0-9]*$";
    /**
     * Extra top margin for the label in dp, converted to pixels in init.
     */
    private static final int    TOP_MARGIN      = 14;

    // INSTANCE VARIABLES
    // ----------------------------------------------
    private ValidationTextView  phoneNumber;
    private TextView            countryCode;
    /**
     * Country whose code the label shows and whose region drives validation; init sets it to the
     * default.
     */
    private CountryCode         selectedCountry;
    private OnAreaCodeClickListener areaCodeClickListener;
    private OnPhoneChangedListener  phoneChangedListener;

    // CONSTRUCTOR
    // ----------------------------------------------
    public PhoneNumberView(Context context)
    {
        super(context);
        init();
    }

    public PhoneNumberView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PhoneNumberView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    // PUBLIC METHODS
    // ----------------------------------------------
    public void setAreaCodeClickListener(OnAreaCodeClickListener listener)
    {
        areaCodeClickListener = listener;
    }

    public void setOnPhoneChangeListener(OnPhoneChangedListener listener)
    {
        phoneChangedListener = listener;
    }

    public ValidationTextView setTextValidation(ValidationTextView.TextValidation validation)
    {
        return phoneNumber.setTextValidation(validation);
    }

    public String getPhoneNumber()
    {
        return phoneNumber.getText().toString();
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber.setText(phoneNumber);
    }

    public CountryCode getSelectedCountry()
    {
        return selectedCountry;
    }

    public void setSelectedCountry(@NonNull CountryCode selectedCountry)
    {
        this.selectedCountry = selectedCountry;
        // Only the label and the stored country change; the current number is not checked again
        // here.
        countryCode.setText(selectedCountry.getCountryCode());
    }

    public void setError(String error)
    {
        phoneNumber.setError(error);
    }

    public boolean isValid()
    {
        return phoneNumber.isValid();
    }

    public void validate()
    {
        phoneNumber.validate();
    }

    public void clearError()
    {
        phoneNumber.clearError();
    }

    // PRIVATE METHODS
    // ----------------------------------------------
    private void init()
    {
        // Inflating with this view as root adds the layout's children to this LinearLayout, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.view_phone_number, this);

        phoneNumber     = (ValidationTextView) findViewById(R.id.text_view_phone_number);
        countryCode     = (TextView)findViewById(R.id.area_code);

        countryCode.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is optional; a click with none set does nothing.
                if (areaCodeClickListener != null)
                {
                    areaCodeClickListener.onAreaCodeClicked();
                }
            }
        });

        // Set before the watcher and the validation are installed, because both read
        // selectedCountry.
        selectedCountry = CountryCodes.getDefaultCountryCode();
        countryCode.setText(selectedCountry.getCountryCode());

        TextWatcher watcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
                // Not implemented
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Not implemented
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // After every edit the listener receives only a validity flag, computed from the
                // field's text after the change.
                if (phoneChangedListener != null)
                {
                    String phoneTxt = phoneNumber.getText().toString();
                    phoneChangedListener.onPhoneNumberChanged(isMobileNumberValid(phoneTxt));
                }
            }
        };

        phoneNumber.addTextChangedListener(watcher);
        phoneNumber.setAcceptedChars(Pattern.compile(ACCEPTED_CHARS));
        phoneNumber.setTextValidation(new ValidationTextView.TextValidation()
        {
            @Override
            public boolean isValid(CharSequence sequence)
            {
                return isMobileNumberValid(String.valueOf(sequence));
            }
        });

        // The label's top margin becomes the field's top margin plus 14 dp in pixels, so the label
        // sits below the field's own offset.
        LinearLayout.LayoutParams phoneNumberParams = (LinearLayout.LayoutParams)phoneNumber.getLayoutParams();
        int topMargin = phoneNumberParams.topMargin;
        ViewGroup.LayoutParams params = countryCode.getLayoutParams();
        // Only margin-aware params carry a topMargin; otherwise the label keeps its layout.
        if(params instanceof ViewGroup.MarginLayoutParams)
        {
            ((MarginLayoutParams)params).topMargin = topMargin + YublUtils.dpToPx(getContext(), TOP_MARGIN);
            countryCode.setLayoutParams(params);
        }

    }

    private boolean isMobileNumberValid(String phoneNumber) {
        // Validation uses the getIso3166_1_alpha_2 value, not the getCountryCode text shown in the
        // label.
        final String countryCode = selectedCountry.getIso3166_1_alpha_2();
        return ValidationUtils.isMobileNumberValid(phoneNumber, countryCode);
    }

    // INTERFACE
    // ----------------------------------------------
    public interface OnAreaCodeClickListener
    {
        void onAreaCodeClicked();
    }

    public interface OnPhoneChangedListener
    {
        /**
         * isValid is the result of isMobileNumberValid for the field's text after each edit.
         */
        void onPhoneNumberChanged(boolean isValid);
    }
}
