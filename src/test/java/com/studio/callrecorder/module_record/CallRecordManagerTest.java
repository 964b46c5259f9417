/*
 * Drives call recording end to end with the phone's call broadcasts and reads the result from
 * CallRecordManager's static recorder, the record repository and posted notifications. Setup
 * grants the permissions, installs one phone-book contact and puts one number on each list. A call
 * rings or dials, goes off-hook, and is counted as recorded when a recorder exists at that moment.
 * It then goes idle, which ends the call and, when it was recorded, saves it. Every broadcast is
 * followed by idling the main looper, so each receiver has run before anything is asserted.
 */
package com.studio.callrecorder.module_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.helper.RecordingLoader;

import com.studio.callrecorder.PhoneBook;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The application from the manifest has started (and with it the call listener, recording being
 * on by default); calls arrive as the phone's PHONE_STATE / NEW_OUTGOING_CALL broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordManagerTest {
    /**
     * WHITE is only on the whitelist, BLACK only on the blacklist and CONTACT only in the phone
     * book, so each mode below can be told apart by these three calls.
     */
    static final String WHITE = "0901111111", BLACK = "0902222222", CONTACT = "0903333333";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS);
        // The contact's name is what the outgoing record is later expected to carry.
        PhoneBook.install(Collections.singletonMap(CONTACT, "Alice"));
        AppSettings.addWhitelistPhoneNumber(app, WHITE);
        AppSettings.addBlacklistPhoneNumber(app, BLACK);
    }

    private void send(Intent intent) {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers now,
        // otherwise the next assertion would see the state from before the call event.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state, String number) {
        // The number travels only with RINGING; OFFHOOK and IDLE are sent with a null number, so
        // the manager has to remember it from the ringing or dialing event.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** Rings (or dials) and answers; the recorder of the call, or null when it is not recorded. */
    private MediaRecorder answer(String number, boolean incoming) {
        // An incoming call gives its number with RINGING and an outgoing one with
        // NEW_OUTGOING_CALL; both then go OFFHOOK, which is where recording starts.
        if (incoming) phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        else send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Read right after OFFHOOK, while the call is still active, so a null means the call was
        // skipped.
        return CallRecordManager.recorder;
    }

    private boolean call(String number, boolean incoming) {
        // The result is taken before IDLE ends the call, and IDLE always follows, so every call
        // leaves the manager idle for the next one.
        boolean recorded = answer(number, incoming) != null;
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        return recorded;
    }

    /**
     * One mode is checked with three calls: an incoming whitelisted call, an incoming blacklisted
     * call and an outgoing call to the contact.
     */
    private void assertMode(String mode, boolean white, boolean black, boolean contactOutgoing) {
        AppSettings.setRecordMode(app, mode);
        assertEquals(mode + " whitelisted", white, call(WHITE, true));
        assertEquals(mode + " blacklisted", black, call(BLACK, true));
        assertEquals(mode + " outgoing to a contact", contactOutgoing, call(CONTACT, false));
    }

    @Test public void modeAllRecordsEveryCall() { assertMode("all", true, true, true); }

    /**
     * The contact is skipped only because it is in the phone book; WHITE and BLACK are not
     * contacts, so both are still recorded.
     */
    @Test public void modeIgnoreContactListSkipsContacts() { assertMode("ignore_contact_list", true, true, false); }

    @Test public void modeIgnoreWhiteListSkipsWhitelist() { assertMode("ignore_white_list", false, true, true); }

    /**
     * Even the outgoing call to the contact is skipped here; only the blacklisted number is
     * recorded.
     */
    @Test public void modeOnlyBlackListRecordsBlacklistOnly() { assertMode("only_black_list", false, true, false); }

    @Test
    public void directionSettingsSkipIncomingOrOutgoing() {
        // The direction switches have no setter here, so the raw preference keys are written; with
        // incoming off, only the outgoing call is recorded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("record_incoming_call", false).commit();
        assertFalse(call(WHITE, true));
        assertTrue(call(CONTACT, false));
        // Turns incoming back on and outgoing off in one commit, which reverses the earlier result
        // for both calls.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("record_incoming_call", true)
                .putBoolean("record_outgoing_call", false).commit();
        assertTrue(call(WHITE, true));
        assertFalse(call(CONTACT, false));
    }

    @Test
    public void recordedCallConfiguresRecorderNotifiesAndSaves() {
        // ".aac" with the VOICE_COMMUNICATION source is expected to produce an AAC_ADTS container,
        // the AAC encoder and the matching MediaRecorder audio source.
        AppSettings.setOutputFormat(app, ".aac");
        AppSettings.setAudioSource(app, "VOICE_COMMUNICATION");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        ShadowMediaRecorder recorder = shadowOf(answer(BLACK, true));
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String path = recorder.getOutputPath();
        // The file is named by direction and number inside the recording directory, such as
        // ".../incoming_0902222222_<stamp>.aac", and ends with the chosen extension.
        assertTrue(path, path.startsWith(RecordingLoader.getRecordingDirectory(app).getAbsolutePath() + "/incoming_" + BLACK + "_"));
        assertTrue(path, path.endsWith(".aac"));
        // Notification 101 is shown only while recording; going idle cancels it and posts 102.
        assertNotNull(notifications.getNotification(101));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(notifications.getNotification(101));
        assertNotNull(notifications.getNotification(102));

        // The call is saved once it ends; its stored path must match the path the recorder wrote
        // to.
        List<CallRecord> incoming = DataManager.getInstance().getRecordRepository().getIncomingRecords();
        assertEquals(1, incoming.size());
        assertEquals(BLACK, incoming.get(0).getPhoneNumber());
        assertEquals(path, incoming.get(0).getPath());

        // The output format is read when each call starts, so switching to ".mp4" affects the next
        // call and selects MPEG_4.
        AppSettings.setOutputFormat(app, ".mp4");
        recorder = shadowOf(answer(CONTACT, false));
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().contains("/outgoing_" + CONTACT + "_"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        List<CallRecord> outgoing = DataManager.getInstance().getRecordRepository().getOutgoingRecords();
        assertEquals(1, outgoing.size());
        // The outgoing record takes its name from the phone book, not the number.
        assertEquals("Alice", outgoing.get(0).getName());
        assertTrue(outgoing.get(0).isOutgoingCall());
    }

    @Test
    public void disableRecordingStopsListeningUntilEnabled() {
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The manager registers its phone-state receiver when the application starts.
        assertTrue(shadowOf(app).hasReceiverForIntent(phoneState));
        ShadowMediaRecorder recorder = shadowOf(answer(WHITE, true));

        // Disabling in the middle of a call releases the live recorder, still saves that call as
        // the single incoming record, and unregisters the receiver, so the next call is not
        // recorded at all.
        CallRecordManager.disableRecording(app);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(1, DataManager.getInstance().getRecordRepository().getIncomingRecords().size());
        assertFalse(shadowOf(app).hasReceiverForIntent(phoneState));
        assertFalse(call(BLACK, true));

        // Enabling registers the receiver again, and a blacklisted call is recorded once more.
        CallRecordManager.enableRecording(app);
        assertTrue(call(BLACK, true));
    }
}
