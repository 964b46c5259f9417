package com.studio.callrecorder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.g;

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

/**
 * Preference screen: each listener saves the new value to AppSettings and refreshes its own
 * summary.
 */
public class SettingsFragment extends g {
    ListPreference outputFormatPref;
    ListPreference audioSourcePref;
    ListPreference recordModePref;
    SwitchPreference recordCallEnablePref;
    SwitchPreference hideFolderPref;
    Preference folderPref;
    Preference languagePref;
    Preference cloudAccountPref;

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        a(R.xml.preference_settings, rootKey);

        // The setup methods look up preferences by key, so they must run after the XML above has
        // been inflated.
        setupCloudAccount();
        setupLanguage();
        setupOutputFormat();
        setupAudioSource();
        setupRecordMode();
        setupWhitelistBlacklist();
        setupFolderPref();
        setupRecordCallEnable();
        setupHideFolder();
    }

    private void setupCloudAccount() {
        cloudAccountPref = a("cloud_account");
        cloudAccountPref.a(preference -> {
            n().startActivity(new Intent(n(), CloudSettingsActivity.class));
            return true;
        });
    }

    private void setupLanguage() {
        languagePref = (Preference) a("default_language");

        languagePref.a(LocaleWrapper.getCurrentLocale(n().getResources()).getDisplayName());

        languagePref.a(preference -> {
            ((SettingsActivity)n()).loadCountryCode();
            return true;
        });
    }

    public void updateLanguageSummary(Context context) {
        if (languagePref != null)
            languagePref.a(LocaleWrapper.getCurrentLocale(context.getResources()).getDisplayName());

    }

    private void setupOutputFormat() {
        // Exceptions are caught, so a missing preference or one of a different type skips only
        // this setup.
        try {
            outputFormatPref = (ListPreference) a("output_format");
            outputFormatPref.a(getOutputFormatSummary());
            outputFormatPref.a((preference, newValue) -> {
                AppSettings.setOutputFormat(n(), String.valueOf(newValue));
                outputFormatPref.a(getOutputFormatSummary());
                // Returning true accepts the new value for the preference as well.
                return true;
            });
        } catch (Exception e) {
            com.google.b.a.a.a.a.a_2.a(e);
        }
    }

    private void setupAudioSource() {
        try {
            audioSourcePref = (ListPreference) a("audio_source");
            audioSourcePref.a(getAudioSourceSummary());
            audioSourcePref.a((preference, newValue) -> {
                AppSettings.setAudioSource(n(), String.valueOf(newValue));
                audioSourcePref.a(getAudioSourceSummary());
                return true;
            });
        } catch (Exception e) {
            com.google.b.a.a.a.a.a_2.a(e);
        }
    }

    private void setupWhitelistBlacklist() {
        a("whitelist_phone_numbers").a(preference -> {
            ((SettingsActivity)n()).showWhitelist();
            return true;
        });
        a("blacklist_phone_numbers").a(preference -> {
            ((SettingsActivity)n()).showBlacklist();
            return true;
        });
    }

    private void setupRecordMode() {
        try {
            // Runs before recordModePref is assigned, because it reads the mode from AppSettings,
            // not from the preference.
            updateWhitelistBlacklistEnabled();
            recordModePref = (ListPreference) a("record_mode");
            recordModePref.a(getRecordModeSummary());
            recordModePref.a((preference, newValue) -> {
                AppSettings.setRecordMode(n(), String.valueOf(newValue));
                recordModePref.a(getRecordModeSummary());
                // Runs again after saving so the list toggles match the new mode.
                updateWhitelistBlacklistEnabled();
                return true;
            });
        } catch (Exception e) {
            com.google.b.a.a.a.a.a_2.a(e);
        }
    }

    /**
     * "all" disables both lists; "ignore_contact_list" and "only_black_list" enable only the
     * blacklist; "ignore_white_list" enables only the whitelist. An unknown mode leaves both as
     * they are.
     */
    private void updateWhitelistBlacklistEnabled() {
        String currentMode = AppSettings.getRecordMode(n());
        if (currentMode.equals("all")) {
            a("whitelist_phone_numbers").a(false);
            a("blacklist_phone_numbers").a(false);
        } else if (currentMode.equals("ignore_contact_list")) {
            a("whitelist_phone_numbers").a(false);
            a("blacklist_phone_numbers").a(true);
        } else if (currentMode.equals("ignore_white_list")) {
            a("whitelist_phone_numbers").a(true);
            a("blacklist_phone_numbers").a(false);
        } else if (currentMode.equals("only_black_list")) {
            a("whitelist_phone_numbers").a(false);
            a("blacklist_phone_numbers").a(true);
        }
    }

    private String getRecordModeSummary() {
        String recordMode = AppSettings.getRecordMode(n());
        if (recordMode.equals("all")) {
            return a(R.string.lbl_record_all);
        } else if (recordMode.equals("ignore_contact_list")) {
            return a(R.string.lbl_record_ignore_contact_list);
        } else if (recordMode.equals("ignore_white_list")) {
            return a(R.string.lbl_record_ignore_whitelist);
        } else if (recordMode.equals("only_black_list")) {
            return a(R.string.lbl_record_only_blacklist);
        }
        // An unknown mode shows the record-all label.
        return a(R.string.lbl_record_all);
    }

    private String getOutputFormatSummary() {
        String audioFormat = AppSettings.getOutputFormat(n());
        if (audioFormat.equals(".3gp")) {
            return "3GP";
        } else if (audioFormat.equals(".aac")) {
            return "AAC";
        } else if (audioFormat.equals(".mp4")) {
            return "MP4";
        }
        // Any other value, including an unknown one, shows as AMR.
        return "AMR";
    }

    private String getAudioSourceSummary() {
        String audioSource = AppSettings.getAudioSource(n());
        if (audioSource.equals("VOICE_COMMUNICATION")) {
            return a(R.string.lbl_input_source_voice_communication);
        } else if (audioSource.equals("VOICE_CALL")) {
            return a(R.string.lbl_input_source_voice_call);
        } else if (audioSource.equals("VOICE_UPLINK")) {
            return a(R.string.lbl_input_source_voice_uplink);
        } else if (audioSource.equals("VOICE_DOWNLINK")) {
            return a(R.string.lbl_input_source_voice_downlink);
        } else if (audioSource.equals("VOICE_RECOGNITION")) {
            return a(R.string.lbl_input_source_voice_recognition);
        } else if (audioSource.equals("MIC")) {
            return a(R.string.lbl_input_source_mic);
        } else if (audioSource.equals("CAMCORDER")) {
            return a(R.string.lbl_input_source_camcorder);
        }
        // An unknown source shows the default label.
        return a(R.string.lbl_input_source_default);
    }


    private void setupFolderPref() {
        try {
            folderPref = (Preference) a("folder_call_record");
            updateFolderSummary();
            folderPref.a(preference -> {
                ((SettingsActivity)n()).showFolderChooser();
                return true;
            });
        } catch (Exception e) {
            com.google.b.a.a.a.a.a_2.a(e);
        }
    }

    private void setupRecordCallEnable() {
        try {
            recordCallEnablePref = (SwitchPreference) a("record_call_enable");
            recordCallEnablePref.a((preference, newValue) -> {
                // A switch passes a Boolean, unboxed here; on enables recording and off disables
                // it.
                if ((boolean) newValue) {
                    CallRecordManager.enableRecording(n());
                } else {
                    CallRecordManager.disableRecording(n());
                }
                return true;
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setupHideFolder() {
        try {
            hideFolderPref = (SwitchPreference) a("make_call_recorder_folder_hidden");
            hideFolderPref.a((preference, newValue) -> {
                setNoMediaEnabled((boolean)newValue);
                return true;
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * folderPref is null until setupFolderPref runs. The activity also calls this after a folder
     * is chosen. The summary is the fixed text, a newline, then the path.
     */
    public void updateFolderSummary() {
        if (folderPref == null)
            return;
        String summary = n().getString(R.string.preference_location_folder_record_summary);
        String folderPath = AppSettings.getRecordFolderPath(n());
        folderPref.a(summary + "\n" + folderPath);
    }

    // A ".nomedia" file hides the record folder from media apps
    private void setNoMediaEnabled(boolean enabled) {
        File recordFolder = RecordingLoader.getRecordFolder(n());
        if (!enabled) {
            File noMediaFile = new File(recordFolder, ".nomedia");
            if (noMediaFile.exists()) {
                noMediaFile.delete();
                // The folder is rescanned only after deleting, so its files can be picked up
                // again; creating the file triggers no scan.
                MediaScanHelperHolder.scanFolder(n(), recordFolder.getPath());
            }
        } else {
            try {
                File noMediaFile = new File(recordFolder, ".nomedia");
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }
            } catch (IOException e) {
                com.google.b.a.a.a.a.a_2.a(e);
            }
        }
    }
}
