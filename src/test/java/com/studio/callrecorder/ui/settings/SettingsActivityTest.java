/*
 * Robolectric tests for the settings screen opened from the launched app's navigation drawer, with
 * static helpers that BlackWhitelistFragmentTest also uses. openSettings taps the drawer item,
 * checks that the sent intent names SettingsActivity and builds that activity from it. pref finds
 * a key in the SettingsFragment inside fr_fragment_container, and choose picks a ListPreference
 * value through its dialog. Each test must store its launched controller in main for tearDown to
 * close, and tearDown also restores the default Locale that was in place when the test instance
 * was made.
 */
package com.studio.callrecorder.ui.settings;

import static com.studio.callrecorder.AppLauncher.launch;
import static com.studio.callrecorder.AppLauncher.settle;
import static com.studio.callrecorder.AppLauncher.texts;
import static com.studio.callrecorder.Device.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.ui.cloud.CloudSettingsActivity;
import com.studio.callrecorder.ui.main.MainActivity;
import com.studio.callrecorder.util.LocaleWrapper;
import com.utils.PreferenceUtils;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 19: the settings screen opened from the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before the test runs, so tearDown can undo any
     * change to the default locale.
     */
    private final Locale startLocale = Locale.getDefault();
    /**
     * Set by each test from launch(); tearDown dereferences it, so a test that ends before
     * launching fails there.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        Locale.setDefault(startLocale);
        // Only an activity that is not yet destroyed goes through pause, stop and destroy, so
        // teardown never destroys it twice.
        if (!main.get().isDestroyed()) main.pause().stop().destroy();
    }

    /** Opens settings from the drawer of the started app. */
    public static SettingsActivity openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        settle(300);
        // getNextStartedActivity gives null when nothing has been started yet, so the intent is
        // read only after the settle that follows the drawer tap.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        settle(200);
        return settings;
    }

    public static Preference pref(SettingsActivity settings, String key) {
        // findPreference gives null for an unknown key, so a misspelt key fails only where a test
        // uses the result.
        return ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_container)).findPreference(key);
    }

    /** Opens the list preference's dialog and taps the entry with the value. */
    public static void choose(ListPreference pref, String value) {
        pref.performClick();
        settle(200);
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The index comes from the stored value, not the shown entry, so callers pass values such
        // as ".aac"; a value missing from the list gives -1 and the click then fails.
        int index = pref.findIndexOfValue(value);
        // performItemClick needs the item's view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        settle(200);
    }

    private boolean listening() {
        // True when any receiver on the application filters for phone-state changes, which the
        // tests read as the app listening for calls.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getIntentFilter().hasAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) return true;
        return false;
    }

    @Test
    public void settingsSaveShowAndAct() throws Exception {
        // An unknown mode is saved before launch, so the first summary the screen shows is its
        // fallback for that mode.
        AppSettings.setRecordMode(app, "unknown");
        main = launch();
        SettingsActivity settings = openSettings(main.get());
        ListPreference mode = (ListPreference) pref(settings, "record_mode");
        // an unknown record mode shows "record all"
        assertEquals(app.getString(R.string.lbl_record_all), mode.getSummary());

        // record calls off / on stops and starts listening for calls
        assertTrue(listening());
        SwitchPreference record = (SwitchPreference) pref(settings, "record_call_enable");
        // Switching recording off drops the phone-state receiver and saves false; switching it
        // back on registers the receiver again.
        record.performClick();
        assertFalse(listening());
        assertFalse(AppSettings.isRecordCallEnabled(app));
        record.performClick();
        assertTrue(listening());

        choose((ListPreference) pref(settings, "output_format"), ".aac");
        assertEquals(".aac", AppSettings.getOutputFormat(app));
        // The stored value is ".aac", while the summary shows the list entry "AAC".
        assertEquals("AAC", pref(settings, "output_format").getSummary());
        choose((ListPreference) pref(settings, "audio_source"), "MIC");
        assertEquals("MIC", AppSettings.getAudioSource(app));
        assertEquals(app.getString(R.string.lbl_input_source_mic), pref(settings, "audio_source").getSummary());

        // ignore_white_list enables only the whitelist editor; only_black_list switches that to
        // only the blacklist editor.
        choose(mode, "ignore_white_list");
        assertEquals("ignore_white_list", AppSettings.getRecordMode(app));
        assertEquals(app.getString(R.string.lbl_record_ignore_whitelist), mode.getSummary());
        assertTrue(pref(settings, "whitelist_phone_numbers").isEnabled());
        assertFalse(pref(settings, "blacklist_phone_numbers").isEnabled());
        choose(mode, "only_black_list");
        assertFalse(pref(settings, "whitelist_phone_numbers").isEnabled());
        assertTrue(pref(settings, "blacklist_phone_numbers").isEnabled());

        // folder chooser: open "Calls" and choose it
        File calls = new File(Environment.getExternalStorageDirectory(), "Calls");
        // The folder must exist for the chooser to list it.
        calls.mkdirs();
        pref(settings, "folder_call_record").performClick();
        settle(300);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = chooser.getRecyclerView();
        // Tapping the row whose text is "Calls" opens that folder, and the positive button then
        // chooses the folder that is open.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).trim().equals("Calls")) rows.getChildAt(i).performClick();
        settle(200);
        press(DialogAction.POSITIVE);
        assertEquals(calls.getPath(), AppSettings.getCallRecordFolder(app));
        // The summary is the fixed label, a line break and the chosen path.
        assertEquals(app.getString(R.string.preference_location_folder_record_summary) + "\n" + calls.getPath(),
                pref(settings, "folder_call_record").getSummary());

        // hide folder (on by default) off removes .nomedia, on writes it
        File noMedia = new File(RecordingLoader.getRecordingDirectory(app), ".nomedia");
        // The recording directory follows the chosen folder, so .nomedia is looked for in Calls.
        assertEquals(calls, noMedia.getParentFile());
        pref(settings, "make_call_recorder_folder_hidden").performClick();
        assertFalse(noMedia.exists());
        pref(settings, "make_call_recorder_folder_hidden").performClick();
        assertTrue(noMedia.exists());

        // The cloud account item starts CloudSettingsActivity from the settings screen.
        pref(settings, "cloud_account").performClick();
        assertEquals(CloudSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageChoiceRestartsMainScreenInIt() throws Exception {
        // With the SIM country set to DE, the third language item is German.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("DE");
        main = launch();
        MainActivity first = main.get();
        SettingsActivity settings = openSettings(first);
        pref(settings, "default_language").performClick();
        settle(500);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // auto, English, then the SIM country's language
        assertEquals("English", dialog.getItems().get(1));
        assertEquals("Deutsch", dialog.getItems().get(2));
        // Index 2 is Deutsch; the positive button applies it.
        dialog.setSelectedIndex(2);
        press(DialogAction.POSITIVE);
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(texts(restart.getWindow().getDecorView()).contains(app.getString(R.string.msg_restart_to_change_config)));
        // The choice is saved as "de" under language_selected while the restart message is
        // showing.
        assertEquals("de", PreferenceUtils.getString(app, "language_selected", ""));
        // After the wait the settings screen is finishing, and the controller holds a new
        // MainActivity whose resources use German and whose screen shows German text.
        settle(1000);
        assertTrue(settings.isFinishing());
        assertNotSame(first, main.get());
        assertEquals("de", LocaleWrapper.getCurrentLocale(main.get().getResources()).getLanguage());
        String screen = texts(main.get().getWindow().getDecorView());
        assertTrue(screen, screen.contains("Alle Anrufe"));
    }
}
