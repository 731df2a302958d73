/*
 * Validates an EditTextWithValidState in two stages on every text change and every focus loss.
 * First a synchronous check runs; if it passes, a delayed check is posted 300 ms later, and any
 * pending one is cancelled. While the delayed check waits, a progress icon is shown. The validator
 * is given this controller as its callback, and onValid or onInvalid update the icon, error and
 * valid flag before forwarding to the outside callback. setValidationValidator must be called
 * before the first edit, because both stages call the validator.
 */
package com.dorvania.app.views.validation;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;

import com.dorvania.yubl.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DelayedValidationController implements DelayedValidationValidator.Callback {
    /**
     * Delay in milliseconds before the second stage; edits closer together than this keep
     * restarting it.
     */
    private static final int DELAY_VALIDATE = 300;

    private final EditTextWithValidState editText;
    /**
     * Text captured when the delayed check was scheduled, so that check validates exactly that
     * text.
     */
    private String textToValidate;
    private DelayedValidationValidator validator;
    private DelayedValidationValidator.Callback validatorCallback;

    private final Runnable delayedValidationTask = new Runnable() {
        @Override
        public void run() {
            DelayedValidationController.this.validator.validateDelayed(
                    DelayedValidationController.this, textToValidate);
        }
    };

    public DelayedValidationController(EditTextWithValidState editText) {
        this.editText = editText;
        addTextListener();
        setFocusListener();
    }

    /**
     * A null error clears the message and marks the field valid. Any other value shows the error
     * icon, started if it is Animatable, and marks the field invalid; an empty string shows the
     * icon with no message.
     */
    public void setError(String error) {
        if (error == null) {
            editText.setError(null);
            editText.setValid(true);
        } else {
            Drawable icon = ContextCompat.getDrawable(editText.getContext(), R.drawable.as_siup_ge_error);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (icon instanceof Animatable) {
                ((Animatable) icon).start();
            }

            if (error.length() == 0) {
                editText.setError(null, icon);
            } else {
                editText.setError(error, icon);
            }
            editText.setValid(false);
        }
    }

    public void setValidatorCallback(DelayedValidationValidator.Callback validatorCallback) {
        this.validatorCallback = validatorCallback;
    }

    /**
     * Requires setValidatorCallback to have been called, because the result is forwarded to it
     * directly.
     */
    @Override
    public void onValid() {
        setError(null);
        setValidDrawable();
        validatorCallback.onValid();
    }

    @Override
    public void onInvalid(String error) {
        // Removes the progress icon first; setError then puts the error icon in its place.
        resetDrawable();
        setError(error);
        validatorCallback.onInvalid(error);
    }

    public DelayedValidationController setValidationValidator(DelayedValidationValidator validator) {
        this.validator = validator;
        return this;
    }

    /**
     * A null pattern removes every filter, including any length limit; otherwise one filter
     * enforces both the pattern and maxChars.
     */
    public void setAcceptedRules(Pattern pattern, int maxChars, FilterListener filterListener) {
        if (pattern == null) {
            editText.setFilters(new InputFilter[]{});
        } else {
            InputFilter filter = new AcceptedCharsInputFilter(pattern, maxChars, filterListener);
            editText.setFilters(new InputFilter[]{filter});
        }
    }

    private void addTextListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });
    }

    private void setFocusListener() {
        // Wraps any listener already set so it still runs; a later setOnFocusChangeListener call
        // would replace this wrapper and end validation on focus loss.
        final View.OnFocusChangeListener listener = editText.getOnFocusChangeListener();
        View.OnFocusChangeListener newListener = (v, hasFocus) -> {
            if (listener != null) {
                listener.onFocusChange(v, hasFocus);
            }
            if (!hasFocus) {
                validate();
            }
        };
        editText.setOnFocusChangeListener(newListener);
    }

    private void setProgressDrawable() {
        Drawable icon = ContextCompat.getDrawable(editText.getContext(), R.drawable.progress_small);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        if (icon instanceof Animatable) {
            ((Animatable) icon).start();
        }
    }

    private void resetDrawable() {
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void setValidDrawable() {
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.as_siup_ge_checkmark, 0);
    }

    private void validate() {
        // The field stays invalid until the delayed check reports back.
        editText.setValid(false);
        String error = validate(this, editText.getText().toString());
        if (error == null) {
            resetDrawable();
            setProgressDrawable();
        }
    }

    private String validate(DelayedValidationValidator.Callback callback, String textToValidate) {
        // Cancelling the pending task means only the latest text is checked: typing 'a' then 'b'
        // within 300 ms drops the task for 'a' and schedules one for 'ab'.
        editText.removeCallbacks(delayedValidationTask);
        String error = validator.validate(this, textToValidate);
        if (error == null) {
            this.textToValidate = textToValidate;
            editText.postDelayed(delayedValidationTask, DELAY_VALIDATE);
        } else {
            // A failing first-stage check is reported at once, and no delayed check is scheduled.
            callback.onInvalid(error);
        }
        return error;
    }

    private class AcceptedCharsInputFilter extends LengthInputFilter {
        private final Pattern pattern;

        public AcceptedCharsInputFilter(Pattern pattern, int maxChars, FilterListener filterListener) {
            super(maxChars, filterListener);
            this.pattern = pattern;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted text must match the pattern or the insertion is dropped; accepted
            // text then goes through the length limit.
            Matcher m = pattern.matcher(source.toString());
            if (!m.matches()) {
                return "";
            }
            return super.filter(source, start, end, dest, dstart, dend);
        }
    }
}
