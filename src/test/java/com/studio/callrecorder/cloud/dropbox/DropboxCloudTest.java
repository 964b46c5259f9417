/*
 * Drives the app through the local Dropbox server set up before each test: it signs in through the
 * picker, the SDK's AuthActivity and a simulated browser redirect, then syncs, logs out and reacts
 * to network changes. Shared state flows through the fields: startAndOpenCloud fills
 * cloudController and cloud, returnFromDropbox sets token and moves the cloud screen to the
 * background and back, and the account helpers read the preference fragment of whatever screen
 * cloud points at. signIn must run before any test that presses the sync question's buttons, since
 * it leaves that dialog showing. Every helper that follows a click settles or waits, because the
 * app answers on background work.
 */
package com.studio.callrecorder.cloud.dropbox;

import static com.studio.callrecorder.Device.click;
import static com.studio.callrecorder.Device.dialogText;
import static com.studio.callrecorder.Device.network;
import static com.studio.callrecorder.Device.press;
import static com.studio.callrecorder.Device.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.dropbox.core.android.AuthActivity;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.AppLauncher;
import com.studio.callrecorder.Device;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.service.CloudSynchronizeDataService;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.studio.callrecorder.ui.cloud.CloudSettingsActivity;
import com.studio.callrecorder.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import local.dropbox.LocalDropboxServer;

/**
 * Jobs 12 (Dropbox) and 13 from the app's start, against the local Dropbox replacement that the
 * "dropbox_host" preference points the app at. The test plays the system's part: it launches the
 * activities and services the app asks for, and, as the browser, delivers Dropbox's redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxCloudTest {
    /**
     * The account the local server grants; the sign-in helpers treat the account preference
     * showing it as the sign-in being finished.
     */
    private static final String EMAIL = "anna@example.com";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private LocalDropboxServer server;
    /**
     * The access token the server handed out in the last returnFromDropbox call, or null after a
     * refused sign-in; the logout test polls the server until it is no longer valid.
     */
    private String token;
    /**
     * Kept so returnFromDropbox can stop the cloud screen while AuthActivity runs and restart it
     * afterwards; startAndOpenCloud replaces it on each launch.
     */
    private ActivityController<CloudSettingsActivity> cloudController;
    private CloudSettingsActivity cloud;
    /**
     * Runs the services the app started, standing in for the system, which Robolectric does not do
     * by itself.
     */
    private final Device device = new Device();
    /** The recording a test adds; removed afterwards, as the record folder outlives the test. */
    private File added;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalDropboxServer(temp.newFolder("dropbox"));
        // Committed before any activity starts so that the app's Dropbox client is built against
        // the local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dropbox_host", server.url()).commit();
        // Wi-Fi by default, so a sync goes ahead without the "no Wi-Fi" question unless a test
        // changes the network.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
        // Null unless the sync test added a recording.
        if (added != null) added.delete();
    }

    @Test
    public void signInShowsTheAccountAndAsksToSync() throws Exception {
        startAndOpenCloud();
        // Before sign-in the account preference shows the generic prompt, not an account.
        assertEquals(cloud.getString(R.string.preference_cloud_summary), accountSummary());
        click(cloud.getWindow().getDecorView(), cloud.getString(R.string.preference_cloud_title));
        String picker = AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // AppLauncher.texts joins the dialog's texts with newlines, so this checks both providers
        // are listed, next to each other and in this order.
        assertTrue(picker, picker.contains("Google Drive\nDropbox\n"));

        signInToDropbox();

        assertEquals(EMAIL, accountTitle());
        assertEquals(cloud.getString(R.string.preference_cloud_logout_summary) + " " + EMAIL, accountSummary());
        assertEquals(cloud.getString(R.string.confirm_sync_data_now), dialogText());
    }

    @Test
    public void signInLeftWithoutAllowingStaysSignedOut() throws Exception {
        startAndOpenCloud();
        click(cloud.getWindow().getDecorView(), cloud.getString(R.string.preference_cloud_title));
        // The user leaves Dropbox without allowing; the redirect carries not_approved and no
        // token.
        returnFromDropbox(false);
        AppLauncher.settle(500);

        // The progress dialog shown while signing in must have been closed even though no account
        // arrived.
        assertFalse("Please wait", ShadowDialog.getLatestDialog().isShowing());
        assertNull(CloudAccountStore.loadAccount(app));
        assertEquals(cloud.getString(R.string.preference_cloud_title), accountTitle());
        assertEquals(cloud.getString(R.string.preference_cloud_summary), accountSummary());

        // A refused attempt must not block a second one from the same screen.
        click(cloud.getWindow().getDecorView(), cloud.getString(R.string.preference_cloud_title));
        signInToDropbox();
        assertEquals(cloud.getString(R.string.preference_cloud_logout_summary) + " " + EMAIL, accountSummary());
    }

    @Test
    public void syncUploadsTheRecordingsMissingFromCallRecorderX() throws Exception {
        signIn();
        // Accepting the question that signIn left open starts the sync service, which runServices
        // then executes.
        press(DialogAction.POSITIVE); // "Synchronize your recordings now?"
        device.runServices();

        List<CallRecord> all = DataManager.getInstance().getRecordRepository().getAllRecords();
        assertFalse(all.isEmpty());
        File folder = server.file("/CallRecorderX");
        // Exactly one upload per record, so nothing else is written into the folder.
        assertEquals(all.size(), folder.list().length);
        for (CallRecord record : all) {
            File uploaded = new File(folder, record.getFileName());
            assertArrayEquals(record.getFileName(), Files.readAllBytes(new File(record.getPath()).toPath()), Files.readAllBytes(uploaded.toPath()));
            // Stamping every upload with time 0 lets the second sync prove, at the end, that it
            // rewrote none of them.
            assertTrue(uploaded.setLastModified(0));
        }
        assertTrue(doneNotificationShown());

        // A new recording joins the list when the app starts again; the next sync uploads only it.
        File newRecording = new File(temp.newFolder("new"), "outgoing_5550103_20261217T111111.amr");
        Files.copy(new File("src/test/resources/call_recording.amr").toPath(), newRecording.toPath());
        // The file is copied into the app's recording folder, which persists beyond the temporary
        // folder, hence the cleanup in tearDown.
        AppLauncher.putRecordings(newRecording.getParentFile(), RecordingLoader.getRecordingDirectory(app));
        added = new File(RecordingLoader.getRecordingDirectory(app), newRecording.getName());
        // A fresh launch rescans the folder, so the new file becomes a record before the sync
        // entry is used.
        startAndOpenCloud();
        click(cloud.getWindow().getDecorView(), cloud.getString(R.string.preference_sync_title));
        device.runServices();

        assertEquals(all.size() + 1, folder.list().length);
        assertArrayEquals(Files.readAllBytes(added.toPath()), Files.readAllBytes(new File(folder, added.getName()).toPath()));
        // Timestamps still 0 show the earlier uploads were skipped and not uploaded again.
        for (CallRecord record : all) assertEquals(0, new File(folder, record.getFileName()).lastModified());
    }

    @Test
    public void logoutClearsTheAccountAndRevokesTheToken() throws Exception {
        signIn();
        // Declines the sync question so the account preference becomes clickable again.
        press(DialogAction.NEGATIVE);
        // Once signed in, the preference's title is the account email, and tapping it offers
        // logout.
        click(cloud.getWindow().getDecorView(), EMAIL);
        assertEquals(cloud.getString(R.string.confirm_logout_cloud_account), dialogText());
        press(DialogAction.POSITIVE);

        assertEquals(cloud.getString(R.string.preference_cloud_title), accountTitle());
        assertEquals(cloud.getString(R.string.preference_cloud_summary), accountSummary());
        // Revocation reaches the server on background work, so the test polls instead of asserting
        // at once.
        waitFor(() -> !server.isValid(token));
        // The stored token is overwritten with an empty string rather than removed, so the default
        // null is not returned.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("dropbox-access-token", null));
    }

    @Test
    public void syncEntryChecksTheNetworkFirst() throws Exception {
        signIn();
        network(ConnectivityManager.TYPE_MOBILE);
        // With signIn's sync question still open, accepting it on mobile data leads to the Wi-Fi
        // question instead of a sync.
        press(DialogAction.POSITIVE); // "sync now?" without Wi-Fi asks first too
        assertEquals(cloud.getString(R.string.confirm_sync_data_without_wifi_connected), dialogText());
        press(DialogAction.NEGATIVE);

        // No network at all: the sync entry shows an error and starts nothing.
        network(null);
        click(cloud.getWindow().getDecorView(), cloud.getString(R.string.preference_sync_title));
        assertEquals(cloud.getString(R.string.msg_network_not_found), dialogText());
        press(DialogAction.POSITIVE);
        assertNull(shadowOf(app).getNextStartedService());

        // The Wi-Fi-only preference is on by default, so mobile data brings up a confirmation, and
        // the service starts only after it is accepted.
        network(ConnectivityManager.TYPE_MOBILE); // Wi-Fi only is on by default
        click(cloud.getWindow().getDecorView(), cloud.getString(R.string.preference_sync_title));
        assertEquals(cloud.getString(R.string.confirm_sync_data_without_wifi_connected), dialogText());
        assertNull(shadowOf(app).getNextStartedService());
        press(DialogAction.POSITIVE);
        assertEquals(CloudSynchronizeDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void networkChangeStartsTheSyncWhenAutoSyncAllows() throws Exception {
        signIn();
        press(DialogAction.NEGATIVE);

        // The preference changes build on each other in this order: Wi-Fi-only stays off for the
        // last case, so only turning auto sync off can stop that sync.
        assertTrue("Wi-Fi, auto sync on", syncStartedOnNetworkChange(ConnectivityManager.TYPE_WIFI));
        assertFalse("mobile, Wi-Fi only", syncStartedOnNetworkChange(ConnectivityManager.TYPE_MOBILE));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_data_wifi_only", false).commit();
        assertTrue("mobile, any network", syncStartedOnNetworkChange(ConnectivityManager.TYPE_MOBILE));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_sync_data_to_cloud", false).commit();
        assertFalse("auto sync off", syncStartedOnNetworkChange(ConnectivityManager.TYPE_WIFI));
    }

    private boolean syncStartedOnNetworkChange(int type) {
        // Cleared first so the only service seen is one started in response to this broadcast.
        shadowOf(app).clearStartedServices();
        network(type);
        // The app's connectivity receiver decides from the network type just set and from the two
        // sync preferences.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.settle(200);
        Intent started = shadowOf(app).getNextStartedService();
        // Only a sync started without its notification counts, which marks the one the network
        // receiver starts and not one started from the screen.
        return started != null && CloudSynchronizeDataService.class.getName().equals(started.getComponent().getClassName())
                && started.hasExtra("DO_NOT_SHOW_NOTIFICATION");
    }

    /** From the app's start: the cloud screen, the Dropbox sign-in, answered by the sync question. */
    private void signIn() throws Exception {
        startAndOpenCloud();
        click(cloud.getWindow().getDecorView(), cloud.getString(R.string.preference_cloud_title));
        signInToDropbox();
        // Reaching this dialog shows that the account was stored and the screen moved on to
        // offering a sync.
        assertEquals(cloud.getString(R.string.confirm_sync_data_now), dialogText());
    }

    /** Picks Dropbox; the SDK's AuthActivity opens the browser, which returns Dropbox's redirect. */
    private void signInToDropbox() {
        returnFromDropbox(true);
        // The account's email is fetched after the redirect, so the test waits for the title to
        // change.
        waitFor(() -> EMAIL.equals(accountTitle()));
    }

    /** Picks Dropbox and comes back from the browser, with a token only when the user allows. */
    private void returnFromDropbox(boolean allow) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cloud.getString(R.string.dropbox));
        // Gives the app time to start AuthActivity after the provider is picked.
        AppLauncher.settle(300);
        Intent auth = shadowOf(cloud).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        // As on a device, the cloud screen is paused and stopped while AuthActivity covers it.
        cloudController.pause().stop();

        // AuthActivity is built from the exact intent the app started, so it carries the app's own
        // key and settings.
        ActivityController<AuthActivity> authController = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        AppLauncher.settle(300);
        // The browser intent AuthActivity starts holds the state value that the redirect has to
        // echo back.
        Intent browser = shadowOf(authController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The server creates a token for the email only when the user allows.
        token = allow ? server.grant(EMAIL) : null;
        // The access token travels as oauth_token_secret with oauth_token set to the oauth2:
        // marker, and state is copied from the browser URL so AuthActivity accepts the redirect as
        // the answer to its own request.
        authController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?" + (allow
                ? "oauth_token=oauth2:&oauth_token_secret=" + token + "&uid=42&state=" + browser.getData().getQueryParameter("state")
                : "not_approved=true"))));
        // Handling the redirect finishes AuthActivity, which hands the outcome back to the app.
        assertTrue(authController.get().isFinishing());
        authController.pause().stop().destroy();

        // Returning the cloud screen to the foreground is the step after which it reacts to the
        // sign-in outcome, as the assertions that follow rely on.
        cloudController.restart().resume();
    }

    /** The launcher from the app's start, then the drawer's cloud account entry. */
    private void startAndOpenCloud() throws Exception {
        MainActivity main = AppLauncher.launch().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selecting the drawer item directly does what a tap would, starting the cloud settings
        // activity.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_cloud));
        AppLauncher.settle(500);
        // Robolectric records started activities without launching them, so the cloud screen is
        // built from the intent the drawer item started.
        cloudController = Robolectric.buildActivity(CloudSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        cloud = cloudController.get();
        AppLauncher.settle(500);
    }

    private boolean doneNotificationShown() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The done notification uses a custom content view, so it is inflated to read its
            // texts.
            View view = notification.contentView.apply(app, null);
            String text = AppLauncher.texts(view);
            // Both the success label and the provider name are needed, so a done notification for
            // another provider does not count.
            if (text.contains(app.getString(R.string.lbl_synchronize_successfully)) && text.contains("Dropbox")) return true;
        }
        return false;
    }

    private String accountTitle() {
        // The "cloud_account" preference is the one whose title and summary change with sign-in
        // and logout.
        return settingsFragment().findPreference("cloud_account").getTitle().toString();
    }

    private String accountSummary() {
        return settingsFragment().findPreference("cloud_account").getSummary().toString();
    }

    private android.support.v7.preference.PreferenceFragmentCompat settingsFragment() {
        // The preference fragment is looked up by its "Settings" tag; if it is missing, the cast
        // gives null and the callers fail on findPreference.
        Fragment fragment = cloud.getSupportFragmentManager().findFragmentByTag("Settings");
        return (android.support.v7.preference.PreferenceFragmentCompat) fragment;
    }
}
