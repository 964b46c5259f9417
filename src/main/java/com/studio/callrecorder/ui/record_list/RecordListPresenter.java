/*
 * Loads call records for one RecordFilter, pushes them to a RecordListView, and applies edits and
 * deletions on request. attachView registers the presenter on the default EventBus and detachView
 * unregisters it. checkPermissionAndLoad requests storage permission; for ALL and EDITOR it has
 * RecordingLoader rescan the files, whose onLoadFinished then calls loadRecords, while other
 * filters query the repository directly. Deletion runs on an IO thread and reports a text summary
 * on the main thread. RECORD_LIST_CHANGED events reload the list, and RECORD_UPDATED events
 * replace the matching cached record by path.
 */
package com.studio.callrecorder.ui.record_list;

import io.reactivex.Observable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.ads.RecordFilter;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.db.RecordRepository;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.event.EventPayload;
import com.studio.callrecorder.event.EventType;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.ui.base.Presenter;
import com.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordListPresenter extends Presenter<RecordListView>
        implements RecordingLoader.RecordingLoadListener {

    private Context context;
    private RecordingLoader fileLoader;
    private RecordRepository repository;
    /**
     * Starts empty, so the SEARCH filter shows no rows until setSearchQuery supplies text.
     */
    private String searchQuery = "";

    private RecordFilter filter;
    /**
     * The list last sent to the view; RECORD_UPDATED events edit it in place.
     */
    private List<CallRecord> records;

    public RecordListPresenter(Context context, RecordFilter filter) {
        this.context = context;
        this.filter = filter;
        repository = DataManager.getInstance().getRecordRepository();
        fileLoader = new RecordingLoader(this.context, this);
    }

    @Override
    public void attachView(RecordListView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("CheckResult")
    public void checkPermissionAndLoad() {

        // context must be an Activity, or this cast throws. Both storage permissions are requested
        // together. A refusal goes to showPermissionDenied.
        new RxPermissions((Activity) context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        // While the loader is busy, ALL and EDITOR both fall through to
                        // loadRecords and show what the repository already holds.
                        if (!fileLoader.isLoading() && filter == RecordFilter.ALL)
                            fileLoader.refreshRecordings(context);
                        else if(!fileLoader.isLoading() && filter == RecordFilter.EDITOR)
                            fileLoader.refreshEditedRecordings(context);
                        else
                            loadRecords();
                    } else {
                        if (getView() != null)
                            getView().showPermissionDenied();
                    }
                }, throwable -> {
                    AppLogger.log(throwable.getMessage());
                });
    }

    /**
     * Runs on the caller's thread and does nothing without a view; a filter that matches no branch
     * leaves records as it was.
     */
    private void loadRecords() {
        if (getView() == null)
            return;

        AppLogger.log("");

        if (filter == RecordFilter.ALL)
            records = repository.getAllRecords();
        else if (filter == RecordFilter.INCOMING)
            records = repository.getIncomingRecords();
        else if (filter == RecordFilter.OUTGOING)
            records = repository.getOutgoingRecords();
        else if (filter == RecordFilter.IMPORTANT)
            records = repository.getImportantRecords();
        else if (filter == RecordFilter.EXCLUDE)
            records = repository.getExcludedRecords();
        else if(filter == RecordFilter.EDITOR)
            records = repository.getEditorRecords();
        else if (filter == RecordFilter.SEARCH) {
            if (!searchQuery.isEmpty())
                records = repository.searchRecords(searchQuery);
            else
                records = new ArrayList<>();

        }



        getView().showRecords(records);
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
        loadRecords();
    }

    @SuppressLint("CheckResult")
    public void deleteRecords(List<CallRecord> selectedRecords) {
        // A null or empty selection returns before any progress is shown.
        if (selectedRecords == null || selectedRecords.isEmpty())
            return;

        if (getView() != null && selectedRecords != null && !selectedRecords.isEmpty()) {
            getView().showDeleteProgress();
        }

        Observable.create(emitter -> {
            try {
                List<CallRecord> deletedRecords = new ArrayList<>();

                int deletedCount = 0;
                int failedCount = 0;

                // Each file is deleted on its own, and only the successful ones are removed from
                // the repository, so rows whose file could not be deleted stay listed.
                for (CallRecord record : selectedRecords) {
                    boolean isDeleted = deleteFile(record);
                    if (isDeleted) {
                        deletedRecords.add(record);
                        deletedCount++;
                    } else
                        failedCount++;
                }

                repository.deleteRecords(deletedRecords);

                // With 3 deleted and 1 failed, the text is "3 " plus the success string, a
                // newline, then "1 " plus the failure string; with 0 of 2 deleted, it is "2 " plus
                // the failure string. The result is then lowercased.
                StringBuilder summary = new StringBuilder();
                if (deletedCount > 0) {
                    summary.append(deletedCount);
                    summary.append(" ");
                    summary.append(context.getString(R.string.msg_delete_record_success));

                    if (failedCount > 0) {
                        summary.append("\n");
                        summary.append(failedCount);
                        summary.append(" ");
                        summary.append(context.getString(R.string.msg_delete_record_failure));
                    }
                } else {
                    summary.append(failedCount);
                    summary.append(" ");
                    summary.append(context.getString(R.string.msg_delete_record_failure));
                }

                emitter.onNext(summary.toString().toLowerCase());

            } catch (Exception ex) {
                AppLogger.logException(ex);
                emitter.onError(ex);
            }

            // After onError, this onComplete has no effect, because an Observable.create emitter
            // drops events after a terminal one.
            emitter.onComplete();

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (getView() != null) {
                        getView().showDeleteResult(String.valueOf(result));
                    }

                }, throwable -> {
                    if (getView() != null)
                        getView().showDeleteResult(throwable.getMessage());
                });


    }

    /**
     * Returns true only when File.delete succeeds; a missing file or any exception counts as a
     * failure.
     */
    private boolean deleteFile(CallRecord record) {
        try {
            File file = new File(record.getPath());
            return file.delete();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void updateNote(CallRecord record, String note) {

        if (repository != null) {
            // The passed record is changed before saving, so any list holding that object shows
            // the new note too; the log line reads the saved note back from the repository.
            record.setNote(note);
            repository.updateRecord(record);
            AppLogger.log("After update note: " + repository.getRecordById(record.getId()).getNote());
        }
    }

    public void markImportant(CallRecord record) {
        if (repository != null) {
            record.setImportantCall(true);
            repository.updateRecord(record);
        }
    }

    public void unmarkImportant(CallRecord record) {
        if (repository != null) {
            record.setImportantCall(false);
            repository.updateRecord(record);
        }
    }

    /**
     * Exclusion is saved through markExcluded and unmarkExcluded, not updateRecord.
     */
    public void markExcluded(CallRecord record) {
        if (repository != null) {
            record.setExcludeCall(true);
            repository.markExcluded(record);
        }
    }

    public void unmarkExcluded(CallRecord record) {
        if (repository != null) {
            record.setExcludeCall(false);
            repository.unmarkExcluded(record);
        }
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished(List<CallRecord> callRecords) {
        if (repository != null && getView() != null) {
            loadRecords();
        }
    }

    /**
     * Delivered on the main thread; the two event types are checked independently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPayload messageEvent) {
        if (messageEvent.getType() == EventType.RECORD_LIST_CHANGED) {
            if (repository != null && getView() != null) {
                loadRecords();
            }
        }

        if (messageEvent.getType() == EventType.RECORD_UPDATED) {
            if (messageEvent.getRecord() != null) {
                if (records != null) {
                    for (int i = 0; i < records.size(); i++) {
                        // Only the first record with the same path is replaced, and the whole list
                        // is then sent to the view again.
                        if (records.get(i).getPath().equals(messageEvent.getRecord().getPath())) {
                            records.set(i, messageEvent.getRecord());
                            if (getView() != null) {
                                getView().showRecords(records);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
