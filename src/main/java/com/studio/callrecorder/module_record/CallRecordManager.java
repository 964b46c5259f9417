package com.studio.callrecorder.module_record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.helper.ContactLookup;
import com.studio.callrecorder.helper.NotificationHelper;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.helper.SyncStarter;
import com.utils.AppLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records phone calls. A receiver registered on the application context follows the call state
 * (ringing with the caller's number, a new outgoing call with its number, off-hook, idle); on
 * off-hook a call that the settings allow is recorded into the record folder, and on idle the
 * file is saved as a record.
 */
public class CallRecordManager {

    private static BroadcastReceiver callReceiver;
    private static boolean listening = false;

    private static String phoneNumber;
    private static boolean incomingCall = false;
    private static boolean inCall = false;

    static MediaRecorder recorder;
    private static File recordFile;

    /**
     * Runs on every process start. Listening starts only with startListening or enableRecording.
     */
    public static void init(Context context) {
        callReceiver = new CallStateReceiver();
        listening = false;
    }

    /**
     * Starts listening for calls. Does nothing while already listening.
     */
    public static void startListening(Context context) {
        if (listening)
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.getApplicationContext().registerReceiver(callReceiver, filter);
        listening = true;
    }

    /**
     * Called when the record switch turns on, before the preference stores the new value.
     */
    public static void enableRecording(Context context) {
        startListening(context);
    }

    /**
     * Stops listening at once. A call being recorded is stopped and saved.
     */
    public static void disableRecording(Context context) {
        if (!listening)
            return;

        context.getApplicationContext().unregisterReceiver(callReceiver);
        listening = false;
        endCall(context.getApplicationContext());
    }

    private static class CallStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                // Comes before the off-hook state of the outgoing call.
                if (!inCall) {
                    phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    incomingCall = false;
                }
                return;
            }

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // A second call ringing during a call does not change the one being recorded.
                if (!inCall) {
                    incomingCall = true;
                    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (number != null)
                        phoneNumber = number;
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                if (!inCall) {
                    inCall = true;
                    if (shouldRecord(context, phoneNumber, incomingCall))
                        startRecorder(context, phoneNumber, incomingCall);
                }
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                endCall(context);
            }
        }
    }

    private static void endCall(Context context) {
        stopRecorder(context);
        inCall = false;
        phoneNumber = null;
        incomingCall = false;
    }

    /**
     * Applies the direction settings, then the record mode: "all" records every call,
     * "ignore_contact_list" skips numbers found in the contacts, "ignore_white_list" skips
     * whitelist numbers and "only_black_list" records blacklist numbers only.
     */
    private static boolean shouldRecord(Context context, String number, boolean incoming) {
        if (incoming ? !AppSettings.isRecordIncomingCall(context) : !AppSettings.isRecordOutgoingCall(context))
            return false;

        String recordMode = AppSettings.getRecordMode(context);
        if (recordMode.equals("ignore_contact_list")) {
            return number == null || ContactLookup.findContact(context, number) == null;
        } else if (recordMode.equals("ignore_white_list")) {
            return !isInList(AppSettings.getWhitelistPhoneNumbers(context), number);
        } else if (recordMode.equals("only_black_list")) {
            return isInList(AppSettings.getBlacklistPhoneNumbers(context), number);
        }
        return true;
    }

    private static boolean isInList(List<String> phoneNumbers, String number) {
        if (number == null)
            return false;
        for (String item : phoneNumbers) {
            if (PhoneNumberUtils.compare(item, number))
                return true;
        }
        return false;
    }

    /**
     * The file name is the direction, the number (when known) and the time, joined by '_', so
     * that RecordingLoader.buildRecord reads the direction and the number back. Example:
     * "incoming_0123456789_20240131T142500.amr".
     */
    private static void startRecorder(Context context, String number, boolean incoming) {
        String format = AppSettings.getOutputFormat(context);
        String time = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
        String fileName = (incoming ? "incoming" : "outgoing") + "_"
                + (number != null && !number.isEmpty() ? number + "_" : "") + time + format;
        recordFile = new File(RecordingLoader.getRecordingDirectory(context), fileName);

        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(getAudioSource(context));
            if (format.equals(".3gp")) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else if (format.equals(".aac")) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else if (format.equals(".mp4")) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            AppLogger.log("Recording " + recordFile.getAbsolutePath());
        } catch (Exception ex) {
            AppLogger.logException(ex);
            recorder.release();
            recorder = null;
            recordFile.delete();
            return;
        }

        if (AppSettings.isShowNotificationWhenRecording(context))
            NotificationHelper.showCallNotification(context, number);
    }

    /**
     * Does nothing when no call is being recorded. A recording that fails to stop (no audio
     * received) is deleted instead of saved.
     */
    private static void stopRecorder(Context context) {
        if (recorder == null)
            return;

        boolean stopped = true;
        try {
            recorder.stop();
        } catch (Exception ex) {
            AppLogger.logException(ex);
            stopped = false;
        }
        recorder.release();
        recorder = null;
        NotificationHelper.cancelCallNotification(context);

        if (!stopped) {
            recordFile.delete();
            return;
        }

        CallRecord record = RecordingLoader.buildRecord(context, recordFile);
        DataManager.getInstance().getRecordRepository().saveRecord(record);
        NotificationHelper.showRecordedNotification(context, phoneNumber);
        SyncStarter.start(context);
    }

    private static int getAudioSource(Context context) {
        switch (AppSettings.getAudioSource(context)) {
            case "MIC":
                return MediaRecorder.AudioSource.MIC;
            case "VOICE_UPLINK":
                return MediaRecorder.AudioSource.VOICE_UPLINK;
            case "VOICE_DOWNLINK":
                return MediaRecorder.AudioSource.VOICE_DOWNLINK;
            case "VOICE_CALL":
                return MediaRecorder.AudioSource.VOICE_CALL;
            case "CAMCORDER":
                return MediaRecorder.AudioSource.CAMCORDER;
            case "VOICE_RECOGNITION":
                return MediaRecorder.AudioSource.VOICE_RECOGNITION;
            case "VOICE_COMMUNICATION":
                return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            default:
                return MediaRecorder.AudioSource.DEFAULT;
        }
    }
}
