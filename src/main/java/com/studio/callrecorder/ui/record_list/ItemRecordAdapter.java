/*
 * RecyclerView adapter that draws call records into one row layout and keeps a multi-selection
 * keyed by each record's file path. An empty selection means normal mode: a tap goes to the
 * listener, and the more button opens the item menu. A long press selects the first row and tells
 * the hosting MainActivity or SearchActivity that selection mode has started. While rows are
 * selected, taps toggle checkboxes. When the selection empties, rebinding the rows tells the host
 * to leave selection mode. The adapter stores the caller's list reference, so removals here also
 * change the caller's list.
 */
package com.studio.callrecorder.ui.record_list;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.ui.base.BaseViewHolder;
import com.studio.callrecorder.ui.custom.CircleImageView;
import com.studio.callrecorder.ui.main.MainActivity;
import com.studio.callrecorder.ui.search.SearchActivity;
import com.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ItemRecordAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private OnItemActionListener listener;
    private List<CallRecord> records;
    private Context context;
    /**
     * Paths are the keys, so two records that share a path count as one selection. Whether this
     * map is empty is the only thing that decides selection mode.
     */
    private Map<String, CallRecord> selectedItems = new HashMap<>();

    public ItemRecordAdapter(Context context, List<CallRecord> records, OnItemActionListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    /**
     * viewType is ignored; every row uses the same layout and holder.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_record, parent,
                false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Adds each record not already selected and then rebinds all rows so that every checkbox shows
     * as checked.
     */
    public void selectAll() {
        for (int i = 0; i < records.size(); i++) {
            if (!selectedItems.containsKey(records.get(i).getPath())) {
                selectedItems.put(records.get(i).getPath(), records.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * After clearing, the full rebind lets each row's onBind hide its checkbox and tell the host
     * to leave selection mode.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds a new list from the map in HashMap order, so it need not match the order on screen.
     * Returns null, not an empty list, when nothing is selected.
     */
    public List<CallRecord> getSelectedRecords() {
        if (!selectedItems.isEmpty()) {
            List<CallRecord> records = new ArrayList<>();
            Iterator<String> iterator = selectedItems.keySet().iterator();
            while (iterator.hasNext()) {
                CallRecord record = selectedItems.get(iterator.next());
                records.add(record);
            }
            return records;
        } else {
            return null;
        }
    }

    // Shows the date header on the first record of each day
    private void bindDateHeader(int position, TextView tvDateHeader) {
        CallRecord record = records.get(position);
        // The header text is the weekday name, six spaces, then the numeric date with the year.
        String dateAdded = (NetworkUtils2.formatDate(record.getCreated(), "EEEE") + "      " + DateUtils.formatDateTime(context, record.getCreated(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)).trim();
        tvDateHeader.setText(dateAdded);
        // Days are compared only with the previous row. For records created on 3 Mar, 3 Mar and 2
        // Mar, headers show at positions 0 and 2. This method never hides a header; the hidden
        // state comes from onBind.
        if (position == 0) {
            tvDateHeader.setVisibility(View.VISIBLE);
        } else if (!NetworkUtils2.formatDate(record.getCreated(), "dd/MM/yyyy").equals(NetworkUtils2.formatDate(records.get(position - 1).getCreated(), "dd/MM/yyyy"))) {
            tvDateHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds or removes the record and updates only its own checkbox. When removing the last
     * selected record, it rebinds every row so the whole list leaves the selection layout.
     */
    private void toggleSelection(CallRecord record, AppCompatCheckBox cbSelectItem) {
        if (!selectedItems.containsKey(record.getPath())) {
            selectedItems.put(record.getPath(), record);
            cbSelectItem.setChecked(true);
        } else {
            selectedItems.remove(record.getPath());
            cbSelectItem.setChecked(false);
            if (selectedItems.isEmpty()) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Positions outside the list are ignored; the removal changes the shared list and animates
     * just that row.
     */
    private void removeAt(int position) {
        if (position < 0 || position >= records.size()) return;
        records.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Matches by path and removes only the first match; null or unknown records change nothing.
     */
    public void removeRecord(CallRecord record) {
        if (record == null) return;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getPath().equals(record.getPath())) {
                removeAt(i);
                return;
            }
        }
    }

    /**
     * Redraws only the first row whose path matches, leaving the rest of the list untouched.
     */
    public void refreshRecord(CallRecord record) {
        if (record == null) return;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getPath().equals(record.getPath())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Callbacks the adapter forwards to its owner; onMoreClick passes the clicked icon so the
     * owner can anchor a popup to it.
     */
    public interface OnItemActionListener {
        void onMoreClick(View clickedView, CallRecord record, int position);

        void onItemClick(CallRecord record, int position);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_file_viewer)
        CircleImageView ivFileViewer;

        @BindView(R.id.iv_contact_letter)
        AppCompatImageView ivContactLetter;

        @BindView(R.id.iv_call_type)
        AppCompatImageView ivCallType;

        @BindView(R.id.iv_important_call)
        AppCompatImageView ivImportantCall;

        @BindView(R.id.iv_editor_record)
        AppCompatImageView ivEditorRecord;

        @BindView(R.id.tv_file_name)
        TextView tvFileName;

        @BindView(R.id.tv_note)
        TextView tvNotes;

        @BindView(R.id.tv_file_length)
        TextView tvFileLength;

        @BindView(R.id.tv_file_date_added)
        TextView tvFileDateAdded;

        @BindView(R.id.iv_more_item)
        AppCompatImageView ivMoreItem;

        @BindView(R.id.cb_select_item)
        AppCompatCheckBox cbSelectItem;

        @BindView(R.id.tv_date_header)
        TextView tvDateHeader;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
            tvDateHeader.setVisibility(View.GONE);
            ivImportantCall.setVisibility(View.GONE);
            ivEditorRecord.setVisibility(View.GONE);
            ivCallType.setVisibility(View.GONE);
            ivMoreItem.setVisibility(View.VISIBLE);
            ivFileViewer.setVisibility(View.GONE);
            ivContactLetter.setVisibility(View.GONE);
            tvNotes.setVisibility(View.GONE);
            if (selectedItems.isEmpty()) {
                cbSelectItem.setVisibility(View.GONE);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).exitSelectionMode();
                } else if (context instanceof SearchActivity) {
                    ((SearchActivity) context).showSelectAllMenu();
                }
            } else {
                ivMoreItem.setVisibility(View.GONE);
                cbSelectItem.setVisibility(View.VISIBLE);
                cbSelectItem.setChecked(false);
            }
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            final CallRecord record = records.get(position);
            long duration = record.getDuration();
            // Duration is in milliseconds. For 125000 ms, minutes is 2 and seconds is 125 − 120 =
            // 5, which prints as "02:05"; 100 minutes or more prints with more than two minute
            // digits.
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES
                    .toSeconds(minutes);
            tvFileName.setText(record.getName());
            tvFileLength.setText(String.format("%02d:%02d", minutes, seconds));
            tvFileDateAdded.setText(AppUtils.formatRelativeTime(context, record.getCreated()));
            // A non-empty thumbnail URI loads the contact image. Otherwise a rounded letter tile
            // is drawn from the first character of the name, so the name must have at least one
            // character.
            if (record.getContactThumbUri() != null && !record.getContactThumbUri().isEmpty()) {
                ivFileViewer.setVisibility(View.VISIBLE);
                AppUtils.loadImage(context, record.getContactThumbUri(), R.drawable.ic_file_viewer, ivFileViewer);
            } else {
                ivContactLetter.setVisibility(View.VISIBLE);
                TextDrawable avatar = TextDrawable.builder().buildRoundRect(
                        AppUtils.getSectionLetter(record.getName().substring(0, 1)), context.getResources().getColor(R.color.waveform_selected), 90);
                ivContactLetter.setImageDrawable(avatar);
            }
            if (record.isImportantCall()) {
                ivImportantCall.setVisibility(View.VISIBLE);
            }
            if (record.isEditorRecord()) {
                ivEditorRecord.setVisibility(View.VISIBLE);
            }
            if (record.isOutgoingCall()) {
                ivCallType.setVisibility(View.VISIBLE);
                ivCallType.setImageResource(R.drawable.ic_call_made_black_24dp);
            } else if (record.isIncomingCall()) {
                ivCallType.setVisibility(View.VISIBLE);
                ivCallType.setImageResource(R.drawable.ic_call_received_black_24dp);
            }
            if (!record.getNote().isEmpty()) {
                tvNotes.setText(record.getNote());
                tvNotes.setVisibility(View.VISIBLE);
            }
            // This only checks the box; an unselected row stays unchecked because of the reset in
            // onBind.
            if (selectedItems.containsKey(record.getPath())) {
                cbSelectItem.setChecked(true);
            }
            bindDateHeader(position, tvDateHeader);
            // The listeners capture the record and position from this bind, so they are replaced
            // each time the row is rebound.
            cbSelectItem.setOnClickListener(view -> {
                toggleSelection(record, cbSelectItem);
            });
            itemView.setOnClickListener(view -> {
                // In selection mode a tap toggles the row instead of opening it.
                if (!selectedItems.isEmpty()) {
                    toggleSelection(record, cbSelectItem);
                } else {
                    if (listener != null) listener.onItemClick(record, position);
                }
            });
            // A long press starts selection mode with this record
            itemView.setOnLongClickListener((view) -> {
                // Only the first long press starts selection mode; later long presses do nothing
                // but still return true, so no normal click follows them.
                if (selectedItems.isEmpty()) {
                    if (!selectedItems.containsKey(record.getPath())) {
                        selectedItems.put(record.getPath(), record);
                        cbSelectItem.setChecked(true);
                        notifyDataSetChanged();
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).enterSelectionMode();
                        } else if (context instanceof SearchActivity) {
                            ((SearchActivity) context).showDeselectAllMenu();
                        }
                    }
                }
                return true;
            });
            ivMoreItem.setOnClickListener(view -> {
                // The more icon itself is passed as the anchor for the popup menu.
                if (listener != null) listener.onMoreClick(ivMoreItem, record, position);
            });

        }
    }
}
