package com.studio.callrecorder.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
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
import com.studio.callrecorder.ui.record_list.RecordListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The main screen from the app's start: the launcher activity of the manifest, the sample recordings of
 * src/test/resources/recordings in the record folder, one contact (5550101 Anna Smith) in the phone book.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ANNA = "Monday      12/14/2026 | Anna Smith 00:03";
    private static final String OUTGOING = "Tuesday      12/15/2026 | 5550102 00:01";
    private static final String UNKNOWN = "Wednesday      12/16/2026 | 5550199 00:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = RecordingLoader.getRecordingDirectory(app);
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void startShowsSplashThenPermissionPromptThenAllCallsFromTheRecordFolder() throws Exception {
        prepare(true);
        MainActivity a = create();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fr_splash).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertNull(prompt());

        controller.start().postCreate(null).resume().visible();
        MaterialDialog prompt = awaitPrompt();
        assertEquals(a.getString(R.string.lbl_app_permissions), prompt.getTitleView().getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.fr_splash).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        AppLauncher.allowPermissions(a);
        awaitRows(a, UNKNOWN, OUTGOING, ANNA);
        assertEquals("All calls", a.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.iv_contact_letter).getVisibility());
    }

    @Test
    public void deniedPermissionsShowSnackbarWhoseActionAsksAgain() throws Exception {
        prepare(true);
        MainActivity a = launch();
        awaitPrompt().getActionButton(DialogAction.POSITIVE).performClick();
        answer(a, PackageManager.PERMISSION_DENIED);
        await(() -> snackbarText(a) != null);
        assertEquals(a.getString(R.string.lbl_permissions_denied), snackbarText(a));
        assertNull(list(a));

        assertNull(prompt());
        a.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        awaitPrompt().getActionButton(DialogAction.POSITIVE).performClick();
        answer(a, PackageManager.PERMISSION_GRANTED);
        awaitRows(a, UNKNOWN, OUTGOING, ANNA);
    }

    @Test
    public void eachDrawerFilterShowsItsRecords() throws Exception {
        prepare(true);
        RecordRepository repository = DataManager.getInstance().getRecordRepository();
        CallRecord anna = RecordingLoader.buildRecord(app, new File(folder, "incoming_5550101_20261214T093012.amr"));
        CallRecord unknown = RecordingLoader.buildRecord(app, new File(folder, "incoming_5550199_20261216T001503.amr"));
        repository.saveRecords(Arrays.asList(anna, unknown));
        anna = repository.getRecordByPath(anna.getPath());
        anna.setImportantCall(true);
        repository.updateRecord(anna);
        repository.markFavorite(repository.getRecordByPath(unknown.getPath()));
        File edited = new File(AudioSaver.getOutputDir(app), "call_recording.amr");
        Files.copy(new File("src/test/resources/call_recording.amr").toPath(), edited.toPath());
        edited.setLastModified(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 10, 0).getTimeInMillis());
        ShadowMediaMetadataRetriever.addMetadata(edited.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3400");

        MainActivity a = launch();
        awaitPrompt();
        AppLauncher.allowPermissions(a);
        awaitRows(a, OUTGOING, ANNA + " *");
        NavigationView nav = a.findViewById(R.id.nav_view);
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
        await(() -> list(a) != null && emptyPage(list(a)) != null);
        assertEquals(a.getString(R.string.lbl_no_record), emptyPage(list(a)));

        AppLauncher.putRecordings(new File("src/test/resources/recordings"), folder);
        pull(a);
        awaitRows(a, UNKNOWN, OUTGOING, ANNA);
        assertNull(emptyPage(list(a)));
        assertFalse(((SwipeRefreshLayout) list(a).getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        assertTrue(new File(folder, "outgoing_5550102_20261215T181544.amr").delete());
        pull(a);
        awaitRows(a, UNKNOWN, ANNA);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_editor, 0);
        await(() -> emptyPage(list(a)) != null);
        assertEquals(a.getString(R.string.lbl_no_editor_record), emptyPage(list(a)));
    }

    @Test
    public void adStandInNeverFillsAndEveryNoAdBranchRuns() throws Exception {
        prepare(false);
        AdHolder.firstBanner = null; // static slots, left filled by any earlier start in this JVM
        AdHolder.secondBanner = null;
        MainActivity a = launch();
        // no interstitial: the splash ends at its first tick, not after its 6 s countdown, and opens the prompt itself
        assertTrue(prompt() != null && a.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        AppLauncher.allowPermissions(a);
        await(() -> AdHolder.firstBanner != null && AdHolder.secondBanner != null && list(a) != null && emptyPage(list(a)) != null);
        AppLauncher.settle(300);
        assertEquals(View.GONE, AdHolder.firstBanner.getVisibility());
        assertEquals(a.findViewById(R.id.fr_banner_bottom), AdHolder.firstBanner.getParent());
        assertEquals(View.GONE, AdHolder.secondBanner.getVisibility());
        assertEquals(list(a).getView().findViewById(R.id.fr_ads_empty_page), AdHolder.secondBanner.getParent());

        controller.pause().resume();
        a.onBackPressed();
        AppLauncher.settle(300);
        MaterialDialog exit = prompt();
        assertEquals(a.getString(R.string.msg_exit_app), exit.getTitleView().getText().toString());
        View exitAd = ((ViewGroup) exit.findViewById(R.id.rl_container_ads_exit)).getChildAt(0);
        assertEquals(View.GONE, exitAd.getVisibility());
    }

    /** An empty record and editor folder, or the sample recordings in the record folder. */
    private void prepare(boolean recordings) throws Exception {
        for (File dir : new File[]{folder, AudioSaver.getOutputDir(app)}) {
            File[] files = dir.listFiles(File::isFile);
            for (File file : files) file.delete();
        }
        PhoneBook.install(Collections.singletonMap("5550101", "Anna Smith"));
        if (recordings) AppLauncher.putRecordings(new File("src/test/resources/recordings"), folder);
    }

    /** Creates the manifest's launcher activity from the launcher intent, as the home screen does. */
    private MainActivity create() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        return controller.get();
    }

    private MainActivity launch() {
        MainActivity a = create();
        controller.start().postCreate(null).resume().visible();
        return a;
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppLauncher.settle(100);
    }

    private static MaterialDialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    private static MaterialDialog awaitPrompt() {
        await(() -> prompt() != null);
        return prompt();
    }

    /** The user's answer to the system permission prompt, delivered as the system delivers it. */
    private static void answer(MainActivity a, int result) {
        await(() -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    private static String snackbarText(MainActivity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The record list on top of the main container. */
    private static RecordListFragment list(MainActivity a) {
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof RecordListFragment && fragments.get(i).getView() != null) {
                return (RecordListFragment) fragments.get(i);
            }
        }
        return null;
    }

    /** The empty page's text, or null while the page is hidden. */
    private static String emptyPage(RecordListFragment list) {
        View page = list.getView().findViewById(R.id.ll_empty_page);
        return page.getVisibility() == View.VISIBLE ? ((TextView) page.findViewById(R.id.tv_no_record)).getText().toString() : null;
    }

    private static View row(MainActivity a, int position) {
        return ((RecyclerView) list(a).getView().findViewById(R.id.rv_record_list)).getChildAt(position);
    }

    /** Each row as "day header | name duration", with " *" for the important icon and " E" for the editor icon. */
    private static List<String> rows(MainActivity a) {
        List<String> rows = new ArrayList<>();
        RecordListFragment list = list(a);
        if (list == null) return rows;
        RecyclerView view = list.getView().findViewById(R.id.rv_record_list);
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
        await(() -> rows(a).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), rows(a));
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pull(MainActivity a) {
        SwipeRefreshLayout swipe = list(a).getView().findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        int[] ys = {10, 30, 200, 400};
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's settle animation, which calls the listener at its end, is not drawn here
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }
}
