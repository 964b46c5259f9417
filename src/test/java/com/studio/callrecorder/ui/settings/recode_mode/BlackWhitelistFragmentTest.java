/*
 * A Robolectric test of the whitelist editor reached through the settings of the launched app. It
 * sets record mode to ignore_white_list so the whitelist item is enabled, then opens the fragment
 * tagged "whitelist". From there it drives the add dialog, contact import, duplicate check, row
 * list and delete confirmation. addDialog taps the add button and fills the input without pressing
 * any button, so each step chooses the action it tests, and AppSettings shows what was saved.
 * tearDown closes the controller the test launched.
 */
package com.studio.callrecorder.ui.settings.recode_mode;

import static com.studio.callrecorder.AppLauncher.launch;
import static com.studio.callrecorder.AppLauncher.settle;
import static com.studio.callrecorder.AppLauncher.texts;
import static com.studio.callrecorder.ui.settings.SettingsActivityTest.choose;
import static com.studio.callrecorder.ui.settings.SettingsActivityTest.openSettings;
import static com.studio.callrecorder.ui.settings.SettingsActivityTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.PhoneBook;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.ui.main.MainActivity;
import com.studio.callrecorder.ui.settings.SettingsActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the whitelist opened from the settings of the started app. */
@RunWith(RobolectricTestRunner.class)
public class BlackWhitelistFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // main is set by the test, so tearDown fails if the test ended before launching.
        main.pause().stop().destroy();
    }

    private MaterialDialog addDialog(BlackWhitelistFragment list, String number) {
        list.getView().findViewById(R.id.fab_add_phone_number).performClick();
        // The dialog that the add button just showed is the latest one.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(number);
        return dialog;
    }

    @Test
    public void addImportDeleteWithNames() throws Exception {
        main = launch();
        SettingsActivity settings = openSettings(main.get());
        // Gives 5550123 a contact name so its row can show Bob Jones; 5550101 shows Anna Smith
        // without this step.
        PhoneBook.NAMES.put("5550123", "Bob Jones");
        // The whitelist item is enabled only in ignore_white_list mode, so the mode is chosen
        // first.
        choose((ListPreference) pref(settings, "record_mode"), "ignore_white_list");
        pref(settings, "whitelist_phone_numbers").performClick();
        settle(300);
        assertEquals(app.getString(R.string.preference_record_mode_whitelist_title), settings.getSupportActionBar().getTitle());
        // The editor is found by its tag once the action bar shows the whitelist title.
        BlackWhitelistFragment list = (BlackWhitelistFragment) settings.getSupportFragmentManager().findFragmentByTag("whitelist");

        // an invalid number shows its message, stays in the dialog and is not saved
        MaterialDialog dialog = addDialog(list, "55-01x");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle(200);
        assertEquals(app.getString(R.string.msg_invalid_phone_number), ShadowToast.getTextOfLatestToast());
        // On an invalid number the positive button leaves the dialog open, so the number can be
        // corrected.
        assertTrue(dialog.isShowing());
        assertTrue(AppSettings.getWhitelistPhoneNumbers(app).isEmpty());

        // import: the picked contact's number fills the dialog, add saves it
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries a Phone content Uri ending in 5550123, and the dialog's input fills
        // with that number.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "5550123")));
        assertEquals("5550123", dialog.getInputEditText().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A valid number closes the dialog as it is saved.
        assertFalse(dialog.isShowing());

        // a number already listed is not added twice
        addDialog(list, "5550101").getActionButton(DialogAction.POSITIVE).performClick();
        // Spaces around the number are trimmed before the duplicate check, so " 5550101 " adds
        // nothing; the saved order stays the order of adding.
        addDialog(list, " 5550101 ").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("5550123", "5550101"), AppSettings.getWhitelistPhoneNumbers(app));
        settle(500);

        // rows: contact name over number, last added first
        RecyclerView rows = list.getView().findViewById(R.id.rv_list);
        // Rows list the last added first, the reverse of the saved order, and each shows the name
        // and then the number.
        assertEquals(2, rows.getChildCount());
        assertEquals("Anna Smith\n5550101\n", texts(rows.getChildAt(0)));
        assertEquals("Bob Jones\n5550123\n", texts(rows.getChildAt(1)));

        // delete asks first
        rows.getChildAt(0).findViewById(R.id.iv_delete_item).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(app.getString(R.string.confirm_delete_item)));
        // The tap only asks; both numbers stay saved until the delete is confirmed.
        assertEquals(2, AppSettings.getWhitelistPhoneNumbers(app).size());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        settle(500);
        // Confirming removes 5550101 from the saved list and removes its row.
        assertEquals(Arrays.asList("5550123"), AppSettings.getWhitelistPhoneNumbers(app));
        assertEquals(1, rows.getChildCount());
    }
}
