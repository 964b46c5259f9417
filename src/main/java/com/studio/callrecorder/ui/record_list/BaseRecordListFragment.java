/*
 * Shared base for screens that list call records, holding the record list, its adapter, a
 * presenter and the filter mode that decides which actions apply. Subclasses set selectedRecord
 * before opening a record's popup menu, and every menu action then works on that record. Menu
 * actions either go straight to the presenter or open a MaterialDialog first (delete, notes).
 * Deleting has two routes. deleteSelected snapshots the adapter's multi-selection into
 * selectedRecords. A single delete from the menu clears that snapshot, so the confirmation dialog
 * falls back to selectedRecord.
 */
package com.studio.callrecorder.ui.record_list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.BuildFlags;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.ads.AdHolder;
import com.studio.callrecorder.ads.AdUtils;
import com.studio.callrecorder.ads.RecordFilter;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.ui.base.BaseFragment;
import com.studio.callrecorder.ui.edit.EditorAudioActivity;
import com.studio.callrecorder.ui.main.MainActivity;
import com.studio.callrecorder.ui.search.SearchActivity;
import com.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecordListFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {
    @BindView(R.id.fr_ads_empty_page)
    FrameLayout frAdsEmptyPage;
    /**
     * Used for dialogs and popups and checked with instanceof to find out which activity hosts the
     * list.
     */
    protected Context context;
    protected ItemRecordAdapter adapter;
    protected List<CallRecord> records = new ArrayList<>();
    /**
     * The record whose popup menu was opened last; the menu handlers and note dialogs read it when
     * they run, not when they were shown.
     */
    protected CallRecord selectedRecord;
    /**
     * Snapshot of a multi-selection awaiting delete confirmation; null or empty means the delete
     * dialog acts on selectedRecord alone.
     */
    protected List<CallRecord> selectedRecords;
    /**
     * Decides which popup items are visible, whether search queries are forwarded, and whether
     * unmarking an important call removes the row.
     */
    protected RecordFilter mode;
    protected RecordListPresenter presenter;

    /**
     * Marks every record as selected, then may leave selection mode if the list is empty.
     */
    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
            leaveSelectionModeIfEmpty();
        }
    }

    /**
     * Does nothing until an adapter exists.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    // Leaves selection mode in the hosting screen once the list is empty
    protected void leaveSelectionModeIfEmpty() {
        if (records.isEmpty()) {
            if (context instanceof MainActivity) {
                ((MainActivity) context).exitSelectionMode();
            } else if (context instanceof SearchActivity) {
                ((SearchActivity) context).showSelectAllMenu();
            }
        }
    }

    /**
     * The selection is copied so that later taps that change it cannot change what the open dialog
     * will delete. The adapter returns null when nothing is selected, and then no dialog appears.
     */
    public void deleteSelected() {
        AppLogger.log(mode);
        if (adapter != null) {
            List<CallRecord> records = adapter.getSelectedRecords();
            if (records != null) {
                selectedRecords = new ArrayList<>(records);
                showDeleteDialog();
            }
        }
    }

    /**
     * The adapter returns null for an empty selection, so this is true only when at least one row
     * is selected; it expects the adapter to be set.
     */
    public boolean hasSelection() {
        return adapter.getSelectedRecords() != null;
    }

    /**
     * Queries are forwarded only in SEARCH mode; in every other mode they are ignored.
     */
    public void onSearchQuery(String query) {
        if (mode == RecordFilter.SEARCH) {
            if (presenter != null) {
                presenter.setSearchQuery(query);
            }
        }
    }

    /**
     * The banner is attached only when the build flag is on and the list has no records.
     */
    public void showAdsIfEmpty() {
        if (BuildFlags.premiumEnabled) {
            if (records.isEmpty()) {
                AdUtils.attachBanner(frAdsEmptyPage, AdHolder.secondBanner);
            }
        }
    }

    /**
     * Visibility is decided in steps, and a later step can override an earlier one. The important
     * flag shows exactly one of mark and unmark. EXCLUDE mode then hides both of those and shows
     * include. EDITOR mode runs last and hides both include and exclude. For example, an important
     * record in EDITOR mode ends with unmark shown and include and exclude hidden.
     */
    protected void showPopupMenu(View clickedView) {
        PopupMenu popupMenu = new PopupMenu(context, clickedView);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.menu_record_item);
        if (selectedRecord.isImportantCall()) {
            popupMenu.getMenu().findItem(R.id.action_unmark_important_call).setVisible(true);
            popupMenu.getMenu().findItem(R.id.action_mark_important_call).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_unmark_important_call).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_mark_important_call).setVisible(true);
        }
        // An empty note offers "add"; otherwise the item offers "view". This expects getNote to
        // return a non-null string.
        if (selectedRecord.getNote().isEmpty()) {
            popupMenu.getMenu().findItem(R.id.action_note).setTitle(R.string.action_add_note);
        } else {
            popupMenu.getMenu().findItem(R.id.action_note).setTitle(R.string.action_view_note);
        }
        if (mode == RecordFilter.EXCLUDE) {
            popupMenu.getMenu().findItem(R.id.action_include).setVisible(true);
            popupMenu.getMenu().findItem(R.id.action_exclude).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_unmark_important_call).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_mark_important_call).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_include).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_exclude).setVisible(true);
        }
        if (mode == RecordFilter.EDITOR) {
            popupMenu.getMenu().findItem(R.id.action_include).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_exclude).setVisible(false);
        }
        popupMenu.show();
    }

    /**
     * The plural wording is chosen when a non-empty snapshot of selected records is waiting.
     */
    private void showDeleteDialog() {
        StringBuilder deleteMsg = new StringBuilder();
        if (selectedRecords != null && !selectedRecords.isEmpty()) {
            deleteMsg.append(getString(R.string.confirm_delete_record_selected));
        } else {
            deleteMsg.append(getString(R.string.confirm_delete_record));
        }
        new MaterialDialog.Builder(context)
                .content(deleteMsg.toString())
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_delete)
                .onPositive((dialog, which) -> {
                    if (presenter != null) {
                        if (selectedRecords != null && !selectedRecords.isEmpty()) {
                            presenter.deleteRecords(selectedRecords);
                        } else {
                            List<CallRecord> records = new ArrayList<>();
                            records.add(selectedRecord);
                            presenter.deleteRecords(records);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the current note read-only; choosing edit opens the editor pre-filled with that same
     * note.
     */
    private void showNotesDialog() {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_notes)
                .content(selectedRecord.getNote())
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_edit)
                .onPositive((dialog, which) -> {
                    showNoteEditor(selectedRecord.getNote());
                })
                .build()
                .show();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so it closes only through its two
     * buttons.
     */
    private void showNoteEditor(String note) {
        new MaterialDialog.Builder(context)
                .cancelable(false)
                .title(R.string.lbl_notes)
                .input(getString(R.string.lbl_input_notes), note, (dialog, input) -> {
                    // the text is read from the dialog when the positive button is pressed
                })
                .negativeText(R.string.action_cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .positiveText(R.string.action_add_note)
                .onPositive((dialog, which) -> {
                    // The typed text is trimmed before it is saved, so input made only of spaces
                    // is saved as an empty note.
                    presenter.updateNote(selectedRecord, dialog.getInputEditText().getText().toString().trim());
                    dialog.dismiss();
                })
                .build()
                .show();
    }

    /**
     * The record's file path travels as the FILE_PATH extra. SINGLE_TOP reuses an editor that is
     * already on top instead of stacking a second one.
     */
    private synchronized void openEditor() {
        Intent editorIntent = new Intent(context, EditorAudioActivity.class);
        editorIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        editorIntent.putExtra("FILE_PATH", selectedRecord.getPath());
        startActivity(editorIntent);
    }

    /**
     * Returns true for every item it handles and false for unknown ids, so the popup can pass
     * those on.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // A multi-selection left from an earlier delete must not stand in for this record.
                selectedRecords = null;
                showDeleteDialog();
                return true;
            case R.id.action_share:
                AppUtils.shareRecording(context, selectedRecord);
                return true;
            case R.id.action_edit:
                openEditor();
                return true;
            case R.id.action_note:
                if (selectedRecord.getNote().isEmpty()) {
                    showNoteEditor("");
                } else {
                    showNotesDialog();
                }
                return true;
            case R.id.action_include:
                presenter.unmarkExcluded(selectedRecord);
                return true;
            case R.id.action_exclude:
                presenter.markExcluded(selectedRecord);
                return true;
            case R.id.action_mark_important_call:
                presenter.markImportant(selectedRecord);
                // Redraws only this record's row so that its important icon updates.
                adapter.refreshRecord(selectedRecord);
                return true;
            case R.id.action_unmark_important_call:
                presenter.unmarkImportant(selectedRecord);
                // A record that is no longer important does not belong in the IMPORTANT list, so
                // its row is removed there instead of being redrawn.
                if (mode == RecordFilter.IMPORTANT) {
                    adapter.removeRecord(selectedRecord);
                } else {
                    adapter.refreshRecord(selectedRecord);
                }
                return true;
        }
        return false;
    }

}
