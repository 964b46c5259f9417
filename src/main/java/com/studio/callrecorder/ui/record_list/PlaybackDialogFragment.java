/*
 * Plays one stored call recording in a dialog, found by the id passed in the arguments, with a
 * seek bar, elapsed and total time, the file name and the note. The play button calls
 * togglePlayback, which creates a MediaPlayer the first time and later resumes or pauses it.
 * stopPlayback releases the player and resets the screen; it is reached on completion, on onPause,
 * on onDestroy and on permanent loss of audio focus. While a player exists, a Handler reposts
 * progressUpdater every second to move the seek bar and the elapsed-time text. The mediaPlayer
 * field and the isPlaying flag are shared by all these paths, and a null player means none is
 * prepared.
 */
package com.studio.callrecorder.ui.record_list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PlaybackDialogFragment extends DialogFragment {

    private CallRecord record;
    private Handler handler = new Handler();
    private AudioManager audioManager = null;
    private MediaPlayer mediaPlayer = null;
    private SeekBar seekBar = null;
    private FloatingActionButton playButton = null;
    private TextView currentProgressText = null;
    private TextView fileNameText = null;
    private TextView noteText = null;
    private TextView fileLengthText = null;
    /**
     * Flipped by the play-button listener only after togglePlayback has run, so togglePlayback
     * always receives the state from before the tap; stopPlayback sets it back to false.
     */
    private boolean isPlaying = false;
    /**
     * Filled in onCreate from the record's duration in milliseconds; for example, 125000 ms gives
     * 2 minutes and 5 seconds, shown as "02:05".
     */
    long minutesTotal = 0;
    long secondsTotal = 0;

    private long recordId;

    /**
     * Builds a separate fragment and stores the id under "RECORD_ID", the key onCreate reads back;
     * callers create a throwaway instance and call this on it.
     */
    public PlaybackDialogFragment newInstance(long recordId) {
        PlaybackDialogFragment fragment = new PlaybackDialogFragment();
        Bundle args = new Bundle();
        args.putLong("RECORD_ID", recordId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must already be set, so the fragment has to come from newInstance.
        recordId = getArguments().getLong("RECORD_ID");
        record = DataManager.getInstance().getRecordRepository().getRecordById(recordId);

        // With no record for this id, dismiss() is called, and minutesTotal and secondsTotal stay 0.
        // onCreateDialog then builds an empty dialog.
        if (record == null) {
            dismiss();
            return;
        }

        long itemDuration = record.getDuration();
        minutesTotal = TimeUnit.MILLISECONDS.toMinutes(itemDuration);
        // Seconds are what is left after the whole minutes: 125000 ms is 125 s, minus 2 minutes
        // (120 s), which gives 5.
        secondsTotal = TimeUnit.MILLISECONDS.toSeconds(itemDuration) - TimeUnit.MINUTES.toSeconds(minutesTotal);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only this default dialog's window gets the no-title request; the dialog actually
        // returned comes from the builder.
        Dialog baseDialog = super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With no record, onCreate has already dismissed this fragment; an empty dialog stands until then.
        if (record == null) return builder.create();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View mediaView = inflater.inflate(R.layout.fragment_media_playback, null);

        fileNameText = mediaView.findViewById(R.id.file_name_text_view);
        noteText = mediaView.findViewById(R.id.tv_note);
        fileLengthText = mediaView.findViewById(R.id.file_length_text_view);
        currentProgressText = mediaView.findViewById(R.id.current_progress_text_view);
        seekBar = mediaView.findViewById(R.id.seekbar);
        // Passing the same colour as both multiply and add tints the progress drawable and the
        // thumb toward colorPrimary.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimary));
        seekBar.getProgressDrawable().setColorFilter(lightingColorFilter);
        seekBar.getThumb().setColorFilter(lightingColorFilter);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek. With a player, it seeks and restarts the once-a-second
                // tick. Without one, preparePlaybackAt prepares and seeks but does not start;
                // isPlaying stays false, so the next tap on play resumes from that spot.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                    handler.removeCallbacks(progressUpdater);

                    // The position is in milliseconds; 61500 ms gives 1 minute and 61 − 60 = 1
                    // second, shown as "01:01".
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);

                    currentProgressText.setText(String.format("%02d:%02d", minutes, seconds));
                    scheduleProgressUpdate();
                } else if (mediaPlayer == null && fromUser) {
                    preparePlaybackAt(progress);
                    scheduleProgressUpdate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the tick while the finger drags, so the updater does not move the bar away
                // from the finger.
                if (mediaPlayer != null) {
                    handler.removeCallbacks(progressUpdater);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks again to the final thumb position and restarts one tick chain, after
                // clearing any pending tick.
                if (mediaPlayer != null) {
                    handler.removeCallbacks(progressUpdater);
                    mediaPlayer.seekTo(seekBar.getProgress());

                    long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);

                    currentProgressText.setText(String.format("%02d:%02d", minutes, seconds));
                    scheduleProgressUpdate();
                }
            }
        });

        playButton = mediaView.findViewById(R.id.fab_play);
        // togglePlayback gets the old flag and the flag is flipped afterwards, so the first tap
        // passes false and starts playback.
        playButton.setOnClickListener(v -> {
            togglePlayback(isPlaying);
            isPlaying = !isPlaying;
        });

        fileNameText.setText(record.getName());
        noteText.setText(record.getNote());
        // This text is copied into the elapsed-time view by stopPlayback, so both show the full
        // length when playback ends.
        fileLengthText.setText(String.format("%02d:%02d", minutesTotal, secondsTotal));

        // An empty note hides the view entirely, so it takes no space in the layout.
        if (record.getNote().isEmpty())
            noteText.setVisibility(View.GONE);

        builder.setView(mediaView);
        baseDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // ensures that the set background set in the style is overridden
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The builder sets no buttons, and all three standard buttons are disabled here.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(false);
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
    }

    /**
     * Any live player is stopped and released both here and in onDestroy().
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null)
            stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null)
            stopPlayback();


    }

    /**
     * Looked up once and cached; stopPlayback checks this field, so focus is abandoned only if it
     * was requested at some point.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Asks for permanent focus on the music stream; when the request is refused the callers skip
     * start() and leave the player as it is.
     */
    private boolean requestAudioFocus() {
        AudioManager audioManager = getAudioManager();
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Takes the state from before the tap: when not playing, a missing player is created and an
     * existing one is resumed; when playing, it pauses.
     */
    private void togglePlayback(boolean isPlaying) {
        if (!isPlaying) {
            if (mediaPlayer == null)
                startPlayback();
            else
                resumePlayback();

        } else {
            pausePlayback();
        }
    }

    /**
     * The player is prepared synchronously. On IOException it is logged and released, and nothing
     * plays.
     */
    private void startPlayback() {
        // prepare() blocks until the file is ready; if it fails, the catch clears the player and
        // returns before the tick and the screen flag are set.
        playButton.setImageResource(R.drawable.ic_media_pause);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(record.getPath());
            mediaPlayer.prepare();
            // The bar's maximum is the duration in milliseconds, so seek-bar progress values are
            // millisecond positions passed straight to seekTo.
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                if (requestAudioFocus())
                    mediaPlayer.start();
            });
        } catch (IOException e) {
            Log.e("PlaybackFragment", "prepare() failed");
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        //keep screen on while playing audio

        mediaPlayer.setOnCompletionListener(mediaPlayer -> stopPlayback());
        scheduleProgressUpdate();
        // Keeps the screen awake during playback; stopPlayback clears this flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Prepares a player at the dragged position without starting it, requesting focus or changing
     * the button icon. If preparation fails, the player stays null and the next drag tries again.
     */
    private void preparePlaybackAt(int fromPosition) {

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(record.getPath());
            mediaPlayer.prepare();
            // Sets the same millisecond scale as startPlayback, so the drag position matches the
            // file.
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.seekTo(fromPosition);
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                stopPlayback();
            });
        } catch (IOException e) {
            Log.e("PlaybackFragment", "prepare() failed");
            mediaPlayer.release();
            mediaPlayer = null;
        }
        //keep screen on while playing audio
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The player is only paused and kept, so the next tap goes through resumePlayback from the
     * same position.
     */
    private void pausePlayback() {
        playButton.setImageResource(R.drawable.ic_media_play);

        if (handler != null)
            handler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

    }

    private void resumePlayback() {
        playButton.setImageResource(R.drawable.ic_media_pause);

        // Clearing the pending tick before posting a new one keeps a single update chain running.
        handler.removeCallbacks(progressUpdater);

        // If focus is refused, the player stays paused, but the button shows pause and the tick
        // still restarts.
        if (requestAudioFocus())
            mediaPlayer.start();

        scheduleProgressUpdate();
    }

    /**
     * Releases the player and sets it to null; every other method checks for null before using it.
     * isPlaying becomes false, so the next tap creates a fresh player. The audio focus is given back.
     */
    private void stopPlayback() {
        // Expects a non-null player; it calls stop() on it directly.
        playButton.setImageResource(R.drawable.ic_media_play);
        handler.removeCallbacks(progressUpdater);
        // The player is stopped, reset and released in that order, and the field is then cleared
        // so later null checks see that no player exists.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        // Filling the bar to its maximum shows the recording as played to the end.
        seekBar.setProgress(seekBar.getMax());
        isPlaying = false;
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioFocusListener);

        // Shows the total length as the elapsed time, for example "02:05".
        currentProgressText.setText(fileLengthText.getText());
        seekBar.setProgress(seekBar.getMax());
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Posts progressUpdater once after 1000 ms; because it reposts itself, each call starts a
     * chain unless earlier posts are removed first.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 1000);
    }

    // Stops playback when another app takes the audio focus
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        // Only permanent focus loss during active playback stops it, through onPause(), which runs
        // stopPlayback. Transient loss is ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null && mediaPlayer.isPlaying()) {
            onPause();
        }
    };

    /**
     * Reposts itself only while a player exists, so stopPlayback setting the field to null also
     * ends the chain.
     */
    private Runnable progressUpdater = () -> {
        if (mediaPlayer != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(currentPosition);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(minutes);

            currentProgressText.setText(String.format("%02d:%02d", minutes, seconds));
            scheduleProgressUpdate();
        }
    };
}
