package com.dorvania.app.settings;

import android.preference.Preference;

/**
 * Interface for convenience, avoid adding both listener via setListenerOnPreferenceGroup()
 */
public interface OnPreferenceEvents extends Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener
{
}
