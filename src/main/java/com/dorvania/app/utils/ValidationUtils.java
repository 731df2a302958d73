/*
 * Validates a mobile number with libphonenumber, parsing it against a region code. Returns false
 * when parsing fails or the parsed number is not valid for its region.
 */
package com.dorvania.app.utils;

import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Util class for validation
 */

public class ValidationUtils {

    private static final String TAG = "RegexUtils";

    private ValidationUtils()
    {

    }

    public static boolean isMobileNumberValid(final @NonNull String mobileNumber,
                                              final @NonNull String countryCode) {
        try {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // The region code, such as "GB", decides how a number without a leading plus is read.
            final Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(mobileNumber,
                    countryCode);

            // isValidNumber accepts any valid number type, including fixed lines, not only
            // mobiles.
            return phoneUtil.isValidNumber(number);
        } catch (final NumberParseException npe) {
            // TODO Log
        }
        return false;
    }

}
