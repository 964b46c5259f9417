/*
 * Reads and writes CallRecord rows through a greenDAO session and announces changes on the default
 * EventBus. Writes that alter the list post RECORD_LIST_CHANGED, while updateRecord posts
 * RECORD_UPDATED carrying the record; the two removeMissing passes post nothing. List queries
 * first clear the DAO's identity cache so they return fresh entity objects, cap results at 1000
 * and sort by created, newest first. Every method returns null or does nothing once the session is
 * null.
 */
package com.studio.callrecorder.data.db;

import android.content.Context;

import com.utils.AppLogger;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.data.models.DaoSession;
import com.studio.callrecorder.data.models.RecordDao;
import com.studio.callrecorder.event.EventPayload;
import com.studio.callrecorder.event.EventType;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordRepository {

    private Context context;
    private DaoSession daoSession;

    public RecordRepository(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
    }

    /**
     * Clears the identity cache and then saves; greenDAO's save inserts when the id is null and
     * updates the row with that id otherwise.
     */
    public void saveRecord(CallRecord record) {
        if (daoSession == null || record == null) return;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();
        recordDao.save(record);

        /* Post event: Record list changed */
        EventBus.getDefault().post(new EventPayload(EventType.RECORD_LIST_CHANGED));
    }

    /**
     * Merges an incoming list with stored rows by path and writes them in one transaction.
     * Example: a new record for a path stored as id 7 with the important flag set takes id 7 and
     * that flag, so row 7 is updated rather than duplicated.
     */
    public void saveRecords(List<CallRecord> records) {
        if (daoSession == null || records == null) return;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        if (!records.isEmpty()) {
            /* Keep id, flags and note of a record already stored under the same path */
            for (CallRecord record : records) {
                // Null entries skip the lookup but are still passed to saveInTx with the rest.
                if (record != null) {
                    try {
                        // A failed lookup is only logged, and the record is then saved with its
                        // own values.
                        CallRecord storedRecord = getRecordByPath(record.getPath());
                        if (storedRecord != null) {
                            // Only the id, the four call flags and the note are carried over;
                            // every other field keeps the incoming record's value.
                            record.setId(storedRecord.getId());
                            record.setIncomingCall(storedRecord.isIncomingCall());
                            record.setOutgoingCall(storedRecord.isOutgoingCall());
                            record.setImportantCall(storedRecord.isImportantCall());
                            record.setExcludeCall(storedRecord.isExcludeCall());
                            record.setNote(storedRecord.getNote());
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }

            // Runs only for a non-empty list, though the change event below is posted in both
            // cases.
            recordDao.saveInTx(records);
        }

        /* Post event: Record list changed */
        EventBus.getDefault().post(new EventPayload(EventType.RECORD_LIST_CHANGED));
    }

    /**
     * No detach here, so the result can be an instance already held in the identity cache.
     */
    public CallRecord getRecordById(long recordId) {
        if (daoSession != null) {
            return daoSession.getRecordDao().load(recordId);
        } else {
            return null;
        }
    }

    /**
     * A null path returns null. With no ordering, duplicate paths yield whichever matching row the
     * database returns first.
     */
    public CallRecord getRecordByPath(String path) {
        if (daoSession == null || path == null) return null;

        List<CallRecord> list = daoSession.getRecordDao().queryBuilder()
                .limit(1)
                .where(RecordDao.Properties.path.eq(path))
                .build().list();

        if (list != null && !list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unlike saveRecord, keeps the identity cache and posts the saved record itself with the
     * update event.
     */
    public void updateRecord(CallRecord record) {
        if (daoSession != null && record != null) {
            RecordDao recordDao = daoSession.getRecordDao();
            recordDao.save(record);

            EventPayload eventPayload = new EventPayload(EventType.RECORD_UPDATED);
            eventPayload.setRecord(record);
            EventBus.getDefault().post(eventPayload);
        }
    }

    /**
     * Changes the caller's object in place before saving; the row then leaves every list except
     * getExcludedRecords and, for editor records, getEditorRecords.
     */
    public void markExcluded(CallRecord record) {
        if (daoSession == null || record == null) return;

        RecordDao recordDao = daoSession.getRecordDao();

        record.setExcludeCall(true);
        recordDao.save(record);

        /* Post event: Record list changed */
        EventBus.getDefault().post(new EventPayload(EventType.RECORD_LIST_CHANGED));
    }

    /**
     * Reverses markExcluded, returning the row to the lists its other flags select.
     */
    public void unmarkExcluded(CallRecord record) {
        if (daoSession == null || record == null) return;

        RecordDao recordDao = daoSession.getRecordDao();

        record.setExcludeCall(false);
        recordDao.save(record);

        /* Post event: Record list changed */
        EventBus.getDefault().post(new EventPayload(EventType.RECORD_LIST_CHANGED));
    }

    /**
     * Deletes the given entities in one transaction; an empty list still posts the change event.
     */
    public void deleteRecords(List<CallRecord> records) {
        if (daoSession == null || records == null) return;

        daoSession.getRecordDao().deleteInTx(records);

        /* Post event: Record list changed */
        EventBus.getDefault().post(new EventPayload(EventType.RECORD_LIST_CHANGED));
    }

    /**
     * Rows that are neither excluded nor editor records; beyond the 1000 newest, rows are not
     * returned at all.
     */
    public List<CallRecord> getAllRecords() {
        if (daoSession == null) return null;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        return recordDao.queryBuilder()
                .where(RecordDao.Properties.isExcludeCall.eq(false),
                        RecordDao.Properties.isEditorRecord.eq(false))
                .limit(1000)
                .orderDesc(RecordDao.Properties.created)
                .build().list();
    }

    /**
     * Narrows getAllRecords with one more condition, on Properties.isIncomingCall.
     */
    public List<CallRecord> getIncomingRecords() {
        if (daoSession == null) return null;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        return recordDao.queryBuilder()
                .where(RecordDao.Properties.isExcludeCall.eq(false),
                        RecordDao.Properties.isEditorRecord.eq(false),
                        RecordDao.Properties.isIncomingCall.eq(true))
                .limit(1000)
                .orderDesc(RecordDao.Properties.created)
                .build().list();
    }

    /**
     * Narrows getAllRecords with one more condition, on Properties.isOutgoingCall.
     */
    public List<CallRecord> getOutgoingRecords() {
        if (daoSession == null) return null;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        return recordDao.queryBuilder()
                .where(RecordDao.Properties.isExcludeCall.eq(false),
                        RecordDao.Properties.isEditorRecord.eq(false),
                        RecordDao.Properties.isOutgoingCall.eq(true))
                .limit(1000)
                .orderDesc(RecordDao.Properties.created)
                .build().list();
    }

    /**
     * Unlike the incoming and outgoing lists, editor records are not filtered out here.
     */
    public List<CallRecord> getImportantRecords() {
        if (daoSession == null) return null;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        return recordDao.queryBuilder()
                .where(RecordDao.Properties.isExcludeCall.eq(false),
                        RecordDao.Properties.isImportantCall.eq(true))
                .limit(1000)
                .orderDesc(RecordDao.Properties.created)
                .build().list();
    }

    /**
     * Editor records are included when excluded, since only the exclude flag is checked.
     */
    public List<CallRecord> getExcludedRecords() {
        if (daoSession == null) return null;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        return recordDao.queryBuilder()
                .where(RecordDao.Properties.isExcludeCall.eq(true))
                .limit(1000)
                .orderDesc(RecordDao.Properties.created)
                .build().list();
    }

    /**
     * Excluded editor records appear here too, since only the editor flag is checked.
     */
    public List<CallRecord> getEditorRecords() {
        if (daoSession == null) return null;

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        return recordDao.queryBuilder()
                .where(RecordDao.Properties.isEditorRecord.eq(true))
                .limit(1000)
                .orderDesc(RecordDao.Properties.created)
                .build().list();
    }

    /**
     * Substring match on name or phone number among non-excluded rows, editor records included;
     * whereOr adds one OR group that is ANDed with the first condition. Example: text "ab" builds
     * the pattern "%ab%", and % or _ typed in the text act as wildcards. A null text becomes the
     * literal "null" in the pattern.
     */
    public List<CallRecord> searchRecords(String text) {
        if (daoSession == null) return null;

        AppLogger.debug("textSearch: " + text);

        RecordDao recordDao = daoSession.getRecordDao();
        recordDao.detachAll();

        return recordDao.queryBuilder()
                .where(RecordDao.Properties.isExcludeCall.eq(false))
                .whereOr(RecordDao.Properties.name.like("%" + text + "%"),
                        RecordDao.Properties.phoneNumber.like("%" + text + "%"))
                .limit(1000)
                .orderDesc(RecordDao.Properties.created)
                .build().list();
    }

    /**
     * Checks only the rows getAllRecords returns. A record with a null path makes the File
     * constructor throw and ends the pass.
     */
    public void removeMissingRecords() {
        if (daoSession == null) return;

        RecordDao recordDao = daoSession.getRecordDao();
        // Rows outside that list, such as excluded ones or those past the 1000 newest, keep their
        // entries even if the file is gone.
        List<CallRecord> localRecords = getAllRecords();

        if (localRecords != null && !localRecords.isEmpty()) {
            for (CallRecord record : localRecords) {
                File recordFile = new File(record.getPath());
                if (!recordFile.exists()) {
                    AppLogger.log("Delete record: " + record.getPath());
                    // Each missing row is deleted on its own, outside a transaction.
                    recordDao.delete(record);
                }
            }
        }
    }

    /**
     * Same pass as removeMissingRecords, over getEditorRecords.
     */
    public void removeMissingEditorRecords() {
        if (daoSession == null) return;

        RecordDao recordDao = daoSession.getRecordDao();
        // Excluded editor records are checked too, since getEditorRecords does not filter them
        // out.
        List<CallRecord> localRecords = getEditorRecords();

        if (localRecords != null && !localRecords.isEmpty()) {
            for (CallRecord record : localRecords) {
                File recordFile = new File(record.getPath());
                if (!recordFile.exists()) {
                    AppLogger.log("Delete record: " + record.getPath());
                    recordDao.delete(record);
                }
            }
        }
    }
}
