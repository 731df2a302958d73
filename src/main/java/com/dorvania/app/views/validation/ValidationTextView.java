/*
 * An EditText that runs an optional TextValidation after every change, shows a checkmark or error
 * icon for non-empty text, and notifies a TextChangeListener. Input can be limited by an
 * accepted-characters pattern, a maximum length and a lowercase-only switch, which updateFilters
 * combines into one filter. That filter reads pattern, lowercaseOnly and lengthFilter at the
 * moment it runs, so setLowercaseOnly takes effect without rebuilding it.
 */
package com.dorvania.app.views.validation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorvania.app.views.ViewWithValidState;
import com.dorvania.yubl.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationTextView extends EditText implements ViewWithValidState {
    /**
     * Passing this value to setMaxLength removes the length limit.
     */
    public static final int NO_MAX_LENGTH = 0;

    private Pattern pattern;
    private boolean lowercaseOnly;
    private InputFilter lengthFilter = null;
    private TextValidation validation;
    private TextChangeListener listener;
    /**
     * False until validate first runs.
     */
    private boolean isValid;

    public interface TextChangeListener {
        void textChanged(ViewWithValidState view);
    }

    public interface TextValidation {
        boolean isValid(CharSequence text);
    }

    public ValidationTextView(Context context) {
        super(context);
        init();
    }

    public ValidationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValidationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Validates at once so that isValid and the icon match the current text.
     */
    public ValidationTextView setTextValidation(TextValidation validation) {
        this.validation = validation;
        validate();
        return this;
    }

    public ValidationTextView setListener(TextChangeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * Without a validation the text counts as valid and the icon is left alone. Empty text clears
     * the icon, but isValid still takes the validation's answer.
     */
    public void validate() {
        if (validation == null) {
            isValid = true;
        } else {
            isValid = validation.isValid(getText());
            if (TextUtils.isEmpty(getText())) {
                updateIndicatorState(null);
            } else {
                updateIndicatorState(isValid);
            }
        }
    }

    public void setLowercaseOnly(boolean lowercaseOnly) {
        this.lowercaseOnly = lowercaseOnly;
    }

    public void setAcceptedChars(Pattern pattern) {
        this.pattern = pattern;
        updateFilters();
    }

    public void setMaxLength(int maxLength, FilterListener filterListener) {
        if (maxLength == NO_MAX_LENGTH) {
            lengthFilter = null;
        } else {
            lengthFilter = new LengthInputFilter(maxLength, filterListener);
        }
        updateFilters();
    }

    /**
     * Removes every compound drawable, including the validity icon, until the next validate.
     */
    public void clearError() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void init() {
        // Every constructor installs the watcher, so each text change runs validate.
        addTextChangedListener(new TextValidator());
    }

    /**
     * Without a pattern, only the length filter is installed, if there is one; with a pattern, one
     * combined filter replaces all others.
     */
    private void updateFilters() {
        if (pattern == null) {
            if (lengthFilter == null) {
                setFilters(new InputFilter[]{});
            } else {
                setFilters(new InputFilter[]{lengthFilter});
            }
        } else {
            InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
                // In lowercase mode the pattern sees the lowercased source, so 'ABC' passes a
                // lowercase-only pattern; a failed match drops the whole insertion.
                Matcher m = pattern.matcher(lowercaseOnly
                        ? source.toString().toLowerCase()
                        : source);

                if (!m.matches()) {
                    return "";
                }

                if (lowercaseOnly) {
                    // At the first uppercase char, the whole range is lowercased once, its spans
                    // are copied across, and the result is returned in place of the source.
                    for (int i = start; i < end; i++) {
                        if (Character.isUpperCase(source.charAt(i))) {
                            char[] v = new char[end - start];
                            TextUtils.getChars(source, start, end, v, 0);
                            String s = new String(v).toLowerCase();

                            CharSequence lowered;
                            if (source instanceof Spanned) {
                                SpannableString sp = new SpannableString(s);
                                TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                                lowered = sp;
                            } else {
                                lowered = s;
                            }

                            // The length filter may trim or drop the lowercased text; otherwise
                            // the lowercased text replaces the source.
                            if (lengthFilter != null) {
                                // The length check runs on the lowered copy, from 0 to its length,
                                // because that copy replaces the source.
                                CharSequence filterRet = lengthFilter.filter(lowered, 0, lowered.length(), dest, dstart, dend);
                                if (filterRet != null) {
                                    return filterRet;
                                }
                            }
                            return lowered;
                        }
                    }
                }

                // Null tells the EditText to keep the source unchanged.
                if (lengthFilter == null) {
                    return null;
                } else {
                    CharSequence filterRet = lengthFilter.filter(source, start, end, dest, dstart, dend);
                    if (filterRet != null) {
                        return filterRet;
                    }
                }
                return null;
            };
            setFilters(new InputFilter[]{inputFilter});
        }
    }

    /**
     * Null removes the icon; true shows the checkmark and false shows the error icon.
     */
    private void updateIndicatorState(Boolean isValid) {
        Drawable drawable = null;
        if (isValid != null) {
            if (isValid) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.as_siup_ge_checkmark);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.as_siup_ge_error);
            }
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private final class TextValidator implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validates before notifying, so the listener sees the updated isValid.
            validate();

            if (listener != null) {
                listener.textChanged(ValidationTextView.this);
            }
        }
    }
}
