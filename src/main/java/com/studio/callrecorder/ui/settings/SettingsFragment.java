/*
 * Connects each setting on the preference screen to AppSettings, CallRecordManager, the record
 * folder on disk and actions on the host SettingsActivity. Each list preference saves the new
 * value through AppSettings, then rereads it to rebuild its summary, so the summary shows what is
 * stored. The record mode also decides which of the whitelist and blacklist entries can be opened.
 * Several listeners cast getContext() to SettingsActivity, so the fragment must be hosted there,
 * and the activity calls updateFolderSummary and updateLanguageSummary after a change.
 */
package com.studio.callrecorder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.utils.AppLogger;
import com.utils.media.MediaScanHelperHolder;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.util.LocaleWrapper;
import com.studio.callrecorder.module_record.CallRecordManager;
import com.studio.callrecorder.ui.cloud.CloudSettingsActivity;

import java.io.File;
import java.io.IOException;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Set in the setup methods; the two public update methods null-check their field because the
     * activity calls them from outside.
     */
    ListPreference outputFormatPref;
    ListPreference audioSourcePref;
    ListPreference recordModePref;
    SwitchPreference recordCallEnablePref;
    SwitchPreference hideFolderPref;
    Preference folderPref;
    Preference languagePref;
    Preference cloudAccountPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every setup method below looks up its preference by key in this inflated hierarchy, so
        // this call must come first.
        setPreferencesFromResource(R.xml.preference_settings, rootKey);

        setupCloudAccount();
        setupLanguage();
        setupOutputFormat();
        setupAudioSource();
        // setupRecordMode only needs the whitelist and blacklist entries to exist, not their click
        // listeners, so it can run before setupWhitelistBlacklist.
        setupRecordMode();
        setupWhitelistBlacklist();
        setupFolderPref();
        setupRecordCallEnable();
        setupHideFolder();
    }

    private void setupCloudAccount() {
        cloudAccountPref = findPreference("cloud_account");
        cloudAccountPref.setOnPreferenceClickListener(preference -> {
            // Opens cloud settings as a separate activity.
            getContext().startActivity(new Intent(getContext(), CloudSettingsActivity.class));
            return true;
        });
    }

    private void setupLanguage() {
        languagePref = findPreference("default_language");

        // The summary is the current locale's display name, not the raw saved value.
        languagePref.setSummary(LocaleWrapper.getCurrentLocale(getContext().getResources()).getDisplayName());

        // A click only starts the country lookup; the language dialog appears once loadCountryCode
        // has a code.
        languagePref.setOnPreferenceClickListener(preference -> {
            ((SettingsActivity)getContext()).loadCountryCode();
            return true;
        });
    }

    /**
     * Reads the current locale through the context passed in; a null field means setup has not
     * run, and nothing changes.
     */
    public void updateLanguageSummary(Context context) {
        if (languagePref != null)
            languagePref.setSummary(LocaleWrapper.getCurrentLocale(context.getResources()).getDisplayName());

    }

    private void setupOutputFormat() {
        // A missing key or a preference of another type throws here and is printed, which leaves
        // this setting unwired.
        try {
            outputFormatPref = (ListPreference) findPreference("output_format");
            outputFormatPref.setSummary(getOutputFormatSummary());
            outputFormatPref.setOnPreferenceChangeListener((preference, newValue) -> {
                AppSettings.setOutputFormat(getContext(), String.valueOf(newValue));
                outputFormatPref.setSummary(getOutputFormatSummary());
                // Returning true lets the preference also store newValue itself.
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAudioSource() {
        try {
            audioSourcePref = (ListPreference) findPreference("audio_source");
            audioSourcePref.setSummary(getAudioSourceSummary());
            audioSourcePref.setOnPreferenceChangeListener((preference, newValue) -> {
                AppSettings.setAudioSource(getContext(), String.valueOf(newValue));
                audioSourcePref.setSummary(getAudioSourceSummary());
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both entries open a list screen in the activity; whether they can be clicked is set by
     * updateWhitelistBlacklistEnabled.
     */
    private void setupWhitelistBlacklist() {
        findPreference("whitelist_phone_numbers").setOnPreferenceClickListener(preference -> {
            ((SettingsActivity)getContext()).showWhitelist();
            return true;
        });
        findPreference("blacklist_phone_numbers").setOnPreferenceClickListener(preference -> {
            ((SettingsActivity)getContext()).showBlacklist();
            return true;
        });
    }

    private void setupRecordMode() {
        try {
            // Called before the listener is set so the entries match the stored mode on first
            // show, and again after each change.
            updateWhitelistBlacklistEnabled();
            recordModePref = (ListPreference) findPreference("record_mode");
            recordModePref.setSummary(getRecordModeSummary());
            recordModePref.setOnPreferenceChangeListener((preference, newValue) -> {
                AppSettings.setRecordMode(getContext(), String.valueOf(newValue));
                recordModePref.setSummary(getRecordModeSummary());
                updateWhitelistBlacklistEnabled();
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * all disables both lists; ignore_contact_list and only_black_list enable only the blacklist;
     * ignore_white_list enables only the whitelist. Any other mode leaves both as they were, and
     * currentMode must not be null.
     */
    private void updateWhitelistBlacklistEnabled() {
        String currentMode = AppSettings.getRecordMode(getContext());
        if (currentMode.equals("all")) {
            findPreference("whitelist_phone_numbers").setEnabled(false);
            findPreference("blacklist_phone_numbers").setEnabled(false);
        } else if (currentMode.equals("ignore_contact_list")) {
            findPreference("whitelist_phone_numbers").setEnabled(false);
            findPreference("blacklist_phone_numbers").setEnabled(true);
        } else if (currentMode.equals("ignore_white_list")) {
            findPreference("whitelist_phone_numbers").setEnabled(true);
            findPreference("blacklist_phone_numbers").setEnabled(false);
        } else if (currentMode.equals("only_black_list")) {
            findPreference("whitelist_phone_numbers").setEnabled(false);
            findPreference("blacklist_phone_numbers").setEnabled(true);
        }
    }

    /**
     * Any mode not listed falls back to the record-all label.
     */
    private String getRecordModeSummary() {
        String recordMode = AppSettings.getRecordMode(getContext());
        if (recordMode.equals("all")) {
            return getString(R.string.lbl_record_all);
        } else if (recordMode.equals("ignore_contact_list")) {
            return getString(R.string.lbl_record_ignore_contact_list);
        } else if (recordMode.equals("ignore_white_list")) {
            return getString(R.string.lbl_record_ignore_whitelist);
        } else if (recordMode.equals("only_black_list")) {
            return getString(R.string.lbl_record_only_blacklist);
        }
        return getString(R.string.lbl_record_all);
    }

    /**
     * Maps the stored file extension to a label: ".aac" gives AAC, and anything not listed, ".amr"
     * included, gives AMR.
     */
    private String getOutputFormatSummary() {
        String audioFormat = AppSettings.getOutputFormat(getContext());
        if (audioFormat.equals(".3gp")) {
            return "3GP";
        } else if (audioFormat.equals(".aac")) {
            return "AAC";
        } else if (audioFormat.equals(".mp4")) {
            return "MP4";
        }
        return "AMR";
    }

    /**
     * Maps stored audio source names to their labels; any other value gets the default label.
     */
    private String getAudioSourceSummary() {
        String audioSource = AppSettings.getAudioSource(getContext());
        if (audioSource.equals("VOICE_COMMUNICATION")) {
            return getString(R.string.lbl_input_source_voice_communication);
        } else if (audioSource.equals("VOICE_CALL")) {
            return getString(R.string.lbl_input_source_voice_call);
        } else if (audioSource.equals("VOICE_UPLINK")) {
            return getString(R.string.lbl_input_source_voice_uplink);
        } else if (audioSource.equals("VOICE_DOWNLINK")) {
            return getString(R.string.lbl_input_source_voice_downlink);
        } else if (audioSource.equals("VOICE_RECOGNITION")) {
            return getString(R.string.lbl_input_source_voice_recognition);
        } else if (audioSource.equals("MIC")) {
            return getString(R.string.lbl_input_source_mic);
        } else if (audioSource.equals("CAMCORDER")) {
            return getString(R.string.lbl_input_source_camcorder);
        }
        return getString(R.string.lbl_input_source_default);
    }


    private void setupFolderPref() {
        try {
            folderPref = findPreference("folder_call_record");
            // The summary is set before the listener so it shows at once; a folder picked later
            // reaches the activity's onFolderSelection, which calls updateFolderSummary again.
            updateFolderSummary();
            folderPref.setOnPreferenceClickListener(preference -> {
                ((SettingsActivity)getContext()).showFolderChooser();
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecordCallEnable() {
        try {
            recordCallEnablePref = (SwitchPreference) findPreference("record_call_enable");
            recordCallEnablePref.setOnPreferenceChangeListener((preference, newValue) -> {
                // SwitchPreference passes its new state as a Boolean, so this cast unboxes it.
                if ((boolean) newValue) {
                    CallRecordManager.enableRecording(getContext());
                } else {
                    CallRecordManager.disableRecording(getContext());
                }
                return true;
            });
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    private void setupHideFolder() {
        try {
            hideFolderPref = (SwitchPreference) findPreference("make_call_recorder_folder_hidden");
            hideFolderPref.setOnPreferenceChangeListener((preference, newValue) -> {
                // Switching on creates the .nomedia marker; switching off removes it.
                setNoMediaEnabled((boolean)newValue);
                return true;
            });
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    /**
     * The summary is the fixed label, a line break, then the stored folder path.
     */
    public void updateFolderSummary() {
        if (folderPref == null)
            return;
        String summary = getContext().getString(R.string.preference_location_folder_record_summary);
        String folderPath = AppSettings.getCallRecordFolder(getContext());
        folderPref.setSummary(summary + "\n" + folderPath);
    }

    // A ".nomedia" file hides the record folder from media apps
    private void setNoMediaEnabled(boolean enabled) {
        File recordFolder = RecordingLoader.getRecordingDirectory(getContext());
        // Turning hiding off deletes the marker and rescans the folder so media apps can list its
        // files again; with no marker present, nothing happens.
        if (!enabled) {
            File noMediaFile = new File(recordFolder, ".nomedia");
            if (noMediaFile.exists()) {
                noMediaFile.delete();
                MediaScanHelperHolder.scanFolder(getContext(), recordFolder.getPath());
            }
        } else {
            try {
                File noMediaFile = new File(recordFolder, ".nomedia");
                // Creation is skipped if the marker already exists, and no rescan follows here.
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
