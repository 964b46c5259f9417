/*
 * Robolectric tests of the per-recording actions on the record list: playback, delete, share,
 * edit, note, important, exclude and multi-select deletion. Each test begins with start, which
 * points the record folder at the emulated external storage and launches the app, so the three
 * fixture recordings are loaded. The static helpers find things the way a user would. list takes
 * the topmost record list fragment's RecyclerView, row finds a row by its shown name, openMenu
 * taps the row's more button and reads the popup, menu and shown pick or read its items, and
 * stored maps a number to its database row. Dialogs are answered through Device.press, and settle
 * lets pending work finish before views are read.
 */
package com.studio.callrecorder.ui.record_list;

import static com.studio.callrecorder.AppLauncher.settle;
import static com.studio.callrecorder.Device.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.AppLauncher;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.ui.edit.EditorAudioActivity;
import com.studio.callrecorder.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4-6 from the app's start on the three recordings of src/test/resources/recordings: Anna
 * Smith (5550101, 3 s, oldest), 5550102 and 5550199 (newest, first row).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActionsTest {

    @Test
    public void tapPlaysTheRecordWithMovingSeekBar() throws Exception {
        MainActivity a = start();
        menu(a, "Anna Smith", a.getString(R.string.action_add_note));
        note("call back");
        CallRecord record = stored("5550101");
        // Registers the file with the shadow player so it can be prepared. The length is the
        // record's duration, and the 0 means no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) record.getDuration(), 0));
        row(a, "Anna Smith").performClick();
        settle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The expected text gives the name, the note just added, the elapsed time and the 3 s
        // length, each followed by a line break.
        assertEquals("Anna Smith\ncall back\n00:00\n00:03\n", AppLauncher.texts(dialog));
        dialog.findViewById(R.id.fab_play).performClick();
        // Idling the main looper for 1500 ms lets the progress updates run. Because the label
        // shows whole seconds, at least 1000 ms of progress reads as 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        assertEquals(record.getDuration(), seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("00:01", text(dialog, R.id.current_progress_text_view));
        // The second tap pauses playback, so one more second of idling must leave the progress
        // unchanged.
        dialog.findViewById(R.id.fab_play).performClick();
        int paused = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(paused, seekBar.getProgress());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        MainActivity a = start();
        File file = new File(stored("5550102").getPath());
        // a selection whose delete was cancelled, then deselected, is not what the row's delete removes
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        row(a, "Anna Smith").performLongClick();
        settle(200);
        // The delete is cancelled with the negative button. With one row still selected, the next
        // toolbar item acts as deselect all, which ends selection mode before the single-row
        // delete.
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_selected, 0);
        press(DialogAction.NEGATIVE);
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        settle(200);
        menu(a, "5550102", a.getString(R.string.action_delete));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.confirm_delete_record), dialog.getContentView().getText().toString());
        assertTrue(file.exists());
        press(DialogAction.POSITIVE);
        // The toast reports the count of removed records (1) followed by the lowercased success
        // message.
        assertEquals("1 " + a.getString(R.string.msg_delete_record_success).toLowerCase(), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        // Both the file and its database entry must be gone.
        assertNull(DataManager.getInstance().getRecordRepository().getRecordByPath(file.getPath()));
        assertNull(row(a, "5550102"));
        assertNotNull(row(a, "Anna Smith"));
    }

    @Test
    public void tapOnARecordNoLongerStoredOpensNothing() throws Exception {
        MainActivity a = start();
        CallRecord gone = stored("5550199");
        // An id of -1 makes the record count as no longer stored. onItemClick is called on every
        // record list fragment, and none of them may add the playback dialog fragment.
        gone.setId(-1L);
        for (Fragment fragment : a.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordListFragment) ((RecordListFragment) fragment).onItemClick(gone, 0);
        }
        settle(300);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog_playback"));
    }

    @Test
    public void playOrSeekOnAnUnreadableRecordingKeepsNoBrokenPlayer() throws Exception {
        MainActivity a = start();
        // as on a device, a call the player's state does not allow throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Setting the data source for this path throws an IOException. The three play taps and two
        // seek steps that follow must not touch a player left in a broken state, and the elapsed
        // label stays at 00:00.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stored("5550101").getPath()), new IOException("unreadable"));
        row(a, "Anna Smith").performClick();
        settle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int tap = 0; tap < 3; tap++) dialog.findViewById(R.id.fab_play).performClick();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        for (int step = 0; step < 2; step++) seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle(300);
        assertEquals("00:00", text(dialog, R.id.current_progress_text_view));
    }

    @Test
    public void deleteOfAFileThatCannotBeRemovedKeepsItsRow() throws Exception {
        MainActivity a = start();
        File file = new File(stored("5550102").getPath());
        // A folder that is not empty cannot be removed by File.delete
        assertTrue(file.delete() && new File(file, "inside").mkdirs());
        menu(a, "5550102", a.getString(R.string.action_delete));
        press(DialogAction.POSITIVE);
        // The failure message carries the count 1, and both the database entry and the row remain.
        assertEquals("1 " + a.getString(R.string.msg_delete_record_failure).toLowerCase(), ShadowToast.getTextOfLatestToast());
        assertNotNull(stored("5550102"));
        assertNotNull(row(a, "5550102"));
    }

    @Test
    public void shareSendsTheFileAndEditOpensTheEditor() throws Exception {
        MainActivity a = start();
        String path = stored("5550101").getPath();
        menu(a, "Anna Smith", a.getString(R.string.action_share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI under the app's provider authority, not as a raw
        // file path.
        assertEquals("com.storevn.callrecorderx.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(new File(path).getName()));

        menu(a, "Anna Smith", a.getString(R.string.action_edit));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditorAudioActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the raw file path under FILE_PATH.
        assertEquals(path, edit.getStringExtra("FILE_PATH"));
    }

    @Test
    public void noteIsSavedTrimmedAndShownOnTheRow() throws Exception {
        MainActivity a = start();
        menu(a, "Anna Smith", a.getString(R.string.action_add_note));
        // Leading and trailing spaces are trimmed before the note is saved and shown.
        note("  call back on Monday  ");
        assertEquals("call back on Monday", stored("5550101").getNote());
        assertEquals("call back on Monday", text(row(a, "Anna Smith"), R.id.tv_note));
        // With a note the item reads "view note" and the note is shown before it is edited
        menu(a, "Anna Smith", a.getString(R.string.action_view_note));
        MaterialDialog view = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("call back on Monday", view.getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        // A note of spaces only trims to an empty string, which is saved and hides the row's note
        // view.
        note("   ");
        assertEquals("", stored("5550101").getNote());
        assertEquals(View.GONE, row(a, "Anna Smith").findViewById(R.id.tv_note).getVisibility());
    }

    @Test
    public void markAndUnmarkImportant() throws Exception {
        MainActivity a = start();
        View icon = row(a, "Anna Smith").findViewById(R.id.iv_important_call);
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(shown(a, "Anna Smith").contains(a.getString(R.string.action_unmark_important)));
        menu(a, "Anna Smith", a.getString(R.string.action_mark_important));
        assertTrue(stored("5550101").isImportantCall());
        assertEquals(View.VISIBLE, row(a, "Anna Smith").findViewById(R.id.iv_important_call).getVisibility());
        menu(a, "Anna Smith", a.getString(R.string.action_unmark_important));
        assertEquals(View.GONE, row(a, "Anna Smith").findViewById(R.id.iv_important_call).getVisibility());

        menu(a, "Anna Smith", a.getString(R.string.action_mark_important));
        // The important list shows only marked rows, so this row is the single item there, and
        // unmarking it removes it from that list at once.
        drawer(a, R.id.nav_important_calls);
        assertNotNull(row(a, "Anna Smith"));
        assertEquals(1, list(a).getAdapter().getItemCount());
        menu(a, "Anna Smith", a.getString(R.string.action_unmark_important));
        assertFalse(stored("5550101").isImportantCall());
        assertNull(row(a, "Anna Smith"));
    }

    @Test
    public void excludeMovesToTheExcludedListAndIncludeBringsBack() throws Exception {
        MainActivity a = start();
        assertFalse(shown(a, "5550199").contains(a.getString(R.string.action_include)));
        menu(a, "5550199", a.getString(R.string.action_exclude));
        assertTrue(stored("5550199").isExcludeCall());
        assertNull(row(a, "5550199"));
        drawer(a, R.id.nav_exclude_calls);
        // In the excluded list only include is offered, and neither important action
        List<String> items = shown(a, "5550199");
        assertTrue(items.contains(a.getString(R.string.action_include)));
        assertFalse(items.contains(a.getString(R.string.action_exclude)));
        assertFalse(items.contains(a.getString(R.string.action_mark_important)));
        // Including from the excluded list removes the row there, and switching back to all calls
        // shows it again.
        menu(a, "5550199", a.getString(R.string.action_include));
        assertFalse(stored("5550199").isExcludeCall());
        assertNull(row(a, "5550199"));
        drawer(a, R.id.nav_all_calls);
        assertNotNull(row(a, "5550199"));
    }

    @Test
    public void selectionDeletesTheSelectedAndReportsCounts() throws Exception {
        MainActivity a = start();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        row(a, "Anna Smith").performLongClick();
        settle(200);
        // A long click enters selection mode: all three boxes are shown and only the pressed row
        // is ticked.
        assertEquals("1/3", new CheckBoxes(a).toString());
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete_selected).isVisible());
        assertEquals(a.getString(R.string.action_deselect_all), toolbar.getMenu().findItem(R.id.action_select_all).getTitle());
        // deselect all leaves selection mode, select all ticks every row
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        settle(200);
        // Leaving selection mode hides every box, so nothing counts as shown.
        assertEquals("0/0", new CheckBoxes(a).toString());
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete_selected).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        settle(200);
        assertEquals("3/3", new CheckBoxes(a).toString());
        // one of them cannot be removed
        File locked = new File(stored("5550102").getPath());
        // Replacing the file with a non-empty folder of the same name makes its deletion fail
        // while the other two succeed.
        assertTrue(locked.delete() && new File(locked, "inside").mkdirs());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_selected, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.confirm_delete_record_selected), dialog.getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        // Success and failure counts are joined on two lines and the whole text is lowercased: 2
        // removed, 1 kept.
        assertEquals(("2 " + a.getString(R.string.msg_delete_record_success) + "\n1 "
                + a.getString(R.string.msg_delete_record_failure)).toLowerCase(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertNotNull(row(a, "5550102"));
        // Selection mode ends after the delete even though one row is left.
        assertEquals("0/0", new CheckBoxes(a).toString());
        // the last one, removable again: nothing is left and the menu leaves selection mode
        assertTrue(new File(locked, "inside").delete() && locked.delete() && locked.createNewFile());
        row(a, "5550102").performLongClick();
        settle(200);
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_selected, 0);
        press(DialogAction.POSITIVE);
        assertEquals("1 " + a.getString(R.string.msg_delete_record_success).toLowerCase(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty_page).getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete_selected).isVisible());
        assertEquals(a.getString(R.string.action_select_all), toolbar.getMenu().findItem(R.id.action_select_all).getTitle());
    }

    // ---- the app's start and what a user touches ----

    public static MainActivity start() throws Exception {
        // the record folder of this run's device (the default path is fixed once per test run)
        AppSettings.setCallRecordFolder(RuntimeEnvironment.getApplication(),
                new File(Environment.getExternalStorageDirectory(), "CallRecorderX").getPath());
        // launch returns the activity controller, and get takes its started activity.
        return AppLauncher.launch().get();
    }

    /** The database row of the recording of this number. */
    public static CallRecord stored(String number) {
        // Recording file names hold the number between underscores. The first matching name is
        // used, and null is returned when none matches or the database has no entry for it.
        File folder = RecordingLoader.getRecordingDirectory(RuntimeEnvironment.getApplication());
        for (String name : folder.list()) {
            if (name.contains("_" + number + "_")) {
                return DataManager.getInstance().getRecordRepository().getRecordByPath(new File(folder, name).getPath());
            }
        }
        return null;
    }

    /** The list on top: the last record list fragment added. */
    public static RecyclerView list(FragmentActivity activity) {
        // Every fragment is visited and the last one with a view wins, so after a drawer switch
        // the newer list is returned.
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordListFragment && fragment.getView() != null) {
                list = fragment.getView().findViewById(R.id.rv_record_list);
            }
        }
        return list;
    }

    public static View row(FragmentActivity activity, String name) {
        RecyclerView list = list(activity);
        // Only the child views currently laid out are searched, and a name shown by no row gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_file_name))) return list.getChildAt(i);
        }
        return null;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the row's more menu and returns its list of shown items. */
    private static ListView openMenu(FragmentActivity activity, String name) {
        row(activity, name).findViewById(R.id.iv_more_item).performClick();
        settle(100);
        // The menu opened by the tap is read from the latest popup window that the application
        // shadow has seen.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static List<String> shown(FragmentActivity activity, String name) {
        ListAdapter items = openMenu(activity, name).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        // The popup is dismissed so that the next openMenu starts from a closed menu.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return titles;
    }

    /** Picks the item with this title from the row's more menu. */
    public static void menu(FragmentActivity activity, String name, String title) {
        ListView menu = openMenu(activity, name);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // A click with a null view and the position as id runs the popup's item listener
                // as a tap on that entry would.
                menu.performItemClick(null, i, i);
                settle(300);
                return;
            }
        }
        // When the title is missing, the error lists the titles that were shown, which shown gets
        // by reopening the menu.
        throw new AssertionError(title + " not in " + shown(activity, name));
    }

    public static void note(String text) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText(text);
        press(DialogAction.POSITIVE);
    }

    private static void drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The longer wait lets the new list fragment replace the old one before rows are read.
        settle(800);
    }

    /** Ticked and shown checkboxes of the rows, as "ticked/shown". */
    public static class CheckBoxes {
        private int ticked, shown;

        public CheckBoxes(FragmentActivity activity) {
            RecyclerView list = list(activity);
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.CheckBox box = list.getChildAt(i).findViewById(R.id.cb_select_item);
                // Hidden boxes are not counted, so outside selection mode the result is 0/0.
                if (box.getVisibility() == View.VISIBLE) {
                    shown++;
                    if (box.isChecked()) ticked++;
                }
            }
        }

        @Override
        public String toString() {
            return ticked + "/" + shown;
        }
    }
}
