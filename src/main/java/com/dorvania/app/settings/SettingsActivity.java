/*
 * Hosts the settings screens and handles what they report. Each sub-screen is a SettingsFragment
 * or a plain fragment that replaces the one in the container. Each one is tagged with the
 * back-stack depth at the moment it is committed, and the top one is later found again by that
 * depth minus one. Preference clicks and changes come back through OnPreferenceEvents. Clicks open
 * sub-screens, dialogs or account actions. Changes push the privacy state to the account model. A
 * user subscription running between onStart and onStop copies the server-side profile into default
 * SharedPreferences, and the visible SettingsFragment then redraws from them.
 */
package com.dorvania.app.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.DeleteAccountResponse;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.yubl.R;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity implements OnPreferenceEvents {
    /**
     * When account deletion completes, the user is logged out. On failure, an error notification
     * is shown and the user stays signed in.
     */
    private final Subscriber<DeleteAccountResponse> deleteAccountSubscriber = new CallbackSubscriber<DeleteAccountResponse>() {
        @Override
        public void onDelete(Uri uri) {
            logout();
        }

        @Override
        public void onError(Uri uri, Throwable e) {
            super.onError(uri, e);
            notifications().show(BackgroundType.ERROR, getString(R.string.delete_account_failed));
        }
    };
    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();
    /**
     * Shared by every transaction and back-stack query below, so the depth-based tags stay
     * consistent.
     */
    private FragmentManager fragmentManager = getFragmentManager();
    /**
     * Maps a preference key to the XML resource of the sub-screen it opens. It is filled by
     * populatePrefs and read by onPreferenceClick.
     */
    private Map<String, Integer> prefs = new HashMap<>();
    private Toolbar toolbar;
    /**
     * Last profile received from the model. It stays null until the first update arrives, and the
     * password action is ignored until then.
     */
    private User user;
    /**
     * Each profile update is cached, written to SharedPreferences and redrawn in the visible
     * SettingsFragment. If the root screen is showing, its lookup tag is "-1", which finds
     * nothing, so only the stored values are updated.
     */
    private final Subscriber<User> userSubscriber = new BaseSubscriber<User>() {
        @Override
        public void onUpdate(Uri uri, User user) {
            SettingsActivity.this.user = user;
            PreferenceFragment settingsFragment = getForegroundPreferenceFragment();
            if (settingsFragment instanceof SettingsFragment) {
                updateAccountPreferences((SettingsFragment) settingsFragment, user);
            } else {
                updateAccountPreferences(null, user);
            }
        }

        @Override
        public void onError(Uri uri, Throwable e) {

            // On a failed fetch, the last good profile is reapplied to the visible
            // SettingsFragment. Before any success, nothing happens.
            if (SettingsActivity.this.user != null) {


                PreferenceFragment settingsFragment = getForegroundPreferenceFragment();
                if (settingsFragment instanceof SettingsFragment) {
                    updateAccountPreferences((SettingsFragment) settingsFragment, SettingsActivity.this.user);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after every push or pop. It resyncs the private-profile switch, then takes the
        // toolbar title from the fragment now on top. An empty stack or a fragment without a title
        // falls back to the default settings title.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateFragmentContent();

                int stackSize = fragmentManager.getBackStackEntryCount();
                String title = null;
                // With an empty stack, the depth-minus-one tag would be "-1", so the lookup is
                // skipped.
                if (stackSize >= 1) {
                    String fragmentTag = Integer.toString(getFragmentCount() - 1);
                    Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                    if (fragment instanceof FragmentWithTitle) {
                        title = ((FragmentWithTitle) fragment).getTitle();
                    }
                }

                toolbar.setTitle(title != null ? title : getString(R.string.settings_activity_title));
            }
        });

        // The key-to-screen map must exist before any preference can be clicked.
        populatePrefs();
        setContentView(R.layout.activity_settings);
        // The toolbar has to be assigned before the first back-stack change, because the listener
        // above writes its title.
        toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        // The root screen is committed without a back-stack entry, so popping can never remove it
        // and back then leaves the activity.
        loadSettingsFragment(R.xml.preferences, false);
        toolbar.setNavigationIcon(R.drawable.ic_ge_back_accent);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow pops one screen, or closes the activity when only the root is
                // left.
                if (!popFromStack()) {
                    finish();
                }
            }
        });
        toolbar.setTitle(getString(R.string.settings_activity_title));
    }

    @Override
    public void onBackPressed() {
        if (!popFromStack()) {
            super.onBackPressed();
        }
    }

    /**
     * Keys found in the prefs map open their sub-screen. Other keys are matched against the fixed
     * action keys. The password action also needs a loaded user. An unknown or null key returns
     * false, so the framework handles the click.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        String key = preference.getKey();

        Integer resource = prefs.get(key);
        if (resource == null) {
            if (key != null) {
                if (key.equals(getString(R.string.settings_logout))) {
                    showLogOutDialog();
                    handled = true;
                } else if (key.equals(getString(R.string.settings_privacy_blocked_users))) {
                    loadFrag(new BlockedUsersFragment());
                    handled = true;
                } else if (key.equals(getString(R.string.settings_account_linked_accounts))) {
                    loadFrag(new LinkedAccountsFragment());
                    handled = true;
                } else if (key.equals(getString(R.string.settings_account_password)) && user != null) {
                    handleUpdatePassword(user);
                    handled = true;
                } else if (key.equals(getString(R.string.settings_delete_account))) {
                    showDeleteAccountConfirmationDialog();
                    handled = true;
                }
            }
        } else {
            loadSettingsFragment(resource, true);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Always returns true, so the framework stores every new value, including a switch value
        // that a later dialog may revert.
        boolean consumedLocally = true;

        String key = preference.getKey();
        if (key.equals(getString(R.string.settings_privacy_filter))) {
            handlePrivateProfileFilterChange((String) newValue);
        } else if (key.equals(getString(R.string.settings_privacy_private_profile))) {
            // The change listener runs before the switch stores its new state, so the handler
            // reads the old state and inverts it.
            handlePrivateProfileSwitch(preference);
        }

        return consumedLocally;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription on "me" lasts only while the activity is started, and onStop removes
        // it.
        Model.users().getUser("me", userSubscriber);
    }

    @Override
    protected void onStop() {
        Model.unsubscribe(userSubscriber);
        super.onStop();
    }

    private void populatePrefs() {
        prefs.put(getString(R.string.settings_notifications), R.xml.preferences_notification);
        prefs.put(getString(R.string.settings_account), R.xml.preferences_account);
        prefs.put(getString(R.string.settings_privacy), R.xml.preferences_privacy);
    }

    /**
     * The listener is set before commit so that SettingsFragment.onCreate can attach it to every
     * preference. The tag is the current depth. For example, with two entries on the stack, the
     * new screen gets tag "2", and after commit the depth becomes 3, so "3 - 1" finds it.
     */
    private void loadSettingsFragment(@XmlRes int resource, boolean addToBackstack) {
        SettingsFragment settingsFragment = SettingsFragment.newInstance(this, resource);
        settingsFragment.setOnPreferenceClickListener(this);
        String tag = Integer.toString(getFragmentCount());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (addToBackstack) {
            transaction.addToBackStack(tag);

        }
        transaction.replace(R.id.settings_container, settingsFragment, tag);
        transaction.commit();
    }

    /**
     * Plain fragments are always pushed and tagged the same way as settings screens, so the
     * back-stack title lookup and back navigation treat them alike.
     */
    private void loadFrag(Fragment fragment) {
        String tag = Integer.toString(getFragmentCount());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(tag);
        transaction.replace(R.id.settings_container, fragment, tag);
        transaction.commit();
    }

    /**
     * Pops synchronously so the caller knows at once whether a screen was removed. It returns
     * false on an empty stack, which lets callers finish the activity or fall back to the default
     * back handling.
     */
    private boolean popFromStack() {
        boolean handled = true;

        if (fragmentManager.getBackStackEntryCount() == 0) {
            handled = false;
        } else {
            fragmentManager.popBackStackImmediate();
        }

        return handled;
    }


    private void showLogOutDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.profile_options_logout_title).setMessage(R.string.profile_options_logout_body)
                .setPositiveButton(R.string.profile_options_logout_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();

                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();

        alertDialog.show();
    }




    /**
     * At this point isChecked still holds the pre-change state, so its inverse is the requested
     * state. Turning private on is posted at once, together with the current filter value. Turning
     * it off needs confirmation first. The switch is already shown off while the dialog is open,
     * so the cancel paths force it back on.
     */
    private void handlePrivateProfileSwitch(Preference preference) {
        if (preference instanceof TwoStatePreference) {
            final TwoStatePreference twoStatePreference = (TwoStatePreference) preference;
            boolean isEnabled = !twoStatePreference.isChecked();
            if (isEnabled) {
                String postPreferenceKey = updatePrivacyFilterState(twoStatePreference);
                postPrivacyState(true, postPreferenceKey);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.profile_options_private_profile_title)
                        .setMessage(R.string.profile_options_private_profile_body)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updatePrivacyFilterState(twoStatePreference);
                                postPrivacyState(false, null);
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // must stay checked
                                setPreferenceChecked(twoStatePreference, true);
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // This covers dismissal by the back key or an outside tap, where
                                // the negative button never ran.
                                if (!twoStatePreference.isChecked()) {
                                    setPreferenceChecked(twoStatePreference, true);
                                }
                            }
                        }).create();

                alertDialog.show();
            }
        }
    }

    /**
     * Forces the switch state while its change listener is detached, then reattaches the saved
     * listener on the main looper after 50 ms.
     */
    private void setPreferenceChecked(final TwoStatePreference preference, boolean checked) {
        final Preference.OnPreferenceChangeListener lastChangeListener = preference
                .getOnPreferenceChangeListener();
        preference.setOnPreferenceChangeListener(null);
        preference.setChecked(checked);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                preference.setOnPreferenceChangeListener(lastChangeListener);
            }
        }, 50); // small padding..
    }

    /**
     * A new filter value arrives before it is stored, so it is posted together with the private
     * flag currently saved in SharedPreferences.
     */
    private void handlePrivateProfileFilterChange(String postPreferenceKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean privateFlag = prefs.getBoolean(getString(R.string.settings_privacy_private_profile), false);
        postPrivacyState(privateFlag, postPreferenceKey);
    }

    /**
     * Called on every back-stack change. If the visible settings screen contains the
     * private-profile switch, its filter preference is made to hold a value.
     */
    private void updateFragmentContent() {
        PreferenceFragment settingsFragment = getForegroundPreferenceFragment();
        if (settingsFragment != null) {
            String privacyKey = getString(R.string.settings_privacy_private_profile);
            TwoStatePreference twoStatePreference = (TwoStatePreference) settingsFragment.getPreferenceManager()
                    .findPreference(privacyKey);
            if (twoStatePreference != null) {
                updatePrivacyFilterState(twoStatePreference);
            }
        }
    }

    /**
     * The screen on top is tagged depth minus one. This returns it only if it is a visible
     * PreferenceFragment, so the root (tag "-1" lookup) and plain fragments give null.
     */
    private PreferenceFragment getForegroundPreferenceFragment() {
        String tag = String.valueOf(getFragmentCount() - 1);
        Fragment settingsFragment = fragmentManager.findFragmentByTag(tag);
        return settingsFragment instanceof PreferenceFragment
                && settingsFragment.isVisible()
                ? (PreferenceFragment) settingsFragment
                : null;
    }

    /**
     * The filter ListPreference is looked up through the switch's own PreferenceManager, so both
     * must be on the same screen. An empty value is replaced by the first entry, so the returned
     * string is never empty.
     */
    private String updatePrivacyFilterState(TwoStatePreference privateProfilePreference) {
        String preferenceKey = getString(R.string.settings_privacy_filter);
        ListPreference privacyFilterPreference = (ListPreference) privateProfilePreference
                .getPreferenceManager()
                .findPreference(preferenceKey);

        CharSequence currentValue = privacyFilterPreference.getValue();
        if (TextUtils.isEmpty(currentValue)) {
            privacyFilterPreference.setValueIndex(0);
            currentValue = privacyFilterPreference.getValue();
        }
        return currentValue.toString();
    }

    private int getFragmentCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * The third argument is null, so no subscriber receives the result of the update.
     */
    private void postPrivacyState(boolean isPrivate, String preferenceKey) {
        Model.account().updatePrivacy(isPrivate, preferenceKey, null);
    }

    private void handleUpdatePassword(@NonNull User user) {
        Intent intent = IntentUtils.newChangePasswordIntent(this);
        startActivity(intent);
    }

    private String getPhoneNumber(User user) {
        // Joins the code and number with no separator, unlike the spaced form stored in
        // updateAccountPreferences.
        String phone = user.getCountryCode() + user.getPhoneNumber();
        return phone;
    }

    private void showDeleteAccountConfirmationDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The destructive action sits on the negative button. The positive button has no listener
        // and only closes the dialog.
        dialog.setTitle(R.string.opt_account_delete_confirmation_title).setMessage(R.string.opt_account_delete_confirmations_msg)
                .setNegativeButton(R.string.delete_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performDeleteAccount();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.delete_account_cancel, null).show();
    }

    private void performDeleteAccount() {
        // The analytics event is sent right after the request is made, not when
        // deleteAccountSubscriber reports success.
        Model.account().deleteAccount(deleteAccountSubscriber);
        analytics.accountDeactivated();
    }

    private void logout() {
        YublAndroidApp.getApp().logout();
        Model.account().logout(false);
        Model.config().clear();
    }

    /**
     * Writes the profile into the keys the settings screens read. The phone is stored with a
     * space, so country code "44" and number "123" become "44 123". The visible fragment is then
     * told to refresh everything: the empty key makes SettingsFragment redraw the whole screen.
     */
    private void updateAccountPreferences(@Nullable final SettingsFragment settingsFragment, User user) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit()
                .putString(getString(R.string.settings_account_firstname), user.getFirstName())
                .putString(getString(R.string.settings_account_lastname), user.getLastName())
                .putString(getString(R.string.settings_account_username), user.getUsername())
                .putString(getString(R.string.settings_account_phone), user.getCountryCode() + " " + user.getPhoneNumber())
                .putBoolean(getString(R.string.settings_privacy_private_profile), user.isPrivate())
                .putString(getString(R.string.settings_privacy_filter), user.getPrivacy())
                .apply();

        if (settingsFragment != null && settingsFragment.isVisible())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    settingsFragment.onSharedPreferenceChanged(null, "");
                }
            });

    }
}
