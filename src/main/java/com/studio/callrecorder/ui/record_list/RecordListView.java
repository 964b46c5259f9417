/*
 * Callbacks the presenter uses to drive the record list screen; it also extends the adapter's item
 * listener, so the view receives row clicks as well.
 */
package com.studio.callrecorder.ui.record_list;

import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.ui.base.BaseView;

import java.util.List;

public interface RecordListView extends BaseView, ItemRecordAdapter.OnItemActionListener {

    void showRecords(List<CallRecord> recordList);

    void showPermissionDenied();

    void showDeleteProgress();

    void showDeleteResult(String message);
}
