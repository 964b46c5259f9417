/*
 * Fills every view field of a record row's holder by looking up its id in the row view, and clears
 * them all again in unbind. Each lookup throws at construction if the id is missing or the view
 * has another class, so the row layout and the holder's fields must match. One binding serves one
 * holder and can be unbound only once.
 */
package com.studio.callrecorder.ui.record_list;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.ui.custom.CircleImageView;

public class ItemRecordAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled; set to null by unbind, which marks the binding as cleared.
     */
    private ItemRecordAdapter.ViewHolder target;

    public ItemRecordAdapter$ViewHolder_ViewBinding(ItemRecordAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivFileViewer = Utils.findRequiredViewAsType(source, R.id.iv_file_viewer, "field 'ivFileViewer'", CircleImageView.class);
        target.ivContactLetter = Utils.findRequiredViewAsType(source, R.id.iv_contact_letter, "field 'ivContactLetter'", AppCompatImageView.class);
        target.ivCallType = Utils.findRequiredViewAsType(source, R.id.iv_call_type, "field 'ivCallType'", AppCompatImageView.class);
        target.ivImportantCall = Utils.findRequiredViewAsType(source, R.id.iv_important_call, "field 'ivImportantCall'", AppCompatImageView.class);
        target.ivEditorRecord = Utils.findRequiredViewAsType(source, R.id.iv_editor_record, "field 'ivEditorRecord'", AppCompatImageView.class);
        target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
        // The field tvNotes is bound to the layout id tv_note; the field name and the id differ.
        target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tvNotes'", TextView.class);
        target.tvFileLength = Utils.findRequiredViewAsType(source, R.id.tv_file_length, "field 'tvFileLength'", TextView.class);
        target.tvFileDateAdded = Utils.findRequiredViewAsType(source, R.id.tv_file_date_added, "field 'tvFileDateAdded'", TextView.class);
        target.ivMoreItem = Utils.findRequiredViewAsType(source, R.id.iv_more_item, "field 'ivMoreItem'", AppCompatImageView.class);
        // The checkbox is an AppCompatCheckBox, so the cast fails if the layout uses a plain
        // CheckBox.
        target.cbSelectItem = Utils.findRequiredViewAsType(source, R.id.cb_select_item, "field 'cbSelectItem'", AppCompatCheckBox.class);
        target.tvDateHeader = Utils.findRequiredViewAsType(source, R.id.tv_date_header, "field 'tvDateHeader'", TextView.class);
    }

    @Override
    public void unbind() {
        ItemRecordAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a repeated unbind throws instead of clearing the
        // fields again.
        this.target = null;

        // Every field is set back to null so the holder no longer refers to the row views.
        target.ivFileViewer = null;
        target.ivContactLetter = null;
        target.ivCallType = null;
        target.ivImportantCall = null;
        target.ivEditorRecord = null;
        target.tvFileName = null;
        target.tvNotes = null;
        target.tvFileLength = null;
        target.tvFileDateAdded = null;
        target.ivMoreItem = null;
        target.cbSelectItem = null;
        target.tvDateHeader = null;
    }
}
