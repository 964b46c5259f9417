/*
 * Robolectric tests that reach the search screen through the main screen's toolbar, then check how
 * queries filter the records and how row actions and multi-selection work on the results.
 * openSearch starts the app with RecordActionsTest's start, taps the search item, checks that the
 * sent intent names SearchActivity and builds that activity from it. type replaces the whole query
 * and settles past the debounce before anything is read. Both tests rely on the records that start
 * provides: Anna Smith on 5550101, and a record listed by its number 5550102.
 */
package com.studio.callrecorder.ui.search;

import static com.studio.callrecorder.AppLauncher.settle;
import static com.studio.callrecorder.Device.press;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.list;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.menu;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.note;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.row;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.start;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.stored;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.ui.main.MainActivity;
import com.studio.callrecorder.ui.record_list.RecordActionsTest.CheckBoxes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7 from the app's start: the toolbar's search, then queries over name and number. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void queryFiltersByNameAndNumberAfterTheDebounce() throws Exception {
        SearchActivity s = openSearch();
        // Before any query the empty page shows with the no-record text, so the screen opens with
        // no results rather than with every record.
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_empty_page).getVisibility());
        assertEquals(s.getString(R.string.lbl_no_record_found), text(s.findViewById(android.R.id.content), R.id.tv_no_record));
        // Lower-case "anna" finds "Anna Smith", so name matching ignores case, and only that one
        // record matches.
        type(s, "anna");
        assertEquals(1, list(s).getAdapter().getItemCount());
        assertNotNull(row(s, "Anna Smith"));
        // "555010" begins both 5550101 and 5550102, so both rows come back and the empty page
        // hides.
        type(s, "555010");
        assertEquals(2, list(s).getAdapter().getItemCount());
        assertNotNull(row(s, "Anna Smith"));
        assertNotNull(row(s, "5550102"));
        assertEquals(View.GONE, s.findViewById(R.id.ll_empty_page).getVisibility());
        // A lone space gives no rows and brings the empty page back, so a blank query does not
        // match everything.
        type(s, " ");
        assertEquals(0, list(s).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_empty_page).getVisibility());
    }

    @Test
    public void rowActionsAndSelectionWorkInTheResults() throws Exception {
        SearchActivity s = openSearch();
        type(s, "555010");
        // The path is read before the delete so that the file and the repository can be checked
        // for it afterwards.
        String path = stored("5550102").getPath();
        menu(s, "Anna Smith", s.getString(R.string.action_add_note));
        note(" call back ");
        // The note typed with spaces around it is stored trimmed on 5550101, and Anna Smith's row
        // shows it without a new query.
        assertEquals("call back", stored("5550101").getNote());
        assertEquals("call back", text(row(s, "Anna Smith"), R.id.tv_note));

        Toolbar toolbar = s.findViewById(R.id.toolbar);
        // A long click starts selection on that row; the delete item then shows, and the
        // select-all item already reads deselect all.
        row(s, "5550102").performLongClick();
        settle(200);
        assertEquals("1/2", new CheckBoxes(s).toString());
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete_selected).isVisible());
        assertEquals(s.getString(R.string.action_deselect_all), toolbar.getMenu().findItem(R.id.action_select_all).getTitle());
        // While a selection exists the same item clears it, and a second tap then selects both
        // results.
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        settle(200);
        assertEquals("0/0", new CheckBoxes(s).toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        settle(200);
        assertEquals("2/2", new CheckBoxes(s).toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_selected, 0);
        // Deleting asks first, and the positive button confirms.
        press(DialogAction.POSITIVE);
        // The toast is the count and a space before the lower-cased success message, so two
        // deleted rows give "2 " in front of it.
        assertEquals("2 " + s.getString(R.string.msg_delete_record_success).toLowerCase(), ShadowToast.getTextOfLatestToast());
        // Both the audio file and the repository entry for 5550102 are gone.
        assertFalse(new java.io.File(path).exists());
        assertNull(DataManager.getInstance().getRecordRepository().getRecordByPath(path));
        assertEquals(0, list(s).getAdapter().getItemCount());
        // With the results emptied, the toolbar goes back to its no-selection state.
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete_selected).isVisible());
        assertEquals(s.getString(R.string.action_select_all), toolbar.getMenu().findItem(R.id.action_select_all).getTitle());
    }

    private static SearchActivity openSearch() throws Exception {
        MainActivity main = start();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle(1000);
        return search;
    }

    /** Types the query as a whole, then waits past the debounce. */
    private static void type(SearchActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
        settle(1000);
    }
}
