/*
 * Writes an edited audio clip to a file on a background thread while a progress dialog is shown,
 * then reports the outcome on the main thread. save() shows the dialog, raises the saving flag and
 * runs writeCut() on the io scheduler. writeCut() gets the folder from getOutputDir(), names the
 * file from the base name and extension, and picks a cutter call by mode, turning each end frame
 * into a length. On success a message is shown and the Activity closes 250 ms later; on failure
 * the message depends on the exception text.
 */
package com.studio.callrecorder.ui.edit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.ads.StoragePaths;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.module_edit.audio.file.AudioCutter;

import java.io.File;
import java.io.IOException;

public class AudioSaver {

  private final Context context;
  private final AudioCutter cutter;
  private final String baseName;
  private final String extension;

  private MaterialDialog progressDialog;

  private final int startFrame;
  private final int endFrame;
  private final int resultSeconds;

  private final int secondStartFrame;
  private final int secondEndFrame;

  private final int mode;

  /**
   * Volatile so that isSaving() called from any thread sees the latest value; it is set before the
   * background work starts and cleared in both result callbacks.
   */
  private volatile boolean saving = false;

  public AudioSaver(
      Context context, AudioCutter audioCutter, String baseName, String extension,
      int mode, int startFrame, int endFrame, int secondStartFrame, int secondEndFrame, int resultSeconds) {
    this.context = context;
    cutter = audioCutter;

    this.baseName = baseName;
    this.extension = extension;

    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.resultSeconds = resultSeconds;

    this.secondStartFrame = secondStartFrame;
    this.secondEndFrame = secondEndFrame;

    this.mode = mode;
  }

  public boolean isSaving() {
    return saving;
  }

  public void save() {
    if (context == null) {
      AppLogger.log("Context NULL");
      return;
    }
    // The dialog is shown before the work is scheduled, so it is already up when either callback
    // dismisses it.
    showProgress();

    saving = true;
    // Emits a single true and completes when the write succeeds; any exception from writeCut() is
    // logged and passed on as an error instead.
    Observable.create(emitter -> {
      try {
        writeCut();
        emitter.onNext(true);
      } catch (Exception e) {
        AppLogger.logError(e);
        emitter.onError(e);
      }
      emitter.onComplete();
    })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            result -> {
              // Runs on the main thread because of observeOn, so the dialog and the message can be
              // handled directly here.
              saving = false;
              dismissProgress();
              NetworkUtils2.showMessage(context, R.string.msg_editor_file_save_success);
              if (context != null) {
                // The context must be an Activity, or the cast throws inside the posted task; the
                // screen closes 250 ms after the message is shown.
                new Handler().postDelayed(() -> ((Activity) context).finish(), 250);
              }
            }, e -> {
              saving = false;
              dismissProgress();
              AppLogger.log(e.getMessage());
              // An exact match on the message text: an exception whose message is exactly this
              // string gets the no-space text, and any other message, including null, gets the
              // general write error.
              if ("No space left on device".equals(e.getMessage())) {
                NetworkUtils2.showMessage(context, R.string.msg_no_space_error);
              } else {
                NetworkUtils2.showMessage(context, R.string.msg_write_error);
              }
            }
        );
  }

  private void showProgress() {
    // progress(true, 100) makes an indeterminate spinner, because the cutter reports no progress.
    progressDialog = new MaterialDialog.Builder(context)
        .content(R.string.lbl_saving)
        .progress(true, 100)
        .build();
    progressDialog.show();
  }

  private void dismissProgress() {
    // The null check covers a call made before showProgress() has built the dialog.
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
  }

  private void writeCut() throws IOException {
    File dir = getOutputDir(context);
    final StringBuilder builder = new StringBuilder();
    builder.append(baseName);
    builder.append(extension);
    AppLogger.log("builderName: " + builder);
    // The extension is appended directly, so it must carry its own dot; for example "clip" and
    // ".mp3" give "clip.mp3". An existing file with that name is reused, not renamed.
    File outputFile = new File(dir, builder.toString());
    if (!outputFile.exists()) {
      outputFile.createNewFile();
    }
    // The mode selects which cut operation writes the output file.
    switch (mode) {
      case 0:
        // The cutter takes a start and a length, not an end. For example, start 1500 and end 4000
        // give 2500 frames. Any mode other than 0–2 leaves the created file empty.
        cutter.writeSegment(outputFile, startFrame, endFrame - startFrame);
        break;
      case 1:
        // Passes two start and length pairs; for example, a second range of 6000 to 9000 gives a
        // second length of 3000.
        cutter.writeJoinedSegments(outputFile, startFrame, endFrame - startFrame, secondStartFrame, secondEndFrame - secondStartFrame);
        break;
      case 2:
        cutter.writeMergedSegments(outputFile, startFrame, endFrame - startFrame, secondStartFrame, secondEndFrame - secondStartFrame);
        break;
    }
  }

  /**
   * Creates the root and editor folders when they are missing and always puts a .nomedia marker in
   * the editor folder. The root gets one only while the hidden-folder setting is on, and an
   * existing root marker is never removed.
   */
  public static File getOutputDir(Context context) {
    File dir;
    try {

      dir = new File(StoragePaths.ROOT_DIR);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      if (AppSettings.isCallRecorderFolderHidden(context)) {
        File rootNoMediaFile = new File(dir, ".nomedia");
        if (!rootNoMediaFile.exists()) {
          rootNoMediaFile.createNewFile();
        }
      }
      dir = new File(StoragePaths.EDITOR_DIR);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File noMediaFile = new File(dir, ".nomedia");
      if (!noMediaFile.exists()) {
        noMediaFile.createNewFile();
      }
    } catch (Exception ex) {
      // Falls back to the external storage root when the folders cannot be prepared.
      AppLogger.logError(ex);
      dir = Environment.getExternalStorageDirectory();
    }
    return dir;
  }

  /**
   * Uses the same folder and name rule as writeCut(), so a caller can detect a name clash before
   * saving; as a side effect, it also creates the folders.
   */
  public static boolean outputExists(Context context, String name, String extension) {
    File dir = getOutputDir(context);
    File outputFile = new File(dir, name + extension);
    return outputFile.exists();
  }
}
