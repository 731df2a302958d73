/*
 * Two-stage validator contract: validate returns an error or null at once, and validateDelayed is
 * the second stage, handed a Callback.
 */
package com.dorvania.app.views.validation;

public interface DelayedValidationValidator {
    String validate(Callback callback, String textToValidate);

    void validateDelayed(Callback callback, String textToValidate);

    interface Callback {

        void onValid();

        void onInvalid(String message);
    }
}
