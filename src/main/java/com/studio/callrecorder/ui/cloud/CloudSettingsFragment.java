/*
 * Shows two preferences, the account entry and the sync entry, whose titles, summaries and enabled
 * state follow the account saved in CloudAccountStore. Clicks are passed to the host activity,
 * which decides whether to log in, log out or sync. After a login or logout the activity calls
 * updateAccountSummary, which redraws both entries.
 */
package com.studio.callrecorder.ui.cloud;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.models.CloudAccount;

/**
 * Click handlers cast getContext() to CloudSettingsActivity, so any other host type throws
 * ClassCastException on click.
 */
public class CloudSettingsFragment extends PreferenceFragmentCompat {
    Preference accountPref;
    Preference syncPref;

    /**
     * Cached by the summary updates and read by the account click to choose between logout and
     * account selection.
     */
    CloudAccount cloudAccount;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_cloud_settings, rootKey);

        // Must run before initAccountPreference, whose updateAccountSummary also updates syncPref;
        // in the reverse order syncPref would still be null.
        initSyncPreference();
        initAccountPreference();
    }

    void initSyncPreference() {
        syncPref = findPreference("cloud_synchronize");
        syncPref.setOnPreferenceClickListener(preference -> {
            ((CloudSettingsActivity) getContext()).synchronizeData();
            return true;
        });
    }

    void initAccountPreference() {
        accountPref = findPreference("cloud_account");
        accountPref.setOnPreferenceClickListener(preference -> {
            if (cloudAccount != null) ((CloudSettingsActivity) getContext()).showLogoutDialog();
            else ((CloudSettingsActivity) getContext()).showAccountDialog();
            return true;
        });
        updateAccountSummary();
    }

    public void updateAccountSummary() {
        cloudAccount = CloudAccountStore.loadAccount(getContext());
        if (cloudAccount != null) {
            accountPref.setTitle(cloudAccount.getAccountName());
            accountPref.setSummary(getString(R.string.preference_cloud_logout_summary) + " " + cloudAccount.getAccountName());
        } else {
            accountPref.setTitle(R.string.preference_cloud_title);
            accountPref.setSummary(R.string.preference_cloud_summary);
        }
        updateSyncSummary();
    }

    public void updateSyncSummary() {
        cloudAccount = CloudAccountStore.loadAccount(getContext());
        if (cloudAccount != null) {
            syncPref.setSummary(getString(R.string.preference_sync_summary) + " " + cloudAccount.getAccountName());
            syncPref.setEnabled(true);
        } else {
            // Without an account the entry is only disabled; its summary keeps whatever text it
            // last had.
            syncPref.setEnabled(false);
        }
    }
}
