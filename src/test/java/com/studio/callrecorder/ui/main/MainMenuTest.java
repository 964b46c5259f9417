/*
 * Robolectric tests that start the main activity through the shared launcher and drive it as a
 * user would. Drawer items are fired on the navigation view's menu, and the intent each one starts
 * is read from the activity's shadow. Back presses are judged by whether a new dialog became the
 * latest shown one. The changelog test restarts the activity across a package version change. Each
 * test sets the controller through start. Values saved by AppSettings and PreferenceUtils carry
 * over between restarts within one test, which the rate prompt, the exit dialog and the changelog
 * checks all rely on.
 */
package com.studio.callrecorder.ui.main;

import static com.studio.callrecorder.AppLauncher.launch;
import static com.studio.callrecorder.AppLauncher.settle;
import static com.studio.callrecorder.AppLauncher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.settings.AppSettings;
import com.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15, 16 and 17 on the main screen of the started app: drawer links, back press, changelog. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Play Store path for this package, shared by the market-scheme assertions and the web
     * link that share sends.
     */
    private final String store = "details?id=" + app.getPackageName();
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Only a still-live activity is taken through pause, stop and destroy, so a test that ends
        // on an already destroyed activity is left as it is.
        if (!main.get().isDestroyed()) main.pause().stop().destroy();
    }

    private MainActivity start() throws Exception {
        main = launch();
        return main.get();
    }

    private Intent drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity hands out each started intent once, so every call returns the
        // intent this item started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses back; returns the dialog it opened, if any. */
    private MaterialDialog back(MainActivity activity) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        settle(100);
        Dialog after = ShadowDialog.getLatestDialog();
        // The dialog's identity is compared before and after the press. A press that shows nothing
        // new, such as returning to all calls or finishing, gives null, and so does a dialog that
        // is no longer showing.
        return after != before && after.isShowing() ? (MaterialDialog) after : null;
    }

    @Test
    public void drawerLinksSendTheirIntents() throws Exception {
        MainActivity activity = start();
        Intent feedback = drawer(activity, R.id.nav_feedback);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());

        Intent share = drawer(activity, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("https://play.google.com/store/apps/" + store, text.getStringExtra(Intent.EXTRA_TEXT));

        // Rate us starts the store intent directly, with no chooser around it.
        assertEquals("market://" + store, drawer(activity, R.id.nav_rate_us).getDataString());
        assertTrue(drawer(activity, R.id.nav_more_apps).getDataString().startsWith("market://dev?id="));
    }

    @Test
    public void backPressRatePromptAndExitDialog() throws Exception {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        drawer(activity, R.id.nav_incoming_calls);
        settle(300);
        assertEquals(app.getString(R.string.lbl_incoming_calls), activity.getSupportActionBar().getTitle());
        // back 1 from a filtered list returns to all calls
        assertNull(back(activity));
        assertEquals(app.getString(R.string.lbl_all_calls), activity.getSupportActionBar().getTitle());
        assertEquals(R.id.nav_all_calls, nav.getCheckedItem().getItemId());

        // backs 2..11: the rate prompt on every fifth (later, then no thanks), the exit dialog otherwise
        for (int i = 2; i <= 11; i++) {
            MaterialDialog dialog = back(activity);
            String shown = texts(dialog.getWindow().getDecorView());
            if (i % 5 == 0) {
                assertTrue(shown.contains(app.getString(R.string.lbl_rate_dialog_title)));
                dialog.getActionButton(i == 5 ? DialogAction.NEGATIVE : DialogAction.NEUTRAL).performClick();
                // The prompt shows at i = 5 and i = 10. The negative button at 5 leaves it enabled
                // (true), and the neutral button at 10 turns it off (false).
                assertEquals(i == 5, AppSettings.isShowDialogRateApp(app));
            } else {
                assertTrue(shown.contains(app.getString(R.string.msg_exit_app)));
                ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(i == 11);
                dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            }
        }
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(app, "show_exit_dialog", true));
        // never show again: back 12 leaves at once
        assertNull(back(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptRateThenExitYes() throws Exception {
        // With the counter preset to 4, the first back press counts as the fifth and opens the
        // rate prompt at once.
        AppSettings.setCountShowDialogRateApp(app, 4);
        MainActivity activity = start();
        back(activity).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://" + store, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(AppSettings.isShowDialogRateApp(app));
        // Once the app has been rated, the prompt is off, so this press opens the exit dialog, and
        // its positive button finishes the activity.
        back(activity).getActionButton(DialogAction.POSITIVE).performClick();
        settle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changelogOnceAfterVersionChange() throws Exception {
        // first run: nothing shows, the version is saved
        MainActivity activity = start();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CHANGE_LOG_DIALOG"));
        assertEquals(1, AppSettings.getLastChangelogVersion(app));
        main.pause().stop().destroy();

        // Raising versionCode in the shadow package manager makes the next start see a newer
        // version than the saved 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        activity = start();
        DialogFragment changelog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CHANGE_LOG_DIALOG");
        assertTrue(texts(changelog.getDialog().getWindow().getDecorView()).contains(app.getString(R.string.changelog_content)));
        assertEquals(2, AppSettings.getLastChangelogVersion(app));
        main.pause().stop().destroy();

        activity = start();
        // The saved version now equals the installed one, so a third start shows no changelog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CHANGE_LOG_DIALOG"));
    }
}
