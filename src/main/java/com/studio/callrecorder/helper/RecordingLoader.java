/*
 * Scans either the call-recording folder or the edited-audio folder and builds one call record per
 * audio file, with its duration, call direction and matching contact. It saves the records to the
 * record repository and hands the list to a listener on the main thread. Each refresh zips the
 * scan with a repository cleanup step, both subscribed on the io scheduler. The loading flag is
 * raised before subscribing and cleared when either a result or an error arrives, and an error
 * still delivers an empty list.
 */
package com.studio.callrecorder.helper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.data.models.ContactInfo;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.ui.edit.AudioSaver;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.utils.file.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordingLoader {
    private final Context context;
    private final RecordingLoadListener listener;
    /**
     * Volatile because it is written by the thread calling refresh and by the main-thread
     * callback. It is true between notifyLoadStarted and notifyLoadFinished.
     */
    private volatile boolean loading = false;

    public RecordingLoader(Context context, RecordingLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    @SuppressLint("CheckResult")
    public void refreshEditedRecordings(final Context context) {
        AppLogger.logMessage("");
        notifyLoadStarted();
        // zip emits once each source has produced one item and keeps only the record list; the
        // cleanup's true value is discarded.
        Observable.zip(
                observeEditedRecordings(context), removeMissingEditedRecordings(),
                (records, cleared) -> records
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> {
                            notifyLoadFinished(records);
                        },
                        error -> {
                            // The message is shown with the constructor's context, not the method
                            // parameter.
                            NetworkUtils2.showMessage(this.context, error.getMessage());
                            // An empty list on failure makes the listener always receive
                            // onLoadFinished and leave its loading state.
                            notifyLoadFinished(new ArrayList<>());
                        });
    }

    @SuppressLint("CheckResult")
    public void refreshRecordings(final Context context) {
        AppLogger.logMessage("");
        notifyLoadStarted();
        Observable.zip(
                observeRecordings(context), removeMissingRecordings(),
                (records, cleared) -> records
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> {
                            notifyLoadFinished(records);
                        },
                        error -> {
                            NetworkUtils2.showMessage(this.context, error.getMessage());
                            notifyLoadFinished(new ArrayList<>());
                        });
    }

    /**
     * The flag is cleared before the callback, so isLoading() already returns false inside
     * onLoadFinished.
     */
    private void notifyLoadFinished(List<CallRecord> records) {
        loading = false;
        if (listener != null)
            listener.onLoadFinished(records);
    }

    /**
     * Runs synchronously on the caller's thread before any background work is subscribed.
     */
    private void notifyLoadStarted() {
        loading = true;
        if (listener != null)
            listener.onLoadStarted();
    }

    /**
     * Emits a single true after the stored records whose files are gone are removed.
     */
    private Observable<Boolean> removeMissingRecordings() {
        return Observable.create(emitter -> {
            DataManager.getInstance().getRecordRepository().removeMissingRecords();
            // Skips emitting to a downstream that was already disposed, for example when zip ended
            // early on the scan's error.
            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    private Observable<Boolean> removeMissingEditedRecordings() {
        return Observable.create(emitter -> {
            DataManager.getInstance().getRecordRepository().removeMissingEditorRecords();
            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    public Observable<List<CallRecord>> observeRecordings(final Context context) {
        return Observable.create(emitter -> {
            try {
                List<CallRecord> records = new ArrayList<>();
                // Only music-type files are listed. A null or empty listing yields an empty list
                // that is still saved and emitted.
                File[] files = FileHelper.listFiles(getRecordingDirectory(context).getAbsolutePath(), FileHelper.FileType.MUSIC);
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        records.add(buildRecord(context, file));
                    }
                }
                // Saving happens on the io thread, and the list is emitted only after saveRecords
                // returns.
                DataManager.getInstance().getRecordRepository().saveRecords(records);
                emitter.onNext(records);
            } catch (Exception ex) {
                AppLogger.logException(ex);
                // After onError, the following onComplete is ignored by the emitter, so the stream
                // ends with the error.
                emitter.onError(ex);
            }
            emitter.onComplete();
        });
    }

    public Observable<List<CallRecord>> observeEditedRecordings(final Context context) {
        return Observable.create(emitter -> {
            try {
                List<CallRecord> records = new ArrayList<>();
                // Follows the same flow as observeRecordings, but over AudioSaver's output
                // directory and with records built as editor records.
                File[] files = FileHelper.listFiles(AudioSaver.getOutputDir(context).getAbsolutePath(), FileHelper.FileType.MUSIC);
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        records.add(buildEditedRecord(context, file));
                    }
                }
                DataManager.getInstance().getRecordRepository().saveRecords(records);
                emitter.onNext(records);
            } catch (Exception ex) {
                AppLogger.logException(ex);
                emitter.onError(ex);
            }
            emitter.onComplete();
        });
    }

    /**
     * The name is the file name without its extension, reduced by extractPhoneNumber. For
     * "outgoing_A_B.amr", the base "outgoing_A_B" is split on underscores and the first part that
     * isPhoneNumber accepts becomes the name; with no such part, the whole base is kept.
     */
    public static CallRecord buildRecord(Context context, File file) {
        CallRecord record = new CallRecord(extractPhoneNumber(file.getName().substring(0, file.getName().lastIndexOf("."))),
                file.getName(),
                file.getAbsolutePath(),
                FileHelper.formatSize(file.length()),
                getDuration(file.getAbsolutePath()),
                file.lastModified());

        // Copies the extracted name into the phone number before a contact name can overwrite the
        // name below.
        record.setPhoneNumber(record.getName());
        record.setEditorRecord(false);

        // Direction is read from the file name. A name with neither word leaves both flags unset,
        // and "incoming" wins if both appear.
        if (file.getName().contains("incoming")) {
            record.setIncomingCall(true);
        } else if (file.getName().contains("outgoing")) {
            record.setOutgoingCall(true);
        }

        // Only phone-number-like names are looked up. A found contact replaces the display name
        // and thumbnail, while the phone number stays as extracted.
        if (NetworkUtils2.isPhoneNumber(record.getPhoneNumber())) {
            ContactInfo contact = ContactLookup.findContact(context, record.getPhoneNumber());
            if (contact != null) {
                record.setName(contact.getName());
                record.setContactThumbUri(contact.getThumbUri());
            }
        }

        return record;
    }

    /**
     * Same as buildRecord except that the record is flagged as an editor record.
     */
    public static CallRecord buildEditedRecord(Context context, File file) {
        CallRecord record = new CallRecord(extractPhoneNumber(file.getName().substring(0, file.getName().lastIndexOf("."))),
                file.getName(),
                file.getAbsolutePath(),
                FileHelper.formatSize(file.length()),
                getDuration(file.getAbsolutePath()),
                file.lastModified());

        record.setPhoneNumber(record.getName());
        record.setEditorRecord(true);

        if (file.getName().contains("incoming")) {
            record.setIncomingCall(true);
        } else if (file.getName().contains("outgoing")) {
            record.setOutgoingCall(true);
        }

        if (NetworkUtils2.isPhoneNumber(record.getPhoneNumber())) {
            ContactInfo contact = ContactLookup.findContact(context, record.getPhoneNumber());
            if (contact != null) {
                record.setName(contact.getName());
                record.setContactThumbUri(contact.getThumbUri());
            }
        }

        return record;
    }

    /**
     * Returns the first underscore-separated part that NetworkUtils2.isPhoneNumber accepts.
     * Otherwise it returns the input unchanged, including for null and for names without an
     * underscore.
     */
    public static String extractPhoneNumber(String fileName) {
        if (fileName != null && fileName.contains("_")) {
            String[] parts = fileName.split("_");
            for (int i = 0; i < parts.length; i++) {
                if (NetworkUtils2.isPhoneNumber(parts[i])) {
                    return parts[i];
                }
            }
            return fileName;
        }
        return fileName;
    }

    /**
     * Creates the configured folder if absent and returns it. When the folder is set as hidden, it
     * also places a .nomedia file there.
     */
    public static File getRecordingDirectory(final Context context) {
        try {
            File folder = new File(AppSettings.getCallRecordFolder(context));
            if (!folder.exists())
                folder.mkdirs();

            if (AppSettings.isCallRecorderFolderHidden(context)) {
                // A .nomedia file tells Android's media scanner to skip the folder, so recordings
                // stay out of gallery and music apps.
                File noMedia = new File(folder, ".nomedia");
                if (!noMedia.exists())
                    noMedia.createNewFile();
            }

            return folder;
        } catch (Exception ex) {
            AppLogger.logException(ex);
            // Any exception falls back to the external storage root, so callers still receive a
            // directory.
            return Environment.getExternalStorageDirectory();
        }
    }

    /**
     * Reads the duration metadata in milliseconds. Missing metadata makes parseLong throw, and
     * together with unreadable files or out-of-memory this leaves the result at 0.
     */
    public static long getDuration(String filePath) {
        long result = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            result = Long.parseLong(duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            AppLogger.logError(error);
        } finally {
            try {
                // Released in finally so that the native retriever is freed even when reading
                // fails.
                mmr.release();
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
        return result;
    }

    /**
     * onLoadStarted and onLoadFinished bracket each refresh, and onLoadFinished is delivered on
     * the main thread.
     */
    public interface RecordingLoadListener {
        void onLoadStarted();

        void onLoadFinished(List<CallRecord> recordings);
    }
}
