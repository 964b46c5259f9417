/*
 * Exercises the audio editor on a real AMR recording copied into the app's files folder. Before
 * each launch the media player shadow is given a 3400 ms duration for that file. Most tests open
 * the file and wait for the waveform to initialise. They then select a range by typing start and
 * end times, pick an edit mode and save through the name dialog. The saved file is reopened with
 * AudioCutter to count its frames. Other tests cover name validation, an unknown extension,
 * preview rewind, rotation while zoomed, and that nothing is left scheduled once the activity is
 * destroyed. Native graphics lets the waveform render into a screenshot.
 */
package com.studio.callrecorder.ui.edit;

import static com.studio.callrecorder.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.AppLauncher;
import com.studio.callrecorder.ads.StoragePaths;
import com.studio.callrecorder.module_edit.WaveformView;
import com.studio.callrecorder.module_edit.audio.file.AudioCutter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The editor on a real AMR-NB recording (3.40 s, 170 frames of 12.2 kbit/s speech): 1.00-2.50 s
 * selected is frames 50-125, 75 frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorAudioActivityTest {
    /**
     * Expected frame counts: trim keeps 75, removing the middle keeps 170 - 75 = 95, and
     * duplicating gives 170 + 75 = 245.
     */
    private static final int TOTAL = 170;
    private static final int SELECTION = 75;

    @Test
    public void showsWaveformMarkersAndInfo() throws Exception {
        EditorAudioActivity a = open("call_recording.amr");
        WaveformView waveform = a.findViewById(R.id.waveform);
        assertTrue(waveform.isInitialized());
        // The waveform's positions are counted in frames, so its last position equals the
        // 170-frame total.
        assertEquals(TOTAL, waveform.maxPos());
        assertEquals(View.VISIBLE, a.findViewById(R.id.startmarker).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.endmarker).getVisibility());
        // The bitrate is shown as whole kbps, so 12.2 kbit/s speech appears as "12".
        assertEquals("AMR, 8000 Hz, 12 kbps, 3.40 " + a.getString(R.string.lbl_time_seconds),
                ((TextView) a.findViewById(R.id.info)).getText().toString());
        // The end time is filled in after loading, so it is polled rather than read at once.
        waitFor(() -> "3.40".equals(((EditText) a.findViewById(R.id.endtext)).getText().toString()));
        // Writes a rendering of the whole window to target/editor.png.
        AppLauncher.save(a.getWindow().getDecorView(), new File("target/editor.png"));
    }

    @Test
    public void trimSavesTheSelection() throws Exception {
        assertEquals(SELECTION, saveEdit(R.id.btn_trim, "trimmed"));
    }

    @Test
    public void removeMiddleSavesTheRest() throws Exception {
        // 170 frames minus the 75 selected leaves 95.
        assertEquals(TOTAL - SELECTION, saveEdit(R.id.btn_middle, "middle_removed"));
    }

    @Test
    public void duplicateRepeatsTheSelection() throws Exception {
        // The selection is appended once more: 170 + 75 = 245.
        assertEquals(TOTAL + SELECTION, saveEdit(R.id.btn_duplicate, "duplicated"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        EditorAudioActivity a = open("call_recording.amr");
        // A name of only a space counts as empty, so the toast is shown and the dialog stays open
        // for another try.
        MaterialDialog dialog = enterName(a, " ");
        assertEquals(a.getString(R.string.msg_file_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        EditorAudioActivity a = open("call_recording.amr");
        // Creates an empty "taken.amr" in the output folder; the name typed without an extension
        // collides because the saved file gets the source's ".amr".
        File taken = new File(AudioSaver.getOutputDir(a), "taken.amr");
        assertTrue(taken.exists() || taken.createNewFile());
        MaterialDialog dialog = enterName(a, "taken");
        assertEquals(a.getString(R.string.msg_file_name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The file's length is still zero, so the refusal did not overwrite it.
        assertEquals(0, taken.length());
    }

    @Test
    public void unknownExtensionShowsTheError() throws Exception {
        // The same audio under an ".xyz" name; launch skips the wait for the waveform, because
        // loading ends in an error dialog instead.
        EditorAudioActivity a = launch(copy("call_recording.amr", "call.xyz"));
        // The loading ProgressDialog is itself an AlertDialog, so it is excluded; the wait ends on
        // the error dialog, whose message is the error text plus the extension.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.msg_bad_extension_error) + " xyz",
                shadowOf(error).getMessage().toString());
    }

    @Test
    public void rewindInPreviewStaysAtTheSelectionStart() throws Exception {
        // A provider gives every data source a 3400 ms duration, which covers the separate preview
        // source as well.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3400, 0));
        EditorAudioActivity a = open("call_recording.amr");
        type(a.findViewById(R.id.starttext), "1.00");
        type(a.findViewById(R.id.endtext), "2.50");
        // The preview plays for 300 ms of looper time and is then rewound; after another 200 ms a
        // position under 500 ms shows it restarted from the selection start and did not run on.
        click(a.findViewById(R.id.play_preview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(a.findViewById(R.id.rew));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The preview player holds 1.00-2.50 s alone, so its position is time past 1.00 s.
        int progress = ((SeekBar) a.findViewById(R.id.seekbar_preview)).getProgress();
        assertTrue("progress " + progress, progress < 500);
    }

    @Test
    public void rotatingWhileZoomedKeepsTheEndReachable() throws Exception {
        ActivityController<EditorAudioActivity> controller = opened("call_recording.amr");
        EditorAudioActivity a = controller.get();
        click(a.findViewById(R.id.zoom_in));
        // Copies the current configuration and changes only the orientation, so the change the
        // controller delivers is a rotation and nothing else.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        // Gives the layout pass after rotation time to finish before the end time is typed.
        AppLauncher.settle(800);
        type(a.findViewById(R.id.endtext), "3.40");
        WaveformView waveform = a.findViewById(R.id.waveform);
        // Typing the full 3.40 s must put the end marker on the last frame even at the zoom level
        // that was active before rotation.
        assertEquals(waveform.maxPos(), waveform.getEnd());
    }

    @Test
    public void closingLeavesNothingScheduled() throws Exception {
        opened("call_recording.amr").pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of idling following destroy, a next scheduled time of zero means the main
        // looper has no delayed task left, such as a repeating timer.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Selects 1.00-2.50 s by typing the times, picks the mode, saves under the name and reads the
     * saved file's frames back.
     */
    private int saveEdit(int modeButton, String name) throws Exception {
        EditorAudioActivity a = open("call_recording.amr");
        type(a.findViewById(R.id.starttext), "1.00");
        type(a.findViewById(R.id.endtext), "2.50");
        click(a.findViewById(modeButton));
        enterName(a, name);
        // Saving ends with a success toast and then finishes the activity; both are awaited before
        // the file is read.
        waitFor(() -> a.getString(R.string.msg_editor_file_save_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(a::isFinishing);
        File saved = new File(StoragePaths.EDITOR_DIR, name + ".amr");
        // The listener returns true for each progress fraction, so reading runs to the end and the
        // frame count is complete.
        return AudioCutter.create(saved.getPath(), fraction -> true).getNumFrames();
    }

    private MaterialDialog enterName(EditorAudioActivity a, String name) {
        // The save button opens the name dialog; the latest dialog is taken to be that one.
        click(a.findViewById(R.id.btn_save_preview));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        click(dialog.getActionButton(DialogAction.POSITIVE));
        // The dialog is returned so callers can check it is still showing after a refused name.
        return dialog;
    }

    private EditorAudioActivity open(String resource) throws Exception {
        return opened(resource).get();
    }

    private ActivityController<EditorAudioActivity> opened(String resource) throws Exception {
        // The source is always copied as "call.amr", and the copy replaces any earlier one, so
        // each test starts from the same file.
        ActivityController<EditorAudioActivity> controller = controller(copy(resource, "call.amr"));
        waitFor(() -> ((WaveformView) controller.get().findViewById(R.id.waveform)).isInitialized());
        return controller;
    }

    private EditorAudioActivity launch(File file) {
        return controller(file).get();
    }

    private ActivityController<EditorAudioActivity> controller(File file) {
        // The duration is registered for this exact path before the activity is built, because the
        // activity's player is given that path while it starts up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3400, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorAudioActivity.class)
                .putExtra("FILE_PATH", file.getPath());
        // setup drives the activity through create, start and resume, so loading has begun by the
        // time the controller is returned.
        return Robolectric.buildActivity(EditorAudioActivity.class, intent).setup();
    }

    private File copy(String resource, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.copy(new File("src/test/resources", resource).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private void type(EditText field, String text) {
        // Focus is taken first so the text change lands while the field is the one being edited,
        // as with real typing; the assertion fails early if the field cannot be focused.
        assertTrue(field.requestFocus());
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        // Idling after each click runs anything the click handler posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
