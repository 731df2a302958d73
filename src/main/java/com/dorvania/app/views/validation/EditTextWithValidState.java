/*
 * An EditText that carries a valid flag for ViewWithValidState. The flag starts false and changes
 * only through setValid, which DelayedValidationController calls as it validates.
 */
package com.dorvania.app.views.validation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorvania.app.views.ViewWithValidState;

public class EditTextWithValidState extends EditText implements ViewWithValidState {
    private boolean valid;

    public EditTextWithValidState(Context context) {
        super(context);
    }

    public EditTextWithValidState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithValidState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
