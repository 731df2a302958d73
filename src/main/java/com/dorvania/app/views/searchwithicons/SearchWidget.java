/*
 * Inflates a search bar with a text field, a search button and a cancel button, and forwards their
 * events to a single listener. Each text change is passed on as onSearch with the full current
 * text, the search button gives onSearchButtonClicked, and cancel empties the field before calling
 * onCancelSearch. The listener is held only through a WeakReference, so the caller must keep its
 * own strong reference or events stop arriving. Until setListener is called, every event is
 * dropped.
 */
package com.dorvania.app.views.searchwithicons;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvania.framework.utils.InputUtils;
import com.dorvania.yubl.R;

import java.lang.ref.WeakReference;

public class SearchWidget extends FrameLayout {

    private WeakReference<Listener> listenerWeakReference;
    private EditText editText;

    public interface Listener {
        void onSearch(CharSequence text);
        void onCancelSearch();
        void onSearchButtonClicked();
    }

    public SearchWidget(Context context) {
        super(context);
        // All three constructors run init, so the widget works whether it is built in code or
        // inflated from XML.
        init(context);
    }

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The keyboard is hidden only when the given context is an Activity; a context that merely
     * wraps one skips that step, but focus is still cleared.
     */
    public void finishEditing(@NonNull Context context) {
        editText.clearFocus();
        if (context instanceof Activity) {
            InputUtils.hideSoftKeyboard((Activity) context);
        }
    }

    public void setListener(Listener listener) {
        // Each call replaces the previous listener, so only one receives events.
        listenerWeakReference = new WeakReference<>(listener);
    }

    public CharSequence getSearchText() {
        return editText.getText();
    }

    public void setSearchText(CharSequence text) {
        // Setting text here also fires onSearch through the text watcher, which reacts to every
        // change, not only to typing.
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    private void init(Context context) {
        // Passing true attaches the layout straight to this FrameLayout, so the returned view is
        // this widget itself.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_search, this, true);
        View buttonSearch = view.findViewById(R.id.button_search);
        View buttonCancelSearch = view.findViewById(R.id.button_cancel_search);
        editText = (EditText) view.findViewById(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The referent can be collected at any time, so each callback checks both the
                // reference and its target.
                if (listenerWeakReference != null) {
                    Listener listener = listenerWeakReference.get();
                    if (listener != null) {
                        listener.onSearch(s);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action ends editing, yet returning true marks every editor action
                // as handled, so other actions get no default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    finishEditing(getContext());
                }
                return true;
            }
        });
        buttonSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerWeakReference != null) {
                    Listener listener = listenerWeakReference.get();
                    if (listener != null) {
                        listener.onSearchButtonClicked();
                    }
                }
            }
        });

        buttonCancelSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSearch();
            }
        });
    }

    private void cancelSearch() {
        // Clearing the text first triggers the watcher, so the listener receives onSearch with
        // empty text and then onCancelSearch, in that order.
        editText.setText(null);
        if (listenerWeakReference != null) {
            Listener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onCancelSearch();
            }
        }
    }
}
