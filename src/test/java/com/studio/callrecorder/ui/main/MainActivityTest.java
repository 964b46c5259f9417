/*
 * Runs the main screen from a cold start. Each test first empties the record and editor folders,
 * installs one phone-book contact and may copy in the sample recordings. It then creates the
 * manifest's launcher activity and waits for the permission prompt and the rows. Rows are turned
 * into strings by rows() and compared with awaitRows, which polls until the list matches. list and
 * row come from RecordActionsTest, and waitFor and shownDialog from Device. The controller field
 * is shared with the @After method, which tears down whatever activity a test left running.
 */
package com.studio.callrecorder.ui.main;

import static com.studio.callrecorder.Device.shownDialog;
import static com.studio.callrecorder.Device.waitFor;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.list;
import static com.studio.callrecorder.ui.record_list.RecordActionsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.AppLauncher;
import com.studio.callrecorder.PhoneBook;
import com.studio.callrecorder.ads.AdHolder;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.db.RecordRepository;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.ui.edit.AudioSaver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The main screen from the app's start: the launcher activity of the manifest, the sample recordings of
 * src/test/resources/recordings in the record folder, one contact (5550101 Anna Smith) in the phone book.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rows are newest first: the unknown number, then the outgoing call, then the contact's call.
     * Only the first row of a day shows the day header, and the contact's number shows as the
     * phone-book name.
     */
    private static final String ANNA = "Monday      12/14/2026 | Anna Smith 00:03";
    private static final String OUTGOING = "Tuesday      12/15/2026 | 5550102 00:01";
    private static final String UNKNOWN = "Wednesday      12/16/2026 | 5550199 00:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = RecordingLoader.getRecordingDirectory(app);
    /**
     * Set by create(); a test that destroys the activity itself sets it back to null so close()
     * does not destroy it twice.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void startShowsSplashThenPermissionPromptThenAllCallsFromTheRecordFolder() throws Exception {
        prepare(true);
        MainActivity a = create();
        // After create alone, the splash and the loading spinner are up, the drawer is locked and
        // no prompt exists yet.
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fr_splash).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertNull(shownDialog());

        // The rest of the start lifecycle ends the splash: the permission prompt opens, the splash
        // is hidden and the drawer is unlocked.
        controller.start().postCreate(null).resume().visible();
        MaterialDialog prompt = awaitPrompt();
        assertEquals(a.getString(R.string.lbl_app_permissions), prompt.getTitleView().getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.fr_splash).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        AppLauncher.allowPermissions(a);
        awaitRows(a, UNKNOWN, OUTGOING, ANNA);
        assertEquals("All calls", a.getSupportActionBar().getTitle().toString());
        // A row of a phone-book contact shows the contact letter icon.
        assertEquals(View.VISIBLE, row(a, "Anna Smith").findViewById(R.id.iv_contact_letter).getVisibility());
    }

    @Test
    public void destroyedDuringTheSplashOpensNoPromptLater() throws Exception {
        prepare(true);
        create();
        // Destroying while the splash is still up must cancel whatever would open the prompt
        // later; getLatestDialog stays null even for a dialog that opened and closed during the
        // 500 ms.
        controller.destroy();
        controller = null;
        AppLauncher.settle(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedPermissionsShowSnackbarWhoseActionAsksAgain() throws Exception {
        prepare(true);
        MainActivity a = launch();
        awaitPrompt();
        AppLauncher.answerPermissions(a, false);
        waitFor(() -> snackbarText(a) != null);
        assertEquals(a.getString(R.string.lbl_permissions_denied), snackbarText(a));
        // With permissions denied the record list is never created.
        assertNull(list(a));

        assertNull(shownDialog());
        // The snackbar's action button is the only way to get the prompt back here.
        a.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        awaitPrompt();
        AppLauncher.allowPermissions(a);
        awaitRows(a, UNKNOWN, OUTGOING, ANNA);
    }

    @Test
    public void eachDrawerFilterShowsItsRecords() throws Exception {
        prepare(true);
        RecordRepository repository = DataManager.getInstance().getRecordRepository();
        // Stores two of the sample recordings before launch; they are read back by path so the
        // updates act on the stored rows.
        CallRecord anna = RecordingLoader.buildRecord(app, new File(folder, "incoming_5550101_20261214T093012.amr"));
        CallRecord unknown = RecordingLoader.buildRecord(app, new File(folder, "incoming_5550199_20261216T001503.amr"));
        repository.saveRecords(Arrays.asList(anna, unknown));
        anna = repository.getRecordByPath(anna.getPath());
        anna.setImportantCall(true);
        repository.updateRecord(anna);
        // The unknown caller's record is excluded, so it is left out of "All calls" and shows only
        // under the excluded filter.
        repository.markExcluded(repository.getRecordByPath(unknown.getPath()));
        File edited = new File(AudioSaver.getOutputDir(app), "call_recording.amr");
        Files.copy(new File("src/test/resources/call_recording.amr").toPath(), edited.toPath());
        // A fixed modification time gives the edited file a stable day header, the day before the
        // oldest sample.
        edited.setLastModified(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 10, 0).getTimeInMillis());
        // The retriever shadow reports 3400 ms for the edited file, shown as "00:03".
        ShadowMediaMetadataRetriever.addMetadata(edited.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3400");

        MainActivity a = launch();
        awaitPrompt();
        AppLauncher.allowPermissions(a);
        // The list now hides the excluded call and marks the contact's call as important with "
        // *".
        awaitRows(a, OUTGOING, ANNA + " *");
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Each entry holds the drawer item, the expected title and the expected rows. "All calls"
        // comes last to check that going back restores the full list. The editor row shows the
        // file name without its extension and the " E" icon.
        Object[][] filters = {
                {R.id.nav_incoming_calls, R.string.lbl_incoming_calls, new String[]{ANNA + " *"}},
                {R.id.nav_outgoing_calls, R.string.lbl_outgoing_calls, new String[]{OUTGOING}},
                {R.id.nav_important_calls, R.string.lbl_important_calls, new String[]{ANNA + " *"}},
                {R.id.nav_exclude_calls, R.string.lbl_excluded_calls, new String[]{UNKNOWN}},
                {R.id.nav_editor, R.string.lbl_editor, new String[]{"Sunday      12/13/2026 | call_recording 00:03 E"}},
                {R.id.nav_all_calls, R.string.lbl_all_calls, new String[]{OUTGOING, ANNA + " *"}}};
        for (Object[] filter : filters) {
            nav.getMenu().performIdentifierAction((int) filter[0], 0);
            awaitRows(a, (String[]) filter[2]);
            assertEquals(a.getString((int) filter[1]), a.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void pullToRefreshPicksUpNewFilesDropsDeletedOnesAndEmptyListShowsEmptyPage() throws Exception {
        prepare(false);
        MainActivity a = launch();
        awaitPrompt();
        AppLauncher.allowPermissions(a);
        // With empty folders both the list and the empty page must exist, and the page shows the
        // no-record text.
        waitFor(() -> list(a) != null && emptyPage(a) != null);
        assertEquals(a.getString(R.string.lbl_no_record), emptyPage(a));

        // Recordings added after start appear only after a pull refresh, which must also end with
        // the spinner stopped.
        AppLauncher.putRecordings(new File("src/test/resources/recordings"), folder);
        pull(a);
        awaitRows(a, UNKNOWN, OUTGOING, ANNA);
        assertNull(emptyPage(a));
        assertFalse(((SwipeRefreshLayout) list(a).getParent()).isRefreshing());

        // Deleting a file and refreshing again drops its row.
        assertTrue(new File(folder, "outgoing_5550102_20261215T181544.amr").delete());
        pull(a);
        awaitRows(a, UNKNOWN, ANNA);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_editor, 0);
        waitFor(() -> emptyPage(a) != null);
        assertEquals(a.getString(R.string.lbl_no_editor_record), emptyPage(a));
    }

    @Test
    public void adStandInNeverFillsAndEveryNoAdBranchRuns() throws Exception {
        prepare(false);
        AdHolder.firstBanner = null; // static slots, left filled by any earlier start in this JVM
        AdHolder.secondBanner = null;
        MainActivity a = launch();
        // no interstitial: the splash ends at its first tick, not after its 6 s countdown, and opens the prompt itself
        assertTrue(shownDialog() != null && a.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        AppLauncher.allowPermissions(a);
        // Banners are created late, once the list has loaded, so the wait covers them as well as
        // the list and the empty page.
        waitFor(() -> AdHolder.firstBanner != null && AdHolder.secondBanner != null && list(a) != null && emptyPage(a) != null);
        AppLauncher.settle(300);
        // Neither banner ever gets an ad, so both stay hidden: the first in the bottom frame and
        // the second in the empty page's ad frame.
        assertEquals(View.GONE, AdHolder.firstBanner.getVisibility());
        assertEquals(a.findViewById(R.id.fr_banner_bottom), AdHolder.firstBanner.getParent());
        assertEquals(View.GONE, AdHolder.secondBanner.getVisibility());
        assertEquals(page(a).findViewById(R.id.fr_ads_empty_page), AdHolder.secondBanner.getParent());

        // A pause and resume runs before back is pressed.
        controller.pause().resume();
        a.onBackPressed();
        AppLauncher.settle(300);
        // Back opens an exit confirmation; its ad slot holds a child view that also stays hidden.
        MaterialDialog exit = shownDialog();
        assertEquals(a.getString(R.string.msg_exit_app), exit.getTitleView().getText().toString());
        View exitAd = ((ViewGroup) exit.findViewById(R.id.rl_container_ads_exit)).getChildAt(0);
        assertEquals(View.GONE, exitAd.getVisibility());
    }

    /** An empty record and editor folder, or the sample recordings in the record folder. */
    private void prepare(boolean recordings) throws Exception {
        for (File dir : new File[]{folder, AudioSaver.getOutputDir(app)}) {
            // Only files are deleted, and subfolders are left in place.
            File[] files = dir.listFiles(File::isFile);
            for (File file : files) file.delete();
        }
        PhoneBook.install(Collections.singletonMap("5550101", "Anna Smith"));
        if (recordings) AppLauncher.putRecordings(new File("src/test/resources/recordings"), folder);
    }

    /** Creates the manifest's launcher activity from the launcher intent, as the home screen does. */
    private MainActivity create() {
        controller = AppLauncher.launcherActivity().create();
        // The launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), controller.getIntent().getComponent().getClassName());
        return controller.get();
    }

    private MainActivity launch() {
        MainActivity a = create();
        controller.start().postCreate(null).resume().visible();
        return a;
    }

    private static MaterialDialog awaitPrompt() {
        // Polls until a dialog is showing and returns that dialog.
        waitFor(() -> shownDialog() != null);
        return shownDialog();
    }

    private static String snackbarText(MainActivity a) {
        // The snackbar is added to the window's decor view, so it is looked up there; the result
        // is null until one is shown.
        TextView text = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The page of the record list on top: the list in its swipe layout, and the empty page. */
    private static View page(MainActivity a) {
        // Goes up from the list through its swipe layout to the page that also holds the empty
        // view.
        return (View) list(a).getParent().getParent();
    }

    /** The empty page's text, or null while the page is hidden. */
    private static String emptyPage(MainActivity a) {
        View page = page(a).findViewById(R.id.ll_empty_page);
        return page.getVisibility() == View.VISIBLE ? ((TextView) page.findViewById(R.id.tv_no_record)).getText().toString() : null;
    }

    /** Each row as "day header | name duration", with " *" for the important icon and " E" for the editor icon. */
    private static List<String> rows(MainActivity a) {
        List<String> rows = new ArrayList<>();
        RecyclerView view = list(a);
        // With no list yet the result is empty, so awaitRows keeps polling instead of failing.
        if (view == null) return rows;
        // Only child views that are laid out count, so a long list would give only its visible
        // rows.
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            TextView header = row.findViewById(R.id.tv_date_header);
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() + " | " : "")
                    + ((TextView) row.findViewById(R.id.tv_file_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_file_length)).getText()
                    + (row.findViewById(R.id.iv_important_call).getVisibility() == View.VISIBLE ? " *" : "")
                    + (row.findViewById(R.id.iv_editor_record).getVisibility() == View.VISIBLE ? " E" : ""));
        }
        return rows;
    }

    private static void awaitRows(MainActivity a, String... expected) {
        waitFor(() -> rows(a).equals(Arrays.asList(expected)));
        // The assertion after the wait reports the rows as they are if the wait ended without a
        // match.
        assertEquals(Arrays.asList(expected), rows(a));
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pull(MainActivity a) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(a).getParent();
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down 10 px from the top and moves to 30, 200 and then 400 px, 20 ms
        // apart; it lifts at 100 ms, a 390 px drag.
        int[] ys = {10, 30, 200, 400};
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        // The drag must have started a refresh before the listener is called directly.
        assertTrue(swipe.isRefreshing());
        // the spinner's settle animation, which calls the listener at its end, is not drawn here
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }
}
