/*
 * Base edit field with a transparent background that forwards afterTextChanged to subclasses only
 * while change tracking is on. trackTextChanges and ignoreTextChanges add and remove a single
 * shared watcher, and a flag makes repeated calls to either harmless.
 */
package com.dorvania.framework.views.yubl.components;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public abstract class YublEditText extends EditText {

    /**
     * One instance is reused so that removeTextChangedListener detaches exactly the watcher that
     * was added.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            YublEditText.this.afterTextChanged(s);
        }
    };

    /**
     * Starts false, so subclasses get no afterTextChanged calls until trackTextChanges runs.
     */
    private boolean trackingChanges = false;

    // ---------------------------------------------------------------------------------------------

    public YublEditText(Context context) {
        this(context, null);
    }

    public YublEditText(Context context, AttributeSet attrs) {
        // Uses the platform edit-text style as the default, so the field keeps the standard
        // edit-text attributes.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public YublEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(Color.TRANSPARENT);
    }

    // ---------------------------------------------------------------------------------------------

    public void ignoreTextChanges() {
        // The flag stops a second removal here and, in trackTextChanges, a second add, which would
        // otherwise fire the hook twice for each edit.
        if (trackingChanges) {
            removeTextChangedListener(textWatcher);
            trackingChanges = false;
        }
    }

    public void trackTextChanges() {
        if (!trackingChanges) {
            addTextChangedListener(textWatcher);
            trackingChanges = true;
        }
    }

    // ---------------------------------------------------------------------------------------------

    protected abstract void afterTextChanged(Editable s);
}
