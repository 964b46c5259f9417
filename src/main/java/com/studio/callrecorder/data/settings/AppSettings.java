/*
 * Reads and writes the recorder's settings through PreferenceUtils, each under a fixed string key
 * with a default used when nothing is stored. Most getters and setters pass one value straight
 * through. The whitelist and blacklist of phone numbers are instead kept as a JSON array string,
 * and each change reads the array, edits it and writes the whole string back. Errors in that JSON
 * handling are logged through AppLogger and swallowed, so callers get no exception from it.
 */
package com.studio.callrecorder.data.settings;

import android.content.Context;

import com.utils.AppLogger;
import com.utils.PreferenceUtils;
import com.studio.callrecorder.ads.StoragePaths;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppSettings {
    /**
     * These strings are the stored preference keys; changing one makes the app lose the value
     * saved under the old key.
     */
    private static final String RECORD_CALL_ENABLED = "record_call_enable";
    private static final String FOLDER_CALL_RECORD = "folder_call_record";
    private static final String MAKE_CALL_RECORDER_FOLDER_HIDDEN = "make_call_recorder_folder_hidden";
    private static final String SHOW_NOTIFICATION_WHEN_RECORDING = "show_notification_when_recording";

    private static final String RECORD_OUTGOING_CALL = "record_outgoing_call";
    private static final String RECORD_INCOMING_CALL = "record_incoming_call";
    private static final String OUTPUT_FORMAT = "output_format";
    private static final String AUDIO_SOURCE = "audio_source";

    private static final String SYNC_DATA_WIFI_ONLY = "sync_data_wifi_only";
    private static final String AUTO_SYNC_DATA_TO_CLOUD = "auto_sync_data_to_cloud";

    private static final String RECORD_MODE = "record_mode";
    private static final String LAST_CHANGELOG_VERSION = "last_changelog_version";
    private static final String SHOW_DIALOG_RATE_APP = "show_dialog_rate_app";
    private static final String COUNT_SHOW_DIALOG_RATE_APP = "count_show_dialog_rate_app";

    private static final String WHITELIST_PHONE_NUMBERS = "whitelist_phone_numbers";
    private static final String BLACKLIST_PHONE_NUMBERS = "blacklist_phone_numbers";

    /**
     * Every boolean getter in this class defaults to true when its key is unset.
     */
    public static boolean isRecordCallEnabled(Context context){
        return PreferenceUtils.getValue(context, RECORD_CALL_ENABLED, true);
    }

    public static String getCallRecordFolder(Context context) {
        // Falls back to StoragePaths.ROOT_DIR until setCallRecordFolder stores a path.
        return PreferenceUtils.getValue(context, FOLDER_CALL_RECORD, StoragePaths.ROOT_DIR);
    }

    public static void setCallRecordFolder(Context context, String folderPath){
        PreferenceUtils.putValue(context, FOLDER_CALL_RECORD, folderPath);
    }
    public static boolean isCallRecorderFolderHidden(Context context){
        return PreferenceUtils.getValue(context, MAKE_CALL_RECORDER_FOLDER_HIDDEN, true);
    }

    public static boolean isShowNotificationWhenRecording(Context context){
        return PreferenceUtils.getValue(context, SHOW_NOTIFICATION_WHEN_RECORDING, true);
    }

    public static boolean isRecordOutgoingCall(Context context) {
        return PreferenceUtils.getValue(context, RECORD_OUTGOING_CALL, true);
    }

    public static boolean isRecordIncomingCall(Context context) {
        return PreferenceUtils.getValue(context, RECORD_INCOMING_CALL, true);
    }


    public static String getOutputFormat(Context context) {
        // The default format text includes the leading dot.
        return PreferenceUtils.getValue(context, OUTPUT_FORMAT, ".amr");
    }

    public static void setOutputFormat(Context context, String outputFormat){
        PreferenceUtils.putValue(context, OUTPUT_FORMAT, outputFormat);
    }

    public static String getAudioSource(Context context) {
        // The audio source is kept as a name string, "DEFAULT" unless set.
        return PreferenceUtils.getValue(context, AUDIO_SOURCE, "DEFAULT");
    }

    public static void setAudioSource(Context context, String audioSource){
        PreferenceUtils.putValue(context, AUDIO_SOURCE, audioSource);
    }

    public static boolean isSyncDataWifiOnly(Context context) {
        return PreferenceUtils.getValue(context, SYNC_DATA_WIFI_ONLY, true);
    }

    public static boolean isAutoSyncDataToCloud(Context context) {
        return PreferenceUtils.getValue(context, AUTO_SYNC_DATA_TO_CLOUD, true);
    }

    public static String getRecordMode(Context context) {
        return PreferenceUtils.getValue(context, RECORD_MODE, "all");
    }

    public static void setRecordMode(Context context, String recordMode){
        PreferenceUtils.putValue(context, RECORD_MODE, recordMode);
    }

    public static void setLastChangelogVersion(Context context, int version){
        PreferenceUtils.putValue(context, LAST_CHANGELOG_VERSION, version);
    }

    public static int getLastChangelogVersion(Context context) {
        // Returns -1 when no changelog version has been stored.
        return PreferenceUtils.getValue(context, LAST_CHANGELOG_VERSION, -1);
    }

    public static void setShowDialogRateApp(Context context, boolean showDialog){
        PreferenceUtils.putValue(context, SHOW_DIALOG_RATE_APP, showDialog);
    }

    public static boolean isShowDialogRateApp(Context context) {
        return PreferenceUtils.getValue(context, SHOW_DIALOG_RATE_APP, true);
    }

    public static void setCountShowDialogRateApp(Context context, int count){
        PreferenceUtils.putValue(context, COUNT_SHOW_DIALOG_RATE_APP, count);
    }

    public static int getCountShowDialogRateApp(Context context) {
        // Starts at 0; only setCountShowDialogRateApp changes the stored count, and this class
        // never increments it.
        return PreferenceUtils.getValue(context, COUNT_SHOW_DIALOG_RATE_APP, 0);
    }

    /**
     * Whitelist and blacklist are separate keys, and neither add checks the other list, so a
     * number may be stored in both.
     */
    public static void addWhitelistPhoneNumber(Context context, String phoneNumber){
        appendToJsonList(context, phoneNumber, WHITELIST_PHONE_NUMBERS);
    }

    public static void addBlacklistPhoneNumber(Context context, String phoneNumber){
        appendToJsonList(context, phoneNumber, BLACKLIST_PHONE_NUMBERS);
    }

    public static void removeWhitelistPhoneNumber(Context context, String phoneNumber){
        removeFromJsonList(context, phoneNumber, WHITELIST_PHONE_NUMBERS);
    }

    public static void removeBlacklistPhoneNumber(Context context, String phoneNumber){
        removeFromJsonList(context, phoneNumber, BLACKLIST_PHONE_NUMBERS);
    }

    public static List<String> getWhitelistPhoneNumbers(Context context) {
        return readJsonList(context, WHITELIST_PHONE_NUMBERS);
    }

    public static List<String> getBlacklistPhoneNumbers(Context context) {
        return readJsonList(context, BLACKLIST_PHONE_NUMBERS);
    }



    /**
     * Reads the array under key, defaulting to empty, appends phoneNumber only if no entry equals
     * it exactly, and writes the array back even when nothing changed. A null phoneNumber makes
     * contains throw; like malformed stored JSON, this is only logged and leaves the stored value
     * as it was.
     */
    private static void appendToJsonList(Context context, String phoneNumber, String key) {
        try {
            String storedJson = PreferenceUtils.getValue(context, key, "[]");
            JSONArray numbers = new JSONArray(storedJson);
            boolean exists = false;
            // The raw text may hold the number only as part of a longer one, so compare entries exactly
            if (storedJson.contains(phoneNumber)) {
                // For example, with ["12345"] stored, adding "234" passes the text check, but no
                // entry equals it, so the result is ["12345","234"].
                for (int i = 0; i < numbers.length() && !exists; i++) {
                    exists = numbers.get(i).equals(phoneNumber);
                }
            }
            if (!exists) {
                numbers.put(phoneNumber);
            }
            PreferenceUtils.putValue(context, key, numbers.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Drops every entry equal to phoneNumber, duplicates included, and keeps entries that only
     * contain it; when the raw text lacks the number at all, nothing is written. For example,
     * removing "234" from ["12345","234"] stores ["12345"]. A null phoneNumber is logged and
     * ignored.
     */
    private static void removeFromJsonList(Context context, String phoneNumber, String key) {
        try {
            String storedJson = PreferenceUtils.getValue(context, key, "[]");
            JSONArray numbers = new JSONArray(storedJson);
            if (storedJson.contains(phoneNumber)) {
                JSONArray result = new JSONArray();
                for(int i = 0; i < numbers.length(); i++){
                    if (!numbers.get(i).equals(phoneNumber)){
                        // getString turns a non-string entry into its text form, so kept entries
                        // are written back as strings.
                        result.put(numbers.getString(i));
                    }
                }

                PreferenceUtils.putValue(context, key, result.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns a new list on each call, so editing it does not change the stored numbers. A missing
     * key gives an empty list, and malformed stored JSON fails at parsing, so it is logged and an
     * empty list is returned.
     */
    private static List<String> readJsonList(Context context, String key) {
        List<String> list = new ArrayList<>();
        try {
            String storedJson = PreferenceUtils.getValue(context, key, "[]");
            JSONArray numbers = new JSONArray(storedJson);
            for(int i = 0; i < numbers.length(); i++) {
                list.add(numbers.getString(i));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return list;
    }


}
