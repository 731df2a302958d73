/*
 * Shows one settings screen loaded from an XML resource whose id and title travel in the fragment
 * arguments. After inflation, it walks the preference tree twice: once to attach the activity's
 * OnPreferenceEvents to every leaf, and again on each resume to redraw summaries and switch states
 * from default SharedPreferences. While resumed, it listens for SharedPreferences changes. An
 * empty key redraws the whole screen, a single key redraws one preference, and a toggled switch
 * also refreshes analytics push handling for the current user.
 */
package com.dorvania.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.support.annotation.XmlRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        FragmentWithTitle {

    private static final String TAG = SettingsFragment.class.getSimpleName();


    private static final String ARG_SETTINGS_RESOURCE_ID = "settings_res_id";
    private static final String ARG_SETTINGS_TITLE = "settings_title";

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();
    /**
     * Receives clicks and changes from every leaf preference. It is only attached if it is set
     * before onCreate runs.
     */
    private OnPreferenceEvents listener;
    @XmlRes
    private int xmlSettings = R.xml.preferences;
    /**
     * Ensures that, of the user updates delivered after a switch toggle, only the first reaches
     * analytics. It is reset on each request.
     */
    private boolean analyticsTokenUpdated;
    private String title;

    /**
     * The title is resolved here, from the resource id, while a Context is at hand, and stored in
     * the arguments with the id so both can be read back in onCreate.
     */
    public static SettingsFragment newInstance(Context context, @XmlRes int resourceId) {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SETTINGS_RESOURCE_ID, resourceId);
        args.putString(ARG_SETTINGS_TITLE, getTitleForResourceId(context, resourceId));
        fragment.setArguments(args);

        return fragment;
    }

    public void setOnPreferenceClickListener(OnPreferenceEvents listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = getArguments();
        if (extras != null) {
            // Without arguments, or without the id, the screen falls back to the root preferences
            // XML.
            xmlSettings = extras.getInt(ARG_SETTINGS_RESOURCE_ID, R.xml.preferences);
            title = extras.getString(ARG_SETTINGS_TITLE);
        }

        addPreferencesFromResource(xmlSettings);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // A listener set after this point never reaches the preferences, because they are wired
        // only here.
        if (listener != null) {
            setListenerOnPreferenceGroup(preferenceScreen, listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v == null)
            return null;

        final ListView lv = (ListView) v.findViewById(android.R.id.list);
        if (lv != null) {
            // Removes the dividers between preference rows.
            lv.setDivider(null);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // call update after registering:
        updatePreferences(getPreferenceScreen());
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The activity calls this with a null SharedPreferences and an empty key to request a full
        // redraw.
        if (TextUtils.isEmpty(key)) {
            // update all
            updatePreferences(getPreferenceScreen());
        } else {
            Preference pref = findPreference(key);
            // findPreference returns null for keys that are not on this screen, and
            // updatePreference ignores null.
            updatePreference(pref);
            if (pref instanceof TwoStatePreference) {
                updateAnalyticsToken();
            }
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Depth-first walk. Nested groups are descended into and only leaves get the listeners, so a
     * nested group never reports its own click.
     */
    private void setListenerOnPreferenceGroup(PreferenceGroup preferenceGroup, OnPreferenceEvents listener) {
        for (int i = 0, sz = preferenceGroup.getPreferenceCount(); i < sz; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                setListenerOnPreferenceGroup((PreferenceGroup) preference, listener);
            } else {
                preference.setOnPreferenceChangeListener(listener);
                preference.setOnPreferenceClickListener(listener);
            }
        }
    }

    /**
     * Uses the same depth-first walk as setListenerOnPreferenceGroup, redrawing each leaf.
     */
    private void updatePreferences(PreferenceGroup preferenceGroup) {
        for (int i = 0, sz = preferenceGroup.getPreferenceCount(); i < sz; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                updatePreferences((PreferenceGroup) preference);
            } else {
                updatePreference(preference);
            }
        }
    }

    private void updatePreference(Preference preference) {
        if (preference == null) {
            return;
        }
        if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) preference;
            String text = editTextPref.getText();
            // Blank or null text leaves the summary defined in XML in place.
            if (text != null && !text.trim().isEmpty()) {
                preference.setSummary(text);
            }
        } else if (preference instanceof ListPreference) {
            setSummaryForPreference(((ListPreference) preference).getValue(), preference);
            // Replaces the listener set in setListenerOnPreferenceGroup with one that updates the
            // summary first and then forwards, if a listener is set.
            // Returning true lets the value be stored.
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    setSummaryForPreference((CharSequence) newValue, preference);
                    if (listener != null) {
                        listener.onPreferenceChange(preference, newValue);
                    }
                    return true;
                }
            });
        } else if (preference instanceof TwoStatePreference) {
            Activity activity = getActivity();
            if (activity != null) {
                String key = preference.getKey();
                if (!TextUtils.isEmpty(key)) {
                    // Reads the stored boolean with false as default, so a switch whose key is
                    // absent is shown unchecked.
                    boolean currentValue = PreferenceManager
                            .getDefaultSharedPreferences(activity)
                            .getBoolean(key, false);
                    ((TwoStatePreference) preference).setChecked(currentValue);
                }
            }

        } else if (preference.getClass() == Preference.class) {
            Activity activity = getActivity();
            if (activity != null) {
                String key = preference.getKey();
                if (!TextUtils.isEmpty(key)) {
                    String storedValue = PreferenceManager
                            .getDefaultSharedPreferences(activity)
                            .getString(key, "");
                    preference.setSummary(storedValue);
                }
            }
        }
    }

    private void updateAnalyticsToken() {
        String currentUserId = Model.account().getCurrentUserId();
        analyticsTokenUpdated = false;
        if (currentUserId != null) {
            // The callback may fire more than once for one request, and the flag limits analytics
            // to the first delivery.
            Model.users().getUser(currentUserId, new CallbackSubscriber<User>() {
                @Override
                public void onUpdate(Uri uri, User user) {
                    if (!analyticsTokenUpdated) {
                        // update push handling only once per request
                        analytics.updateMixPanelPushHandling(user);
                        analyticsTokenUpdated = true;
                    }
                }
            });
        }
    }

    /**
     * Finds newValue among the entry values and shows the entry label at the same index. For
     * example, values ["a","b"] with entries ["A","B"] and newValue "b" give index 1 and summary
     * "B". A value not in the list leaves the summary unchanged.
     */
    private void setSummaryForPreference(CharSequence newValue, Preference preference) {
        ListPreference listPreference = ((ListPreference) preference);
        CharSequence[] values = listPreference.getEntryValues();
        List<CharSequence> valueList = new ArrayList<>(Arrays.asList(values));
        int index = valueList.indexOf(newValue);
        if (index != -1) {
            preference.setSummary(((ListPreference) preference).getEntries()[index]);
        }
    }

    /**
     * Only the three sub-screen XMLs have their own titles. Any other resource, including the
     * root, gets the general settings title.
     */
    private static String getTitleForResourceId(Context context, @XmlRes int resourceId) {
        String title;
        switch (resourceId) {
            case R.xml.preferences_privacy:
                title = context.getString(R.string.opt_privacy);
                break;
            case R.xml.preferences_account:
                title = context.getString(R.string.opt_account);
                break;
            case R.xml.preferences_notification:
                title = context.getString(R.string.opt_notification);
                break;
            default:
                title = context.getString(R.string.settings_activity_title);
                break;
        }

        return title;
    }
}
