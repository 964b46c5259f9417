/*
 * Drives Google Drive sign-in, sync and logout through the real screens. Before each test a local
 * Drive server is started on a temporary folder, and its URL is stored in the preference the app
 * reads. The tests then move through the navigation drawer, dialogs and activity results the way a
 * user would. Consent is modelled by storing a token in the shadowed account manager. A stored
 * token lets sync upload directly, and without one the sync service opens the authorization
 * activity instead.
 */
package com.studio.callrecorder.cloud.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.AppLauncher;
import com.studio.callrecorder.Device;
import com.studio.callrecorder.cloud.auth.GoogleDriveAuthManager;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.studio.callrecorder.ui.cloud.CloudAuthorizationActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.drive.LocalDriveServer;

import static com.studio.callrecorder.Device.click;
import static com.studio.callrecorder.Device.dialogText;
import static com.studio.callrecorder.Device.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12 with Google Drive, from the app's start: the cloud account entry, the provider picker,
 * the account chooser (its result is delivered as the system would), sync against the local Drive
 * server that "drive_root_url" points at, and logout. The device holds two Google accounts and is
 * on Wi-Fi; the test also plays the system's part of running the services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleDriveSyncTest.DeviceAccounts.class)
public class GoogleDriveSyncTest {
    /**
     * The second of the two device accounts, so the chooser result decides which one the app uses.
     */
    private static final String ACCOUNT = "ann.smith@gmail.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private LocalDriveServer server;
    private File driveFolder;
    /**
     * A single Device is kept for the whole test, so services started by an earlier sync are still
     * known to later runServicesUntil calls.
     */
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        driveFolder = tmp.newFolder("drive");
        server = new LocalDriveServer(driveFolder).start();
        // commit writes synchronously, so the app reads the local server's URL as soon as it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("drive_root_url", server.rootUrl()).commit();
        // The account and token stores are static, so they are reset here to keep state from
        // leaking between tests.
        DeviceAccounts.ACCOUNTS.clear();
        DeviceAccounts.TOKENS.clear();
        DeviceAccounts.ACCOUNTS.add(new Account("bob.jones@gmail.com", "com.google"));
        DeviceAccounts.ACCOUNTS.add(new Account(ACCOUNT, "com.google"));
        Device.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // The server is stopped after every test so each test's own server is released.
        server.stop();
    }

    @Test
    public void pickingGoogleDriveAndAnAccountShowsThatAccount() throws Exception {
        CloudSettingsActivity cloud = signIn();

        String screen = AppLauncher.texts(cloud.getWindow().getDecorView());
        assertTrue(screen, screen.contains(ACCOUNT));
        // The stored account, not just the screen, must hold the picked name and the GOOGLE_DRIVE
        // type.
        assertEquals(ACCOUNT, CloudAccountStore.loadAccount(app).getAccountName());
        assertEquals("GOOGLE_DRIVE", CloudAccountStore.loadAccount(app).getCloudType());
        // After sign-in the app asks whether to sync now. This dialog is left open for the other
        // tests to answer.
        assertTrue(dialogText().contains(app.getString(R.string.confirm_sync_data_now)));
    }

    @Test
    public void syncUploadsEveryRecordingOnceIntoCallRecorderX() throws Exception {
        // The token is stored before sign-in, so the sync service finds consent and uploads
        // without opening the authorization screen.
        consent();
        CloudSettingsActivity cloud = signIn();
        press(DialogAction.POSITIVE); // sync now
        // Services are run until at least one upload per record has arrived. Any extra uploads are
        // caught by the count check below.
        device.runServicesUntil(() -> server.uploads().size() >= allCalls().size());

        File folder = new File(driveFolder, "CallRecorderX");
        List<CallRecord> records = allCalls();
        assertFalse(records.isEmpty());
        for (CallRecord record : records) {
            // Each record's local file must match, byte for byte, the file of the same name in the
            // CallRecorderX folder on the server.
            assertArrayEquals(record.getFileName(), Files.readAllBytes(new File(record.getPath()).toPath()),
                    Files.readAllBytes(new File(folder, record.getFileName()).toPath()));
        }
        // An upload count equal to the record count means no recording was uploaded twice.
        assertEquals(records.size(), server.uploads().size());

        // A new call is recorded; the next sync uploads only it.
        File recorded = new File(RecordingLoader.getRecordingDirectory(app), "outgoing_5550123_20261217T101010.amr");
        Files.copy(new File("src/test/resources/call_recording.amr").toPath(), recorded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The record is saved to the repository, because the sync works from the records there.
        DataManager.getInstance().getRecordRepository().saveRecord(RecordingLoader.buildRecord(app, recorded));
        AppLauncher.settle(500);
        // Tapping the sync preference starts the second sync from the cloud settings screen, just
        // as a user would.
        click(cloud.getWindow().getDecorView(), app.getString(R.string.preference_sync_title));
        device.runServicesUntil(() -> server.uploads().size() > records.size());

        // Uploads are logged in order, so the entries after the first batch must be exactly the
        // new file.
        assertEquals(Collections.singletonList(recorded.getName()), server.uploads().subList(records.size(), server.uploads().size()));
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(new File(folder, recorded.getName()).toPath()));
        // The copied recording is removed from the shared recording folder so it does not appear
        // in other runs.
        recorded.delete();
        // The Drive root must hold only the CallRecorderX folder, so nothing was uploaded outside
        // it.
        assertArrayEquals(new String[]{"CallRecorderX"}, driveFolder.list());
    }

    @Test
    public void syncWithoutConsentAsksForItThenSyncs() throws Exception {
        signIn();
        press(DialogAction.POSITIVE);
        // The loop stops as soon as an activity start is queued, which here is the authorization
        // screen opened by the sync service.
        device.runServicesUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(0, server.uploads().size());

        // The sync service cannot ask from the background, so the authorization screen opens.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudAuthorizationActivity.class.getName(), started.getComponent().getClassName());
        CloudAuthorizationActivity authorization = Robolectric.buildActivity(CloudAuthorizationActivity.class, started).setup().get();
        AppLauncher.settle(2000);
        ShadowActivity.IntentForResult consentScreen = shadowOf(authorization).getNextStartedActivityForResult();
        // 1007 is the request code that the authorization screen uses for the consent screen.
        assertEquals(1007, consentScreen.requestCode);

        consent();
        // The token is stored before the OK result is delivered, so the sync that follows finds
        // consent.
        shadowOf(authorization).receiveResult(consentScreen.intent, Activity.RESULT_OK, null);
        // After consent the authorization screen closes itself, and sync goes on in the services.
        assertTrue(authorization.isFinishing());
        device.runServicesUntil(() -> server.uploads().size() >= allCalls().size());
        assertEquals(allCalls().size(), new File(driveFolder, "CallRecorderX").listFiles().length);
    }

    @Test
    public void authorizationScreenTakesThePickedAccountOnToConsent() throws Exception {
        // The app is launched first so its startup work and permissions are in place before the
        // authorization screen is built directly.
        AppLauncher.launch();
        CloudAuthorizationActivity authorization = Robolectric.buildActivity(CloudAuthorizationActivity.class).setup().get();
        // The screen's permission prompt has to be answered before it starts the account chooser
        // with request code 1000.
        AppLauncher.allowPermissions(authorization);
        ShadowActivity.IntentForResult chooser = shadowOf(authorization).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);

        shadowOf(authorization).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        AppLauncher.settle(2000);
        // The screen stays open after an account is picked because it goes on to request consent
        // with code 1007.
        assertFalse(authorization.isFinishing());
        assertEquals(ACCOUNT, CloudAccountStore.loadAccount(app).getAccountName());
        assertEquals(1007, shadowOf(authorization).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        CloudSettingsActivity cloud = signIn();
        // The sync offer is declined so no upload runs before logout.
        press(DialogAction.NEGATIVE); // not now

        // Tapping the row that shows the signed-in account opens the logout confirmation.
        click(cloud.getWindow().getDecorView(), ACCOUNT);
        assertTrue(dialogText().contains(app.getString(R.string.confirm_logout_cloud_account)));
        press(DialogAction.POSITIVE);

        assertNull(CloudAccountStore.loadAccount(app));
        // The stored Google account name is set to empty, not removed, so the default passed here
        // never comes back.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("GOOGLE_ACCOUNT_NAME", null));
        String screen = AppLauncher.texts(cloud.getWindow().getDecorView());
        // The screen must no longer show the logout summary naming the account, and must show the
        // plain cloud summary instead.
        assertFalse(screen, screen.contains(app.getString(R.string.preference_cloud_logout_summary) + " " + ACCOUNT));
        assertTrue(screen, screen.contains(app.getString(R.string.preference_cloud_summary)));
    }

    /** From the app's start: drawer, cloud account, Google Drive, the GET_ACCOUNTS prompt, the account chooser. */
    private CloudSettingsActivity signIn() throws Exception {
        MainActivity main = AppLauncher.launch().get();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cloud, 0);
        AppLauncher.settle(500);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The cloud settings activity is built from the intent that MainActivity started, so it
        // gets the same extras.
        CloudSettingsActivity cloud = Robolectric.buildActivity(CloudSettingsActivity.class, opened).setup().get();
        AppLauncher.settle(500);

        click(cloud.getWindow().getDecorView(), app.getString(R.string.preference_cloud_title));
        AppLauncher.settle(300);
        // The provider picker is the dialog opened by the tap above, and Google Drive is chosen in
        // it.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.google_drive));
        AppLauncher.settle(300);
        // The GET_ACCOUNTS prompt is answered with allow, and after that the app opens the account
        // chooser.
        AppLauncher.allowPermissions(cloud);
        AppLauncher.settle(300);

        ShadowActivity.IntentForResult chooser = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        // The chooser's result is delivered with the account's name and type, the same extras the
        // system's chooser returns.
        shadowOf(cloud).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        AppLauncher.settle(500);
        return cloud;
    }

    /** The user approves Drive access for the account; Play services keeps the token with the account. */
    private void consent() {
        // The scope string is built the way the app's credential builds it, so the token key
        // matches what the app later looks up.
        String scope = GoogleAccountCredential.usingOAuth2(app, Arrays.asList(GoogleDriveAuthManager.DRIVE_SCOPES)).getScope();
        // This call goes through DeviceAccounts.setAuthToken, so the token is stored for every
        // context.
        AccountManager.get(app).setAuthToken(new Account(ACCOUNT, "com.google"), scope, "token-for-" + ACCOUNT);
    }

    private List<CallRecord> allCalls() {
        return DataManager.getInstance().getRecordRepository().getAllRecords();
    }

    /**
     * The device's one account store. Robolectric keeps a store per context, and the app's screens
     * wrap their context for the language, so the accounts are held here for every context.
     */
    @Implements(AccountManager.class)
    public static class DeviceAccounts extends ShadowAccountManager {
        /**
         * Static so every AccountManager shadow, whatever context it was made for, sees the same
         * accounts and tokens.
         */
        static final List<Account> ACCOUNTS = new ArrayList<>();
        static final Map<String, String> TOKENS = new HashMap<>();

        @Implementation
        @Override
        protected Account[] getAccounts() {
            return ACCOUNTS.toArray(new Account[0]);
        }

        @Implementation
        @Override
        protected Account[] getAccountsByType(String type) {
            List<Account> found = new ArrayList<>();
            // Only accounts of the requested type are returned, for example com.google for the
            // Drive accounts.
            for (Account account : ACCOUNTS) if (account.type.equals(type)) found.add(account);
            return found.toArray(new Account[0]);
        }

        @Implementation
        @Override
        protected String peekAuthToken(Account account, String tokenType) {
            // Tokens are keyed by account name and token type joined by a space, so each account
            // has its own token for each scope.
            return TOKENS.get(account.name + " " + tokenType);
        }

        @Implementation
        @Override
        protected synchronized void setAuthToken(Account account, String tokenType, String token) {
            TOKENS.put(account.name + " " + tokenType, token);
        }

        @Implementation
        @Override
        protected void invalidateAuthToken(String accountType, String token) {
            // Removes the first entry that holds this token value. The account type is not
            // checked.
            TOKENS.values().remove(token);
        }
    }
}
