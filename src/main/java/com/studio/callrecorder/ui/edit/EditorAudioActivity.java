/*
 * Runs an audio editing screen for the file named by the FILE_PATH extra: a waveform with start
 * and end markers, full and preview playback, and saving the edit. Positions are kept as waveform
 * pixels at the current zoom, and they become milliseconds, seconds, frames or byte offsets only
 * through mWaveformView and the AudioCutter. editMode picks the edit: 0 keeps the selection, 1
 * drops it, 2 repeats it, and the preview plays modes 1 and 2 as two byte ranges chained by
 * completion listeners. Loading runs on two background threads whose results reach the UI through
 * uiHandler.
 */
package com.studio.callrecorder.ui.edit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.studio.callrecorder.module_edit.GuidePrefs;
import com.studio.callrecorder.module_edit.MarkerView;
import com.studio.callrecorder.module_edit.MediaMetadata;
import com.studio.callrecorder.module_edit.PlaybackController;
import com.studio.callrecorder.module_edit.TimeInputFilter;
import com.studio.callrecorder.module_edit.WaveformView;
import com.studio.callrecorder.module_edit.audio.file.AudioCutter;
import com.studio.callrecorder.ui.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class EditorAudioActivity extends BaseActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    /**
     * ButterKnife binds these views in setupViews. That method runs again on every configuration
     * change, so the references are replaced then, and code that uses them must run after
     * setupViews.
     */
    @BindView(R.id.audio_name)
    TextView mAudioName;
    @BindView(R.id.info)
    TextView mInfo;
    @BindView(R.id.waveform)
    WaveformView mWaveformView;
    @BindView(R.id.startmarker)
    MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    MarkerView mEndMarker;
    @BindView(R.id.starttext)
    EditText mStartText;
    @BindView(R.id.endtext)
    EditText mEndText;
    @BindView(R.id.play_preview)
    ImageButton mPlayPreview;
    @BindView(R.id.seekbar_preview)
    SeekBar mSeekbar;
    @BindView(R.id.timer_current_preview)
    TextView mTimerCurrentPreview;
    @BindView(R.id.play)
    ImageButton mPlayButton;
    @BindView(R.id.btn_trim)
    LinearLayout mTrim;
    @BindView(R.id.btn_middle)
    LinearLayout mMiddle;
    @BindView(R.id.btn_duplicate)
    LinearLayout mDuplicate;
    @BindView(R.id.time_size_preview)
    TextView mTimerPreview;
    @BindView(R.id.zoom_in)
    ImageView mZoomInButton;
    @BindView(R.id.zoom_out)
    ImageView mZoomOutButton;
    @BindView(R.id.wave_background)
    ImageView mWaveBgImage;
    @BindView(R.id.btn_save_preview)
    ImageButton mSavePreview;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Shown by loadAudioFile and dismissed from the loader thread when decoding ends or fails.
     * onDestroy also dismisses it when it is non-null.
     */
    private ProgressDialog loadProgressDialog;
    /**
     * Created in onCreate on the main thread, so everything posted to it runs on the UI thread:
     * the position updater, loader results and delayed marker work.
     */
    private Handler uiHandler;
    /**
     * Holds null until the decoding thread in loadAudioFile assigns it. Playback reads byte
     * offsets from it, and saveEdit hands it to AudioSaver.
     */
    private AudioCutter soundFile;
    private File audioFile;
    /**
     * Taken from the last dot of the name and includes that dot, so "call.amr" gives ".amr".
     * AudioSaver uses it for the output name check and the save.
     */
    private String fileExtension;
    private String title;
    private String artist;
    /**
     * Set while the arrow keys step a marker through markerLeft or markerRight. It is cleared on
     * key up or on marker focus, and waveformDraw does not ease the scroll toward targetOffset
     * while it is set.
     */
    private boolean dragging;
    /**
     * X of the latest touch-down on the waveform or a marker. Drags measure their delta from it,
     * and a short tap adds scrollOffset to it to get the tapped pixel.
     */
    private float touchX;
    /**
     * scrollOffset at touch-down. waveformTouchMove recomputes the offset from this anchor on each
     * move instead of adding up small steps.
     */
    private int startScrollOffset;
    /**
     * Marker positions saved at touch-down, so a marker drag applies the whole finger delta to
     * these fixed values.
     */
    private int startMarkerStartPos;
    /**
     * Selection bounds in pixels at the current zoom. The zoom handlers reload both from the
     * waveform view, because a pixel means a different time after zooming.
     */
    private int startPos;
    /**
     * Last values positionUpdater wrote into the time fields. Setting them to -1 forces the next
     * run to rewrite both fields.
     */
    private int lastStartPos;
    private int endMarkerStartPos;
    private int endPos;
    /**
     * Pixel width of the whole file at the current zoom, and the upper bound used by clampPixel.
     * It is 0 until a sound file reaches the waveform view.
     */
    private int maxPixel;
    private int lastEndPos;
    /**
     * Both margins are 10 dp turned into pixels, so a density of 2.0 gives 20.
     */
    private int startMarginTop;
    private int endMarginBottom;
    private int screenWidth;
    /**
     * Limits updates of the loading dialog to at most one every 100 ms.
     */
    private long lastProgressTime;
    /**
     * Cleared when the loading dialog is cancelled. The progress listener returns it to
     * AudioCutter, and the loader thread finishes the activity instead of showing the file when it
     * is false.
     */
    private boolean loadingActive;
    /**
     * playStartMs, playEndMs and playOffsetMs are always filled from pixelsToMillisecs,
     * so they hold milliseconds of the source file. playOffsetMs is the file time at which the
     * current player's data begins, or 0 when the player holds the whole file.
     */
    private int playEndMs;
    private int playStartMs;
    private int playOffsetMs;
    /**
     * True after the preview button and false after the play button or at load. When false,
     * startPlayback reloads the whole file; when true, it tries to load only the byte range being
     * played.
     */
    private boolean previewMode;
    private float density;
    /**
     * 0 keeps only the selection, 1 removes it and keeps both sides, 2 keeps the file up to the
     * end marker and then replays from the start marker. Preview, the length label and saveEdit
     * all branch on it.
     */
    private int editMode;
    /**
     * Kept so saveEdit can ignore a new request while the previous save reports isSaving.
     */
    private AudioSaver saveTask;
    /**
     * Tells whether playback came from the preview button. It decides which button shows pause,
     * whether the seek bar offset is applied, and whether fast forward and rewind are clamped to
     * the play range.
     */
    private boolean previewActive;
    private boolean layoutApplied;
    /**
     * Shares preview state between the playback methods and the seek bar listener: the result-time
     * offset, the play-through flag, the second-part flag and whether the offset applies.
     */
    private PlaybackController playbackController;
    private String filePath;
    /**
     * onDestroy deletes both the file at tempFilePath and the content entry at tempUri when the
     * path is non-null.
     */
    private Uri tempUri;
    private String tempFilePath;
    /**
     * Built in onSoundFileLoaded and shown on every updateDisplay. It stays empty until the file
     * has loaded.
     */
    private String infoText = "";
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    /**
     * Set by each start method and cleared by stopPlayback. Each start method reads it as a
     * toggle, so calling one while it is true stops playback and returns.
     */
    private boolean playing;
    /**
     * Pixel shown at the left edge of the waveform view. updateDisplay eases it toward
     * targetOffset, or moves it by flingVelocity, one redraw at a time.
     */
    private int scrollOffset;
    /**
     * Fling speed. Each redraw scrolls by a thirtieth of it and then brings it 80 closer to zero.
     */
    private int flingVelocity;
    private int targetOffset;
    /**
     * Time of the last waveform touch-down, used to tell a short tap from a drag.
     */
    private long touchDownTime;
    /**
     * Mirrors the start marker's alpha, so the marker is only hidden or shown again when its state
     * changes, not on every frame.
     */
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * True while a finger is on the waveform or a marker. setOffsetClamped ignores requests then,
     * and updateDisplay skips fling and easing.
     */
    private boolean touchActive;
    /**
     * Measured waveform width, stored on each draw. It is 0 before the first draw, so centring on
     * a marker then uses an offset equal to the marker's pixel.
     */
    private int viewWidth;
    /**
     * The field that changed last, so textCheckRunnable knows which bound to pull back when start
     * passes end.
     */
    private EditText lastEditedText;

    /**
     * Only parses while the field has focus, so text written by positionUpdater does not feed back
     * into startPos. Text such as "" or "." throws NumberFormatException and leaves startPos as it
     * was.
     */
    @OnTextChanged(R.id.starttext)
    public void onStartTextChanged(Editable s) {
        lastEditedText = mStartText;
        textHandler.removeCallbacks(textCheckRunnable);
        if (mStartText.hasFocus()) {
            try {
                startPos = mWaveformView.secondsToPixels(Double.parseDouble(mStartText.getText().toString()));
                updateDisplay();
            } catch (NumberFormatException e) {
            }
        }

        // Removing and reposting on every change means the check runs once, 2 s after the last
        // keystroke in either field.
        textHandler.postDelayed(textCheckRunnable, 2000);

        updateTimerDisplay();
    }

    /**
     * Works like the start field, but the typed time is capped at maxPixel. For example, 999 typed
     * for a 60 s file puts endPos at the end of the file.
     */
    @OnTextChanged(R.id.endtext)
    public void onEndTextChanged(Editable s) {
        lastEditedText = mEndText;
        textHandler.removeCallbacks(textCheckRunnable);
        if (mEndText.hasFocus()) {
            try {
                if (maxPixel < mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString())))
                    endPos = maxPixel;
                else
                    endPos = mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()));
                updateDisplay();
            } catch (NumberFormatException e) {
            }
        }

        textHandler.postDelayed(textCheckRunnable, 2000);

        updateTimerDisplay();
    }

    private Handler textHandler = new Handler();

    /**
     * Refills a blank field with the time of pixel 0, then pulls the edited bound back if start
     * now lies after end. For example, start typed as 40 with end at 30 sets start to 30 and shows
     * the message.
     */
    private Runnable textCheckRunnable = () -> {
        if (TextUtils.isEmpty(mStartText.getText().toString().trim()))
            mStartText.setText(formatPixelTime(0));

        if (TextUtils.isEmpty(mEndText.getText().toString().trim()))
            mEndText.setText(formatPixelTime(0));

        if (lastEditedText != null) {
            if (lastEditedText == mStartText) {
                if (startPos > endPos) {
                    startPos = endPos;
                    mStartText.setText(formatPixelTime(startPos));
                    // Recording the value just written stops positionUpdater from writing the same
                    // text again.
                    lastStartPos = startPos;
                    NetworkUtils2.showMessage(this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            } else if (lastEditedText == mEndText) {
                if (startPos > endPos) {
                    // Here the end field was edited last, so end moves up to start rather than
                    // start moving down.
                    endPos = startPos;
                    mEndText.setText(formatPixelTime(endPos));
                    lastEndPos = endPos;
                    NetworkUtils2.showMessage(this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            }
        }
    };

    // Keeps the time fields in sync with the markers while they are not being edited
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // A focused field is being typed in, so it is skipped and the user's text is not
            // overwritten mid-edit.
            if (startPos != lastStartPos && !mStartText.hasFocus()) {
                mStartText.setText(formatPixelTime(startPos));
                lastStartPos = startPos;
            }
            if (endPos != lastEndPos && !mEndText.hasFocus()) {
                mEndText.setText(formatPixelTime(endPos));
                lastEndPos = endPos;
            }
            // The updater reposts itself, so it runs every 200 ms until onDestroy removes it.
            uiHandler.postDelayed(this, 200);
        }
    };

    /**
     * Fetches the system AudioManager once and reuses it for focus requests and releases.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Returns true only when focus is granted. The preview button does nothing without it, while
     * the start methods still prepare the player but skip start().
     */
    private boolean requestAudioFocus() {
        AudioManager am = getAudioManager();
        int ret = am.requestAudioFocus(
                focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Only a permanent focus loss stops playback; transient losses are ignored. The same instance
     * is passed to abandonAudioFocus, so the system can match the release to the request.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
                            stopPlayback();
                        }
                    }
                }
            };

    /**
     * Switching modes stops playback, because a running preview follows the segments and seek bar
     * range of the previous mode.
     */
    @OnClick(R.id.btn_duplicate)
    public void onDuplicate(View view) {
        editMode = 2;
        updateEditModeButtons();
        updateTimerDisplay();
        stopPlayback();
    }

    /**
     * The waveform view rescales its own markers and offset when zooming, so the pixel fields are
     * read back from it. Setting targetOffset equal to scrollOffset keeps the display from easing
     * toward a stale target.
     */
    @OnClick(R.id.zoom_in)
    public void onZoomIn(View view) {
        mWaveformView.zoomIn();
        startPos = mWaveformView.getStart();
        endPos = mWaveformView.getEnd();
        maxPixel = mWaveformView.maxPos();
        scrollOffset = mWaveformView.getOffset();
        targetOffset = scrollOffset;
        updateZoomButtons();
        updateDisplay();
    }

    @OnClick(R.id.zoom_out)
    public void onZoomOut(View view) {
        mWaveformView.zoomOut();
        startPos = mWaveformView.getStart();
        endPos = mWaveformView.getEnd();
        maxPixel = mWaveformView.maxPos();
        scrollOffset = mWaveformView.getOffset();
        targetOffset = scrollOffset;
        updateZoomButtons();
        updateDisplay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home button ends the screen with RESULT_CANCELED. The guide item opens the guide outside
     * the first-run flow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.act_guide) {
            new GuideDialog().show(this, false);
        }

        // application bar menu
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing without audio focus. A running full playback is stopped first; a running
     * preview reaches the start method with playing still set, so a second tap stops it. The seek
     * bar maximum is the length of the result, and the controller offset is the result time at
     * which the second part starts.
     */
    @OnClick(R.id.play_preview)
    public void onPlayPreview(View view) {
        if (requestAudioFocus()) {
            if (playing && !previewActive) {
                stopPlayback();
            }
            previewMode = true;
            int resultMs;
            previewActive = true;
            playbackController.setPreviewing(true);

            switch (editMode) {
                case 0:
                    playbackController.setOffset(mWaveformView.pixelsToMillisecs(startPos));
                    playbackController.setPlayThrough(false);
                    startPlayback(startPos);
                    break;
                case 1:
                    // The result is the file minus the selection. For a 60 s file with 10..25 s
                    // selected: 60000 - (25000 - 10000) = 45000 ms.
                    resultMs = mWaveformView.pixelsToMillisecs(maxPixel) -
                            (mWaveformView.pixelsToMillisecs(endPos) - mWaveformView.pixelsToMillisecs(startPos));
                    // In the result, the part after the selection begins where the selection
                    // began, so the second part's player time 0 maps to startPos in milliseconds.
                    playbackController.setOffset(mWaveformView.pixelsToMillisecs(startPos));
                    playbackController.setPlayThrough(true);
                    playSegmentSkippingSelection(playbackController.isPlayThrough(), resultMs, 0, startPos);
                    break;
                case 2:
                    // The result is the file plus another copy of the selection: 60000 + 15000 =
                    // 75000 ms for the example above.
                    resultMs = mWaveformView.pixelsToMillisecs(maxPixel) +
                            (mWaveformView.pixelsToMillisecs(endPos) - mWaveformView.pixelsToMillisecs(startPos));
                    // The replay starts in the result where the first part ended, at the end
                    // marker, so the offset is endPos in milliseconds.
                    playbackController.setOffset(mWaveformView.pixelsToMillisecs(endPos));
                    playbackController.setPlayThrough(true);
                    playSegmentRepeatingSelection(playbackController.isPlayThrough(), resultMs, 0, endPos);
                    break;
                default:
                    startPlayback(startPos);
                    break;
            }
        }

    }

    @OnClick(R.id.btn_trim)
    public void onTrim(View view) {
        editMode = 0;
        updateEditModeButtons();
        // An empty selection only shows a warning; the mode still switches to 0.
        if ((startPos == endPos)) {
            NetworkUtils2.showMessage(this, R.string.msg_start_time_equal_end_time);
        }
        updateTimerDisplay();
        stopPlayback();
    }

    /**
     * Returning true consumes the touch, so the seek bar can only be dragged while a preview is
     * running.
     */
    @OnTouch(R.id.seekbar_preview)
    public boolean onTouch(View v, MotionEvent event) {
        return !playbackController.isPreviewing();
    }

    @OnClick(R.id.btn_middle)
    public void onMiddle(View view) {
        editMode = 1;
        updateEditModeButtons();
        updateTimerDisplay();
        stopPlayback();
    }

    /**
     * setupViews must run before loadAudioFile, which needs the bound fields and the dialog.
     * positionUpdater starts before any file is loaded and writes empty text, because
     * formatPixelTime returns "" until the waveform is initialized.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        tempFilePath = null;
        tempUri = null;
        mediaPlayer = null;
        playing = false;
        layoutApplied = false;
        Bundle extras = getIntent().getExtras();
        // The path is required; loadAudioFile and getDisplayName both build a File from it.
        filePath = extras.getString("FILE_PATH");
        soundFile = null;
        dragging = false;
        editMode = 0;
        uiHandler = new Handler();
        playbackController = new PlaybackController();
        setupViews();
        uiHandler.postDelayed(positionUpdater, 200);
        loadAudioFile();
        updateTimerDisplay();
        // The guide opens on its own only while it is enabled and its shown count is below 3.
        if (GuidePrefs.isGuideEnabled(this) && GuidePrefs.getGuideShownCount(this) < 3) {
            new GuideDialog().show(this, true);
        }
    }

    /**
     * Releases the player and audio focus and removes both self-reposting runnables, so no posted
     * work touches the destroyed views. The loading dialog is dismissed, and the temporary file
     * and its content entry are deleted when one was recorded.
     */
    @Override
    protected void onDestroy() {
        Log.i("RingtoneMaker", "EditActivity OnDestroy");
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        getAudioManager().abandonAudioFocus(focusListener);
        uiHandler.removeCallbacks(positionUpdater);
        progressHandler.removeCallbacks(progressUpdater);
        if (loadProgressDialog != null) {
            loadProgressDialog.dismiss();
        }
        if (tempFilePath != null) {
            try {
                if (!new File(tempFilePath).delete())
                    showExceptionResult(new Exception(), R.string.msg_delete_tmp_error);
                getContentResolver().delete(tempUri, null, null);
            } catch (Exception ex) {
                showExceptionResult(new Exception(), R.string.msg_delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // setupViews replaces the waveform view, so the zoom is read before that call and applied
        // again to the new view after a 500 ms delay.
        int zoomLevel = this.mWaveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        layoutApplied = false;
        setupViews();
        updateZoomButtons();

        // setZoomLevel comes first, maxPixel is read from the zoomed view, and the start marker is
        // focused last, so its offset is clamped against the zoomed width.
        uiHandler.postDelayed(() -> {
            // The zoom and its maxPixel come first, so the marker focus clamps at the zoomed end.
            mWaveformView.setZoomLevel(zoomLevel);
            maxPixel = mWaveformView.maxPos();
            mStartMarker.requestFocus();
            markerFocus(mStartMarker);
            mWaveformView.setDensity(density);
            updateDisplay();
        }, 500);
    }

    /**
     * Space toggles playback from the start marker. Clearing offsetApplied makes the seek bar show
     * the raw player position.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                playbackController.setOffsetApplied(false);
                startPlayback(startPos);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * updateDisplay ends in invalidate, which triggers this callback again, so the display keeps
     * animating frame by frame while the scroll is short of its target, audio plays or a fling
     * runs, and the loop stops once none of these holds.
     */
    @Override
    public void waveformDraw() {
        viewWidth = mWaveformView.getMeasuredWidth();
        if (targetOffset != scrollOffset && !dragging) {
            updateDisplay();
        } else if (playing) {
            updateDisplay();
        } else if (flingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * A new touch stops any fling, and the current offset becomes the anchor for the drag.
     */
    @Override
    public void waveformTouchStart(float x) {
        touchActive = true;

        touchX = x;
        startScrollOffset = scrollOffset;
        flingVelocity = 0;
        touchDownTime = System.currentTimeMillis();
    }


    @Override
    public void waveformTouchMove(float x) {
        // Moving the finger left raises the offset. With the touch at x 300 and the finger now at
        // 250, the offset grows by 50 and the waveform follows the finger.
        int newOffset = (int) (startScrollOffset + (touchX - x));
        newOffset = clampPixel(newOffset);
        scrollOffset = newOffset;
        updateDisplay();
    }

    @Override
    public void waveformTouchEnd() {
        touchActive = false;

        // Making the target equal to where the drag left off stops the easing from pulling the
        // view back.
        targetOffset = scrollOffset;
        long elapsedMsec = System.currentTimeMillis() - touchDownTime;
        // Only a short tap seeks or starts playback
        if (elapsedMsec >= 300)
            return;

        if (playing) {
            // The tapped pixel becomes file time and is compared with the current play range.
            // Seeking subtracts playOffsetMs: with a subset starting at 10000 ms, a tap at 12500
            // ms seeks to 2500.
            int seekMs = mWaveformView.pixelsToMillisecs((int) (touchX + scrollOffset));
            if (seekMs >= playStartMs && seekMs < playEndMs) {
                mediaPlayer.seekTo(seekMs - playOffsetMs);
            } else {
                stopPlayback();
            }
        } else {
            // A tap while stopped starts playback from the tapped pixel, with the seek bar on raw
            // player time.
            playbackController.setOffsetApplied(false);
            startPlayback((int) (touchX + scrollOffset));
        }
    }

    @Override
    public void waveformFling(float velocity) {
        touchActive = false;

        targetOffset = scrollOffset;
        // The velocity is negated because a finger moving right should move the view toward
        // earlier audio, which means a lower offset.
        flingVelocity = (int) (-velocity);
        updateDisplay();
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        touchActive = true;
        touchX = x;
        startMarkerStartPos = startPos;
        endMarkerStartPos = endPos;
        // Hides the keyboard so typing in a time field ends while a marker is dragged.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(marker.getWindowToken(), 0);
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - touchX;

        // Dragging the start marker moves the whole selection, and each bound is clamped on its
        // own, so the width can shrink at an edge. Start 100, end 300, maxPixel 350 and a delta of
        // +100 give start 200 and end 350.
        if (marker == mStartMarker) {
            startPos = clampPixel((int) (startMarkerStartPos + delta));
            endPos = clampPixel((int) (endMarkerStartPos + delta));
        } else {
            // Dragging the end marker moves only the end, and it is held at or after the start.
            endPos = clampPixel((int) (endMarkerStartPos + delta));
            if (endPos < startPos)
                endPos = startPos;
        }

        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        touchActive = false;
        if (marker == mStartMarker) {
            // On release the view is centred on the marker that was dragged.
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public void markerLeft(MarkerView marker, int step) {
        dragging = true;
        if (marker == mStartMarker) {
            int oldStartPos = startPos;
            // The step is in pixels.
            startPos = clampPixel(startPos - step);

            // The end follows by the distance the start actually moved after clamping. Start 5
            // with step 10 gives start 0, so the end moves back 5, not 10.
            endPos = clampPixel(endPos - (oldStartPos - startPos));
            scrollToStartMarker();
        }
        if (marker == mEndMarker) {
            // When the end sits on the start, stepping it left moves both together, which keeps
            // the end from passing the start.
            if (endPos == startPos) {
                startPos = clampPixel(startPos - step);
                endPos = startPos;
            } else {
                endPos = clampPixel(endPos - step);
            }
            scrollToEndMarker();
        }

        updateDisplay();
    }

    @Override
    public void markerRight(MarkerView marker, int step) {
        dragging = true;
        if (marker == mStartMarker) {
            int oldStartPos = startPos;
            startPos += step;
            if (startPos > maxPixel)
                startPos = maxPixel;
            // The end follows the start by the start's real movement, and both are capped at
            // maxPixel.
            endPos += startPos - oldStartPos;
            if (endPos > maxPixel)
                endPos = maxPixel;
            scrollToStartMarker();
        }
        if (marker == mEndMarker) {
            endPos += step;
            if (endPos > maxPixel)
                endPos = maxPixel;
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public void markerKeyUp() {
        // Clearing dragging lets waveformDraw resume easing toward the target.
        dragging = false;

        updateDisplay();
    }

    @Override
    public void markerDraw() {
    }

    @Override
    public void markerEnter(MarkerView marker) {
    }

    @Override
    public void markerFocus(MarkerView marker) {
        dragging = false;
        if (marker == mStartMarker) {
            setOffsetToStartMarker();
        } else {
            setOffsetToEndMarker();
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    /**
     * Rebuilds the whole view tree; onCreate calls it and every configuration change calls it
     * again. maxPixel is reset and read again from the new waveform when a file is already loaded,
     * and the last-written positions are set to -1 so the fresh time fields are filled.
     */
    private void setupViews() {
        setContentView(R.layout.activity_editor);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        // Density converts the 10 dp marker margins to pixels, and the screen width sizes the
        // waveform background.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;
        startMarginTop = (int) (10 * density);
        endMarginBottom = (int) (10 * density);

        // Brings the zoom buttons in front of the waveform views that share their layout.
        mZoomInButton.bringToFront();
        mZoomOutButton.bringToFront();

        // Reacts only to user drags. Progress is on the result timeline in milliseconds;
        // getSegmentAt tells which part it falls in, and moving into a part that is not playing
        // restarts that part before seeking.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int segment = playbackController.getSegmentAt(progress);
                    switch (editMode) {
                        case 0:
                            mediaPlayer.seekTo(progress);
                            break;
                        case 1:
                            // Part 0 is the audio before the selection. It replays 0..startPos as
                            // a first part, so its completion still chains into the part after the
                            // selection.
                            if (segment == 0) {
                                playbackController.setSecondPart(false);
                                // playing is cleared first so the call starts playback instead of
                                // treating it as a stop toggle.
                                playing = false;
                                playbackController.setPlayThrough(true);
                                playSegmentSkippingSelection(playbackController.isPlayThrough(),
                                        0,
                                        0, startPos);
                                // After a subset player loads, the controller offset is taken off
                                // the progress to get player time.
                                if (playbackController.isOffsetApplied()) {
                                    mediaPlayer.seekTo(progress - playbackController.getOffset());
                                } else {
                                    mediaPlayer.seekTo(progress);
                                }
                            } else if (segment == 1) {
                                if (playbackController.isOffsetApplied()) {
                                    mediaPlayer.seekTo(progress - playbackController.getOffset());
                                } else {
                                    mediaPlayer.seekTo(progress);
                                }
                            } else if (segment == 2) {
                                // Part 2 is the audio after the selection. It plays
                                // endPos..maxPixel as the last part, with no chaining.
                                playbackController.setSecondPart(true);
                                playing = false;
                                playbackController.setPlayThrough(false);
                                playSegmentSkippingSelection(playbackController.isPlayThrough(),
                                        0,
                                        endPos, maxPixel);
                                if (playbackController.isOffsetApplied()) {
                                    mediaPlayer.seekTo(progress - playbackController.getOffset());
                                } else {
                                    mediaPlayer.seekTo(progress);
                                }
                            }
                            break;
                        case 2:
                            // Mode 2 uses the same scheme: part 0 replays 0..endPos and chains
                            // into the repeat.
                            if (segment == 0) {
                                playbackController.setSecondPart(false);
                                playing = false;
                                playbackController.setPlayThrough(true);
                                playSegmentRepeatingSelection(playbackController.isPlayThrough(),
                                        0,
                                        0, endPos);
                                if (playbackController.isOffsetApplied()) {
                                    mediaPlayer.seekTo(progress - playbackController.getOffset());
                                } else {
                                    mediaPlayer.seekTo(progress);
                                }
                            } else if (segment == 1) {
                                if (playbackController.isOffsetApplied()) {
                                    mediaPlayer.seekTo(progress - playbackController.getOffset());
                                } else {
                                    mediaPlayer.seekTo(progress);
                                }
                            } else if (segment == 2) {
                                // Part 2 is the repeat, startPos..maxPixel, played as the last
                                // part.
                                playbackController.setSecondPart(true);
                                playing = false;
                                playbackController.setPlayThrough(false);
                                playSegmentRepeatingSelection(playbackController.isPlayThrough(),
                                        0,
                                        startPos, maxPixel);
                                if (playbackController.isOffsetApplied()) {
                                    mediaPlayer.seekTo(progress - playbackController.getOffset());
                                } else {
                                    mediaPlayer.seekTo(progress);
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updatePlayButtons();
        mWaveformView.setListener(this);
        maxPixel = 0;
        lastStartPos = -1;
        lastEndPos = -1;
        // After a configuration change the decoded file is already present, so the new waveform
        // view gets it at once.
        if (soundFile != null) {
            mWaveformView.setSoundFile(soundFile);
            mWaveformView.setDensity(density);
            maxPixel = mWaveformView.maxPos();
        }
        mStartMarker.setListener(this);
        mStartMarker.setAlpha(255);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(255);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        updateDisplay();
    }

    /**
     * Shows only the file name when the path exists as a file, and the raw path otherwise.
     */
    private String getDisplayName() {
        String dispName = this.filePath;
        File file = new File(this.filePath);
        if (file.exists()) {
            dispName = file.getName();
        }
        return dispName;
    }

    /**
     * Skipped while the preview button shows stop, so a running preview keeps its label. For a 60
     * s file with 10..25 s selected, mode 0 shows 15, mode 1 shows 45 and mode 2 shows 75 seconds.
     */
    private void updateTimerDisplay() {
        if (mPlayPreview.getContentDescription().equals(getString(R.string.stop))) {
            return;
        }
        String lengthText = "00:00";
        switch (editMode) {
            case 0:
                lengthText = formatPixelTime(endPos - startPos);
                break;
            case 1:
                int timeValue = maxPixel; // original total time
                timeValue -= (endPos - startPos); // subtract middle
                lengthText = formatPixelTime(timeValue);
                break;
            case 2:
                timeValue = maxPixel; // original total time
                timeValue += (endPos - startPos); // increase middle
                lengthText = formatPixelTime(timeValue);
                break;
            default:
                break;
        }
        mTimerPreview.setText(lengthText);
    }

    /**
     * Sets the title from the file's metadata, shows a cancelable progress dialog, then starts two
     * threads: one prepares a MediaPlayer on the whole file and one decodes the file into the
     * AudioCutter used for the waveform and byte offsets.
     */
    private void loadAudioFile() {
        this.audioFile = new File(this.filePath);
        // Everything from the last dot onward, so "rec.m4a" gives ".m4a".
        this.fileExtension = this.audioFile.getName().substring(this.audioFile.getName().lastIndexOf("."));
        MediaMetadata metadata = new MediaMetadata(this, this.filePath);

        title = metadata.title;
        artist = metadata.artist;
        String titleLabel = this.title;
        // The artist is added only when present, giving "Title - Artist".
        if (artist != null && artist.length() > 0) {
            titleLabel += " - " + artist;
        }
        setTitle(titleLabel);

        lastProgressTime = System.currentTimeMillis();
        loadingActive = true;
        loadProgressDialog = new ProgressDialog(this);
        loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadProgressDialog.setTitle(R.string.lbl_loading);
        loadProgressDialog.setCancelable(true);
        // Cancelling clears the flag. The progress listener then tells AudioCutter to stop, and
        // the loader thread finishes the activity.
        loadProgressDialog.setOnCancelListener(dialog -> loadingActive = false);
        loadProgressDialog.show();
        previewMode = false;

        // Loads the sound file on a separate thread and updates the progress bar
        class SoundLoadThread extends Thread {
            /**
             * Handed to AudioCutter.create, which reports decoding progress through it.
             */
            final AudioCutter.ProgressListener progressListener;

            SoundLoadThread(AudioCutter.ProgressListener progressListener) {
                this.progressListener = progressListener;
            }

            @Override
            public void run() {
                try {
                    soundFile = AudioCutter.create(audioFile.getAbsolutePath(), progressListener);

                    // A null result is turned into a message about the extension: "rec.xyz" gives
                    // the bad-extension text plus "xyz", and a name with no dot gives the
                    // no-extension text.
                    if (soundFile == null) {
                        loadProgressDialog.dismiss();
                        String[] components = audioFile.getName().toLowerCase(Locale.getDefault()).split("\\.");
                        String errorMsg;
                        if (components.length < 2) {
                            errorMsg = getString(R.string.msg_no_extension_error);
                        } else {
                            errorMsg = getString(R.string.msg_bad_extension_error) + " " + components[components.length - 1];
                        }
                        // This runs on the loader thread, so the dialog is posted to uiHandler.
                        uiHandler.post(() -> showErrorDialog(errorMsg));
                        return;
                    }
                    loadProgressDialog.dismiss();
                    // A load that completes after the dialog was cancelled finishes the activity
                    // instead of showing the file.
                    if (loadingActive) {
                        uiHandler.post(() -> onSoundFileLoaded());
                    } else {
                        finish();
                    }
                } catch (final Exception ex) {
                    loadProgressDialog.dismiss();
                    ex.printStackTrace();
                    uiHandler.post(() -> showErrorDialog(getString(R.string.msg_read_error)));
                }
            }
        }

        // Prepares the whole-file player off the main thread. The prepared listener limits both
        // time fields to between 0 and the player's getDuration().
        new Thread(() -> {
            System.out.println("Seek test done, creating media player.");
            try {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(audioFile.getAbsolutePath());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer = player;
                mediaPlayer.setOnPreparedListener(mp -> {
                    mStartText.setFilters(new InputFilter[]{new TimeInputFilter(0.0, mp.getDuration())});
                    mEndText.setFilters(new InputFilter[]{new TimeInputFilter(0.0, mp.getDuration())});
                });
                mediaPlayer.prepare();
            } catch (IOException ex) {
                uiHandler.post(() -> showErrorDialog(getString(R.string.msg_read_error)));
            }
        }).start();

        // AudioCutter passes a fraction from 0 to 1, scaled to the dialog maximum: 0.42 of 100
        // gives 42. Returning loadingActive lets a cancelled dialog end decoding.
        new SoundLoadThread(fractionComplete -> {
            long now = System.currentTimeMillis();
            if (now - lastProgressTime > 100) {
                loadProgressDialog.setProgress((int) (loadProgressDialog.getMax() * fractionComplete));
                lastProgressTime = now;
            }
            return loadingActive;
        }).start();

    }

    /**
     * Runs on the UI thread after decoding. It gives the file to the waveform, resets scroll and
     * fling, and sets the default selection.
     */
    private void onSoundFileLoaded() {
        mWaveformView.setSoundFile(soundFile);
        mWaveformView.setDensity(density);
        maxPixel = mWaveformView.maxPos();
        lastStartPos = -1;
        lastEndPos = -1;
        touchActive = false;
        scrollOffset = 0;
        targetOffset = 0;
        flingVelocity = 0;

        setDefaultTimes();

        // The default selection ends at 15 s, so a file shorter than that has its end pulled to
        // maxPixel; an 8 s file gets a 0..8 s selection.
        if (endPos > maxPixel)
            endPos = maxPixel;

        // Built once per load from the decoder's type, sample rate, average bitrate and the length
        // at maxPixel.
        infoText = soundFile.getFiletype() + ", "
                + soundFile.getSampleRate() + " Hz, "
                + soundFile.getAvgBitrateKbps() + " kbps, "
                + formatPixelTime(maxPixel) + " "
                + getString(R.string.lbl_time_seconds);
        updateDisplay();
    }

    /**
     * Draws one frame: follows the playback cursor, advances a fling or eases the scroll, hands
     * selection and offset to the waveform, places both markers and refreshes the labels. The
     * playback methods that call it are synchronized on the same activity.
     */
    private synchronized void updateDisplay() {
        if (playing) {
            // A subset player reports time from its own start, so playOffsetMs is added to
            // place the cursor in file time.
            int now = mediaPlayer.getCurrentPosition() + playOffsetMs;
            int playbackPixel = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(playbackPixel);
            // Requests an offset that keeps the playback cursor in the middle of the view.
            setOffsetClamped(playbackPixel - (viewWidth / 2));
            // In play-through mode the completion listener ends or chains playback, so reaching
            // playEndMs does not stop it here.
            if (now >= playEndMs && !playbackController.isPlayThrough())
                stopPlayback();
        }
        if (!touchActive) {
            if (flingVelocity != 0) {
                // Each frame scrolls a thirtieth of the velocity and then takes 80 off its size. A
                // velocity of 1000 scrolls 33 px and becomes 920; anything within 80 of zero stops
                // the fling.
                int offsetDelta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                scrollOffset += offsetDelta;
                // The view may scroll until the end of the audio reaches the centre, and no
                // further. Hitting either edge also stops the fling.
                if (scrollOffset + (viewWidth / 2) > maxPixel) {
                    scrollOffset = maxPixel - (viewWidth / 2);
                    flingVelocity = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    flingVelocity = 0;
                }
                targetOffset = scrollOffset;
            } else {
                // Eases toward the target by a tenth of the gap, or by 1 px when the gap is 10 or
                // less. A gap of 55 moves 5, then 50 moves 5, and so on until the last pixels move
                // one by one.
                int delta = targetOffset - scrollOffset;
                int offsetDelta = 0;
                if (delta > 10) {
                    offsetDelta = delta / 10;
                } else if (delta > 0) {
                    offsetDelta = 1;
                } else if (delta < -10) {
                    offsetDelta = delta / 10;
                } else if (delta < 0) {
                    offsetDelta = -1;
                }
                scrollOffset += offsetDelta;
            }
        }

        // The waveform receives the selection and offset before invalidate, so the next draw uses
        // the values of this frame.
        mWaveformView.setParameters(startPos, endPos, scrollOffset);
        mWaveformView.invalidate();
        mStartMarker.setContentDescription(getString(R.string.start_marker) + " " + formatPixelTime(startPos));
        mEndMarker.setContentDescription(getString(R.string.end_marker) + " " + formatPixelTime(endPos));
        // Marker x is its pixel minus the scroll, less half its width so it centres on the pixel.
        // A marker fully off the left edge is made transparent and pinned at 0.
        int startX = startPos - scrollOffset - mStartMarker.getWidth() / 2;
        if (startX + mStartMarker.getWidth() < 0) {
            if (startMarkerVisible) {
                mStartMarker.setAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        } else {
            if (!startMarkerVisible) {
                // Making the marker visible again is posted with a 0 ms delay, so it runs after
                // the current frame.
                uiHandler.postDelayed(() -> {
                    startMarkerVisible = true;
                    mStartMarker.setAlpha(255);
                }, 0);
            }
        }

        int endX = endPos - scrollOffset - mEndMarker.getWidth() / 2;
        if (endX + mEndMarker.getWidth() < 0) {
            if (endMarkerVisible) {
                mEndMarker.setAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        } else {
            if (!endMarkerVisible) {
                uiHandler.postDelayed(() -> {
                    endMarkerVisible = true;
                    mEndMarker.setAlpha(255);
                }, 0);
            }
        }

        // The background and waveform sizes are set once per view tree; setupViews clears the flag
        // when the views are rebuilt.
        if (!layoutApplied) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWaveBgImage.getLayoutParams();
            params.width = screenWidth;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mWaveBgImage.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mWaveformView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mWaveformView.setLayoutParams(params);
            layoutApplied = true;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStartMarker.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // The start marker hangs startMarginTop below the top of the layout at its computed x.
        params.setMargins(
                startX,
                startMarginTop,
                -mStartMarker.getWidth(),
                -mStartMarker.getHeight());
        mStartMarker.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) mEndMarker.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // The end marker sits at the bottom of the waveform, endMarginBottom above its lower edge.
        // The start marker hangs startMarginTop below the top.
        params.setMargins(
                endX,
                mWaveformView.getMeasuredHeight() - mEndMarker.getHeight() - endMarginBottom,
                -mStartMarker.getWidth(),
                -mStartMarker.getHeight());
        mEndMarker.setLayoutParams(params);

        // The name and info labels are refreshed on every frame, so infoText appears on the first
        // redraw after it is built.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mAudioName.setText(getDisplayName());
            mInfo.setText(infoText);
        }
    }

    /**
     * While playing, only the button that started playback shows pause. When stopped, both reset
     * first, so updateTimerDisplay sees the play description and rewrites the length label.
     */
    private void updatePlayButtons() {
        if (playing) {
            if (previewActive) {
                mPlayPreview.setImageResource(R.drawable.ic_media_pause);
                mPlayPreview.setContentDescription(getString(R.string.stop));
            } else {
                mPlayButton.setBackgroundResource(R.drawable.btn_pause_selector);
                mPlayButton.setContentDescription(getString(R.string.stop));
            }
        } else {
            mPlayPreview.setImageResource(R.drawable.ic_media_play);
            mPlayButton.setBackgroundResource(R.drawable.btn_play_selector);
            mPlayPreview.setContentDescription(getString(R.string.play));
            mPlayButton.setContentDescription(getString(R.string.play));
            updateTimerDisplay();
        }
    }

    /**
     * The default selection runs from 0 to 15 s; onSoundFileLoaded caps the end at maxPixel.
     */
    private void setDefaultTimes() {
        startPos = mWaveformView.secondsToPixels(0.0);
        endPos = mWaveformView.secondsToPixels(15.0);
    }

    /**
     * Keeps a pixel within 0..maxPixel; every marker move goes through it except markerRight,
     * which caps at maxPixel itself.
     */
    private int clampPixel(int pixel) {
        if (pixel < 0)
            return 0;
        if (pixel > maxPixel)
            return maxPixel;
        return pixel;
    }

    /**
     * scrollTo helpers set the target and redraw at once; setOffsetTo helpers only set the target
     * and leave the redraw to the caller.
     */
    private void scrollToStartMarker() {
        int startOffsetPixel = startPos - (viewWidth / 2);
        scrollToOffset(startOffsetPixel);
    }

    private void setOffsetToStartMarker() {
        int startOffsetPixel = startPos - (viewWidth / 2);
        setOffsetClamped(startOffsetPixel);
    }

    private void scrollToEndMarker() {
        int endOffsetPixel = endPos - (viewWidth / 2);
        scrollToOffset(endOffsetPixel);
    }

    private void setOffsetToEndMarker() {
        int endOffsetPixel = endPos - (viewWidth / 2);
        setOffsetClamped(endOffsetPixel);
    }

    private void scrollToOffset(int newOffset) {
        setOffsetClamped(newOffset);
        updateDisplay();
    }

    /**
     * Ignored while a finger is down, so the finger keeps control. With maxPixel 1000 and a width
     * of 400 the target is capped at 800; when maxPixel is below half the width the cap goes
     * negative and the next check makes it 0.
     */
    private void setOffsetClamped(int offsetToSet) {
        if (touchActive) {
            return;
        }
        targetOffset = offsetToSet;

        if (targetOffset + (viewWidth / 2) > maxPixel)
            targetOffset = maxPixel - (viewWidth / 2);
        if (targetOffset < 0) {
            targetOffset = 0;
        }
    }

    /**
     * Returns "" until the waveform has a file, so time fields and marker labels stay blank before
     * loading.
     */
    private String formatPixelTime(int pixels) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            double sec = mWaveformView.pixelsToSeconds(pixels);
            return formatSeconds(sec);
        } else {
            return "";
        }
    }

    private String formatSeconds(double time) {
        // Rounds the fraction to hundredths. 12.345 gives 35 and "12.35"; 3.04 gives 4 and "3.04".
        int hundredths = (int) (100 * (time - (int) time) + 0.5);
        // A fraction that rounds up to 100 carries into the seconds: 9.999 becomes "10.00".
        if (hundredths >= 100) {
            ++time;
            hundredths -= 100;
            if (hundredths < 10)
                hundredths *= 10;
        }

        if (hundredths < 10)
            return "" + (int) time + ".0" + hundredths;
        else
            return "" + (int) time + "." + hundredths;
    }

    /**
     * Pauses rather than stops, so the player stays prepared for the next start method. It also
     * resets the preview seek bar, timer and controller, hides the playback cursor with -1 and
     * gives up audio focus.
     */
    private synchronized void stopPlayback() {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mSeekbar.setProgress(0);
        mTimerCurrentPreview.setText("0.00");
        playbackController.setOffset(0);
        playbackController.setSecondPart(false);
        playbackController.setOffsetApplied(false);
        mWaveformView.setPlayback(-1);
        playing = false;
        getAudioManager().abandonAudioFocus(focusListener);

        updatePlayButtons();
    }

    /**
     * Calling it while playing stops playback instead. The end is picked by where the start falls:
     * with a 100..300 selection, 50 plays to 100, 200 plays to 300 and 400 plays to maxPixel.
     */
    private synchronized void startPlayback(int startOffset) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        try {
            playStartMs = mWaveformView.pixelsToMillisecs(startOffset);

            if (startOffset < startPos) {
                playEndMs = mWaveformView.pixelsToMillisecs(startPos);
            } else if (startOffset > endPos) {
                playEndMs = mWaveformView.pixelsToMillisecs(maxPixel);
            } else {
                playEndMs = mWaveformView.pixelsToMillisecs(endPos);
            }

            playOffsetMs = 0;

            // Milliseconds become seconds, then frames, then byte offsets from the decoder, so a
            // subset player can begin on a frame it can decode from.
            int playStartFrame = mWaveformView.secondsToFrames(playStartMs * 0.001);
            int playEndFrame = mWaveformView.secondsToFrames(playEndMs * 0.001);

            int playStartByte = soundFile.getSeekableFrameOffset(playStartFrame);
            int playEndByte = soundFile.getSeekableFrameOffset(playEndFrame);
            // Outside preview, the whole file is reloaded, and the seek bar spans its full
            // duration.
            if (!previewMode) {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
                playOffsetMs = 0;

                mSeekbar.setMax(mediaPlayer.getDuration());
                updatePlaybackProgress();
            } else if (previewMode && playStartByte >= 0 && playEndByte >= 0) {
                // The subset is loaded only when the end byte lies after the start byte; otherwise
                // the player keeps its earlier data.
                if (playEndByte > playStartByte)
                    try {
                        // Make the MediaPlayer play only a subset of the file
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream subsetInputStream = new FileInputStream(audioFile.getAbsolutePath());
                        mediaPlayer.setDataSource(
                                subsetInputStream.getFD(),
                                playStartByte,
                                playEndByte - playStartByte);
                        // The stream can be closed once setDataSource returns, because the player
                        // keeps its own descriptor.
                        subsetInputStream.close();
                        mediaPlayer.prepare();
                        // The subset starts at playStartMs, so that time is the player's zero for
                        // updateDisplay and for tap seeks.
                        playOffsetMs = playStartMs;

                        if (this.previewActive) {
                            playbackController.setOffsetApplied(true);
                        }
                        mSeekbar.setMax(mediaPlayer.getDuration());
                        updatePlaybackProgress();
                    } catch (Exception subsetError) {
                        // If the subset cannot be loaded, the whole file is used instead, with
                        // playOffsetMs 0 and a seek to the start below.
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        playOffsetMs = 0;
                        mSeekbar.setMax(mediaPlayer.getDuration());
                        updatePlaybackProgress();
                    }
            }
            playing = true;
            // Only a whole-file player needs to seek; a subset player already begins at
            // playStartMs.
            if (playOffsetMs == 0)
                mediaPlayer.seekTo(playStartMs);

            // playing is already true, so without focus the player is prepared and marked as
            // playing but does not start.
            if (requestAudioFocus())
                mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer player) {
                    stopPlayback();
                }
            });

            updateDisplay();
            updatePlayButtons();
        } catch (Exception e) {
            showExceptionResult(e, R.string.msg_play_error);
        }
    }

    /**
     * Plays one part of the mode 1 preview: the first part is 0..startPos, and its completion
     * starts endPos..maxPixel. A new player is created for each part. seekbarMax 0 leaves the seek
     * bar maximum unchanged, so both parts share the result's 45000 ms scale from the example.
     */
    private synchronized void playSegmentSkippingSelection(boolean firstPart, int seekbarMax, int startOffset, int endOffset) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        try {
            // A selection that starts at pixel 0 leaves an empty first part, so the call goes
            // straight to the part after the selection.
            if ((firstPart) && (startOffset == startPos)) {
                playing = false;
                playSegmentSkippingSelection(false, seekbarMax, endPos, maxPixel);
                return;
            }

            playStartMs = mWaveformView.pixelsToMillisecs(startOffset);
            playEndMs = mWaveformView.pixelsToMillisecs(endOffset);

            playOffsetMs = 0;

            int playStartFrame = mWaveformView.secondsToFrames(playStartMs * 0.001);
            int playEndFrame = mWaveformView.secondsToFrames(playEndMs * 0.001);

            int playStartByte = soundFile.getSeekableFrameOffset(playStartFrame);
            int playEndByte = soundFile.getSeekableFrameOffset(playEndFrame);

            // Outside preview, no new player is made; the current one seeks to playStartMs and
            // plays from there.
            if (previewMode && playStartByte >= 0 && playEndByte >= 0) {
                try {
                    // Create a MediaPlayer that only plays a subset of the file
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    FileInputStream subsetInputStream = new FileInputStream(audioFile.getAbsolutePath());
                    mediaPlayer.setDataSource(
                            subsetInputStream.getFD(),
                            playStartByte,
                            playEndByte - playStartByte);
                    subsetInputStream.close();
                    mediaPlayer.prepare();
                    if (this.previewActive) {
                        playbackController.setOffsetApplied(true);
                    }

                    playOffsetMs = playStartMs;
                    // Only the first call, from the preview button, passes the result length; the
                    // chained part passes 0.
                    if (seekbarMax > 0)
                        mSeekbar.setMax(seekbarMax);
                    updatePlaybackProgress();
                } catch (Exception subsetError) {
                    subsetError.printStackTrace();
                    System.out.println("Exception trying to play file subset");
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    playOffsetMs = 0;

                }
            }

            playing = true;
            if (playOffsetMs == 0)
                mediaPlayer.seekTo(playStartMs);

            if (requestAudioFocus())
                mediaPlayer.start();
            // The listener captures firstPart from this call, so the chained part stops at
            // completion instead of chaining again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer player) {
                    // firstPart marks the first of two parts. Its completion starts the second part
                    // with firstPart false, so the chain stops after two.
                    if (firstPart) {
                        playbackController.setSecondPart(true);
                        playing = false;
                        playbackController.setPlayThrough(false);
                        playSegmentSkippingSelection(playbackController.isPlayThrough(), 0, endPos, maxPixel);
                    } else {
                        stopPlayback();
                    }
                }
            });

            updateDisplay();
            updatePlayButtons();
        } catch (Exception e) {
            showExceptionResult(e, R.string.msg_play_error);
        }
    }

    /**
     * Plays the mode 2 preview: 0..endPos first, then startPos..maxPixel, so the selection is
     * heard twice. Looping is turned off so completion fires and chains the repeat.
     */
    private synchronized void playSegmentRepeatingSelection(boolean firstPart, int seekbarMax, int startOffset, int endOffset) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (mediaPlayer == null) {

            return;
        }
        try {
            // With an empty selection there is nothing to repeat, so the whole file is played as a
            // single last part.
            if ((firstPart) && (endPos == startPos)) {
                playing = false;
                playSegmentRepeatingSelection(false, seekbarMax, 0, maxPixel);
                return;
            }
            playStartMs = mWaveformView.pixelsToMillisecs(startOffset);
            playEndMs = mWaveformView.pixelsToMillisecs(endOffset);

            playOffsetMs = 0;

            int playStartFrame = mWaveformView.secondsToFrames(playStartMs * 0.001);
            int playEndFrame = mWaveformView.secondsToFrames(playEndMs * 0.001);

            int playStartByte = soundFile.getSeekableFrameOffset(playStartFrame);
            int playEndByte = soundFile.getSeekableFrameOffset(playEndFrame);

            if (previewMode && playStartByte >= 0 && playEndByte >= 0) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setLooping(false);
                    FileInputStream subsetInputStream = new FileInputStream(audioFile.getAbsolutePath());
                    mediaPlayer.setDataSource(
                            subsetInputStream.getFD(),
                            playStartByte,
                            playEndByte - playStartByte);
                    subsetInputStream.close();
                    mediaPlayer.prepare();

                    if (this.previewActive) {
                        playbackController.setOffsetApplied(true);
                    }

                    playOffsetMs = playStartMs;
                    if (seekbarMax > 0)
                        mSeekbar.setMax(seekbarMax);
                    updatePlaybackProgress();
                } catch (Exception subsetError) {
                    subsetError.printStackTrace();
                    System.out.println("Exception trying to play file subset");
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    playOffsetMs = 0;

                }

            }
            playing = true;
            if (playOffsetMs == 0)
                mediaPlayer.seekTo(playStartMs);

            if (requestAudioFocus())
                mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer player) {
                    if (firstPart) {
                        playbackController.setSecondPart(true);
                        playing = false;
                        playbackController.setPlayThrough(false);
                        playSegmentRepeatingSelection(playbackController.isPlayThrough(), 0, startPos,
                                maxPixel);
                    } else {
                        stopPlayback();
                    }
                }
            });
            updateDisplay();
            updatePlayButtons();
        } catch (Exception e) {
            showExceptionResult(e, R.string.msg_play_error);
            // A failure here shows the error and also finishes the activity.
            finish();
        }
    }

    /**
     * A failure is logged and sets RESULT_CANCELED; a success is logged with its message. The
     * dialog cannot be cancelled, and its OK button finishes the activity either way.
     */
    private void showResult(Exception ex, CharSequence msg) {
        CharSequence title;
        if (ex != null) {
            AppLogger.logException(ex);

            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            AppLogger.log("Success: " + msg);
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(EditorAudioActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.action_ok,
                        (dialog, id) -> finish())
                .setCancelable(false)
                .show();
    }

    private void showExceptionResult(Exception ex, int id) {
        CharSequence msg = getResources().getText(id);
        showResult(ex, msg);
    }

    /**
     * Used for load errors; its OK button ends the screen with RESULT_CANCELED.
     */
    private void showErrorDialog(CharSequence msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(msg)
                .setPositiveButton(R.string.action_ok,
                        (dialog, id) -> {
                            setResult(RESULT_CANCELED, new Intent());
                            finish();
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Offers the source name without its extension plus "_Editor", so "call.mp3" suggests
     * "call_Editor". autoDismiss is off, so an empty or existing name shows a message and keeps
     * the dialog open.
     */
    private void showSaveDialog() {
        String fileName = audioFile.getName().substring(0, audioFile.getName().lastIndexOf("."));
        new MaterialDialog.Builder(this)
                .title(R.string.lbl_input_file_name)
                .autoDismiss(false)
                .cancelable(false)
                .input(getString(R.string.lbl_file_name), (fileName + "_Editor").trim(), (dialog, input) -> {
                })
                .negativeText(R.string.action_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .positiveText(R.string.save_button)
                .onPositive((dialog, which) -> {
                    if (dialog.getInputEditText().getText().toString().trim().isEmpty()) {
                        NetworkUtils2.showMessage(this, R.string.msg_file_name_empty);
                        return;
                    }
                    // The trimmed name is checked against existing outputs with the same extension
                    // before saving.
                    if (AudioSaver.outputExists(EditorAudioActivity.this, dialog.getInputEditText().getText().toString().trim(), fileExtension)) {
                        NetworkUtils2.showMessage(this, R.string.msg_file_name_exist);
                        return;
                    }
                    saveEdit(dialog.getInputEditText().getText().toString().trim());
                    dialog.dismiss();
                })
                .build().show();
    }

    /**
     * Turns the pixel selection into frame ranges for AudioSaver and starts it, unless a save is
     * already running. Playback is stopped first. A start after the end is pulled back to the end.
     */
    private void saveEdit(String name) {
        if ((saveTask != null) && saveTask.isSaving()) {
            return;
        }

        if (playing) {
            stopPlayback();
        }
        double startTime;
        double endTime;
        double duration;
        int startFrame;
        int endFrame;
        int secondStartFrame;
        int secondEndFrame;
        int resultSeconds;

        startTime = mWaveformView.pixelsToSeconds(startPos);
        endTime = mWaveformView.pixelsToSeconds(endPos);

        if (startTime > endTime)
            startTime = endTime;
        // Adding 0.5 before the int cast rounds the mode 0 length: 14.6 s gives 15.
        duration = (endTime - startTime) + 0.5;

        switch (editMode) {
            case 0:
                startFrame = mWaveformView.secondsToFrames(startTime);
                endFrame = mWaveformView.secondsToFrames(endTime);
                resultSeconds = (int) duration;
                secondStartFrame = 0;
                secondEndFrame = 0;
                break;
            // In mode 1 the result keeps frames 0..start and then end..total. Example: 60 s total
            // with 10..25 s removed gives 45.
            case 1:
                double totalTime = mWaveformView.pixelsToSeconds(maxPixel);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(startTime);
                secondStartFrame = mWaveformView.secondsToFrames(endTime);
                secondEndFrame = mWaveformView.secondsToFrames(totalTime);
                resultSeconds = (int) (totalTime - (endTime - startTime));
                break;
            // Mode 2 joins frames 0..end and start..total. For a 60 s file with 10..25 s selected,
            // that is 0..25 then 10..60, giving 75 s.
            case 2:
                totalTime = mWaveformView.pixelsToSeconds(maxPixel);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(endTime);
                secondStartFrame = mWaveformView.secondsToFrames(startTime);
                secondEndFrame = mWaveformView.secondsToFrames(totalTime);
                resultSeconds = (int) (totalTime + (endTime - startTime));
                break;
            default:
                startFrame = 0;
                endFrame = 0;
                secondStartFrame = 0;
                secondEndFrame = 0;
                resultSeconds = 0;
                break;
        }

        // AudioSaver receives both frame ranges; mode 0 leaves the second range at 0..0.
        saveTask = new AudioSaver(getActivityContext(), this.soundFile, name, fileExtension, editMode, startFrame, endFrame, secondStartFrame, secondEndFrame, resultSeconds);
        saveTask.save();
    }

    /**
     * Enables each zoom button only while the waveform can zoom further in that direction.
     */
    private void updateZoomButtons() {
        mZoomInButton.setEnabled(mWaveformView.canZoomIn());
        mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
    }

    /**
     * Handles play, fast forward, rewind, save and the four 0.01 s time steppers.
     */
    @OnClick({R.id.play, R.id.ffwd, R.id.rew, R.id.btn_save_preview, R.id.start_time_back, R.id.end_time_back, R.id.start_time_ahead, R.id.end_time_ahead})
    public void onClick(View v) {
        // Starts full-file playback from 0. Play-through is on, so updateDisplay does not stop at
        // the computed end, and playback runs until the completion listener stops it.
        if (v.getId() == R.id.play) {
            if (playing && previewActive) {
                stopPlayback();
            }
            previewMode = false;
            previewActive = false;
            playbackController.setPreviewing(false);
            playbackController.setPlayThrough(true);
            startPlayback(0);
        } else if (v.getId() == R.id.ffwd) {
            // Jumps 5 s ahead in player time; during a preview the jump is capped at playEndMs.
            // When stopped, the button focuses the end marker instead.
            if (playing) {
                int newPos = mediaPlayer.getCurrentPosition() + 5000;
                if (previewActive && newPos > playEndMs)
                    newPos = playEndMs;
                mediaPlayer.seekTo(newPos);
            } else {
                mEndMarker.requestFocus();
                markerFocus(mEndMarker);
            }

        } else if (v.getId() == R.id.rew) {
            // Jumps 5 s back; when stopped, the button focuses the start marker instead.
            if (playing) {
                int newPos = mediaPlayer.getCurrentPosition() - 5000;

                // A subset player counts from its own start, so the clamp is moved to player time.
                if (previewActive && newPos < playStartMs - playOffsetMs)
                    newPos = playStartMs - playOffsetMs;

                mediaPlayer.seekTo(newPos);
            } else {
                mStartMarker.requestFocus();
                markerFocus(mStartMarker);
            }

        } else if (v.getId() == R.id.btn_save_preview) {
            showSaveDialog();
        } else if (v.getId() == R.id.start_time_back) {
            try {
                // The "0" prefix lets "" parse as 0 and ".5" as 0.5. The step is 0.01 s and values
                // below 0 stop at 0.
                double value = Double.parseDouble("0" + mStartText.getText().toString());
                value -= 0.01;
                if (value < 0) value = 0;
                startPos = mWaveformView.secondsToPixels(value);
                // String.format follows the default locale and may write a comma, so the comma is
                // replaced to keep the field parseable: 1.234 minus 0.01 shows "1.22".
                mStartText.setText(String.format("%.2f", value).replace(",", "."));
                updateTimerDisplay();
                updateDisplay();
            } catch (Exception ignored) {
            }
        } else if (v.getId() == R.id.end_time_back) {
            try {
                double value = Double.parseDouble("0" + mEndText.getText().toString());
                value -= 0.01;
                if (value < 0) value = 0;
                endPos = mWaveformView.secondsToPixels(value);
                mEndText.setText(String.format("%.2f", value).replace(",", "."));
                updateTimerDisplay();
                updateDisplay();
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.start_time_ahead) {
            try {
                double value = Double.parseDouble("0" + mStartText.getText().toString());
                value += 0.01;
                if (value < 0) value = 0;
                startPos = mWaveformView.secondsToPixels(value);
                mStartText.setText(String.format("%.2f", value).replace(",", "."));
                updateTimerDisplay();
                updateDisplay();
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.end_time_ahead) {
            try {
                double value = Double.parseDouble("0" + mEndText.getText().toString());
                value += 0.01;
                if (value < 0) value = 0;
                // A step past the end of the file is ignored, so the end field never goes beyond
                // maxPixel.
                if (maxPixel < mWaveformView.secondsToPixels(value))
                    return;
                endPos = mWaveformView.secondsToPixels(value);
                mEndText.setText(String.format("%.2f", value).replace(",", "."));
                updateTimerDisplay();
                updateDisplay();
            } catch (Exception e) {
            }
        }
    }

    /**
     * progressUpdater calls updatePlaybackProgress, which posts it again, so once started it runs
     * every 100 ms until onDestroy removes it.
     */
    private Handler progressHandler = new Handler();

    private Runnable progressUpdater = () -> updatePlaybackProgress();

    /**
     * Moves the seek bar only while a preview plays. When the controller offset applies, it is
     * added so a later part shows its place in the result.
     */
    private void updatePlaybackProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && playbackController.isPreviewing()) {
            int progressMs;
            if (playbackController.isOffsetApplied()) {
                progressMs = mediaPlayer.getCurrentPosition() + playbackController.getOffset();
                mSeekbar.setProgress(progressMs);
            } else {
                progressMs = mediaPlayer.getCurrentPosition();
                mSeekbar.setProgress(progressMs);
            }

            // The timer shows whole seconds: 12345 ms gives 12 and "12.00".
            int seconds = progressMs / 1000;
            String currentTime = formatSeconds(seconds);

            mTimerCurrentPreview.setText(currentTime);
        }
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Resets all three mode buttons to the light background, then marks the active mode; any other
     * value marks trim.
     */
    private void updateEditModeButtons() {
        mTrim.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mMiddle.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mDuplicate.setBackgroundResource(R.drawable.bg_kind_light_editor);
        switch (editMode) {
            case 0:
                mTrim.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case 1:
                mMiddle.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case 2:
                mDuplicate.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            default:
                mTrim.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
        }
    }
}
