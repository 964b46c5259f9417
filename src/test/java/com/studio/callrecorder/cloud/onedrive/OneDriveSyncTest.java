/*
 * Exercises OneDrive sign-in, sync and logout, plus the upload queue's own results, against a
 * local folder standing in for the drive. Each test starts from a fresh launch on Wi-Fi; the drive
 * folder is passed to the app through a system property, set before launch and cleared afterwards.
 * The tests call the presenter and CloudTransferManager directly, then run started services
 * through Device and read the drive folder, the account store and broadcasts to see the outcome.
 */
package com.studio.callrecorder.cloud.onedrive;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.DialogAction;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.AppLauncher;
import com.studio.callrecorder.Device;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.studio.callrecorder.ui.cloud.CloudProvider;
import com.studio.callrecorder.ui.cloud.CloudSettingsActivity;
import com.studio.callrecorder.ui.cloud.CloudSettingsPresenter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12 with OneDrive, from the app's start: the cloud screen's presenter connects OneDrive (the
 * picker lists only Drive and Dropbox), the stored account drives the sync service, and the drive
 * is the local folder that the system property "onedrive_folder" names; the network is Wi-Fi. The
 * test plays the system's part for started services: it runs them and destroys those that stop
 * themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The drive's root; uploads land in its CallRecorderX subfolder.
     */
    private File drive;
    private final Device device = new Device();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        drive = tmp.newFolder("onedrive");
        // Set before AppLauncher.launch so that the first OneDrive client the app builds already
        // uses this folder.
        System.setProperty("onedrive_folder", drive.getPath());
        AppLauncher.launch();
        Device.network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void connectSyncSyncAgainLogout() throws Exception {
        File records = RecordingLoader.getRecordingDirectory(app);

        CloudSettingsActivity screen = Robolectric.buildActivity(CloudSettingsActivity.class).setup().get();
        // A presenter built and attached by hand, so login and logout can be called without going
        // through the provider picker.
        CloudSettingsPresenter presenter = new CloudSettingsPresenter(screen);
        presenter.attachView(screen);
        AppLauncher.settle(500);

        // connect: the account is stored and shown, the wait dialogs close, the screen asks to sync now
        presenter.login(CloudProvider.ONE_DRIVE);
        AppLauncher.settle(500);
        // The local drive reports this fixed account name.
        assertEquals("OneDrive user", CloudAccountStore.loadAccount(app).getAccountName());
        assertTrue(AppLauncher.texts(screen.getWindow().getDecorView()).contains("OneDrive user"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown along the way is closed except the latest, the sync question
            // checked next.
            assertEquals(dialog == ShadowDialog.getLatestDialog(), dialog.isShowing());
        }
        assertEquals(app.getString(R.string.confirm_sync_data_now), Device.dialogText());
        Device.press(DialogAction.POSITIVE);
        device.runServices();

        File folder = new File(drive, "CallRecorderX");
        // A sorted set makes the comparison with the folder listing independent of order.
        TreeSet<String> listed = new TreeSet<>();
        for (CallRecord record : DataManager.getInstance().getRecordRepository().getAllRecords()) {
            listed.add(record.getFileName());
            assertArrayEquals(Files.readAllBytes(new File(record.getPath()).toPath()),
                    Files.readAllBytes(new File(folder, record.getFileName()).toPath()));
        }
        assertFalse(listed.isEmpty());
        // The folder holds exactly the record files, with nothing missing and nothing extra.
        assertEquals(listed, new TreeSet<>(Arrays.asList(folder.list())));

        // a second sync uploads only the new recording
        for (File uploaded : folder.listFiles()) uploaded.setLastModified(1000000000L);
        File call = tmp.newFolder("call");
        Files.copy(new File("src/test/resources/call_recording.amr").toPath(),
                new File(call, "outgoing_5550177_20261217T101010.amr").toPath());
        AppLauncher.putRecordings(call, records);
        File added = new File(records, "outgoing_5550177_20261217T101010.amr");
        // Relaunching rescans the recording folder so the new file becomes a record before
        // synchronizeData runs.
        AppLauncher.launch();
        screen.synchronizeData();
        device.runServices();
        assertArrayEquals(Files.readAllBytes(added.toPath()),
                Files.readAllBytes(new File(folder, added.getName()).toPath()));
        assertEquals(listed.size() + 1, folder.list().length);
        // Removed from the app's recording folder, which outlives the test; its copy on the drive
        // stays.
        added.delete();
        for (String name : listed) assertEquals(1000000000L, new File(folder, name).lastModified());
        // Nothing was written outside CallRecorderX at the drive's root.
        assertEquals(1, drive.list().length);

        // logout clears the account and the client; the upload queue's own sign-in needs no activity
        presenter.logout();
        AppLauncher.settle(500);
        assertNull(CloudAccountStore.loadAccount(app));
        assertNull(CloudTransferManager.getInstance().getOneDriveClient());
        assertTrue(AppLauncher.texts(screen.getWindow().getDecorView()).contains(app.getString(R.string.preference_cloud_summary)));
        // After logout the queue can sign in again by itself, without an activity, as the non-null
        // client shows.
        CloudTransferManager.getInstance().connectOneDrive();
        AppLauncher.settle(200);
        assertNotNull(CloudTransferManager.getInstance().getOneDriveClient());
    }

    @Test
    public void uploadJobsEndAndReportTheirResult() throws Exception {
        CloudTransferManager.getInstance().connectOneDrive();
        AppLauncher.settle(200);

        // a job for a provider the queue doesn't serve starts nothing and holds up no later job
        RecordingInfo other = new RecordingInfo();
        other.provider = "BOX";
        // Null means no status broadcast was sent at all; the next job still running shows the
        // queue did not stall on it.
        assertNull(upload(other));
        // a job with no files ends at once, as done
        assertEquals(Boolean.TRUE, upload(oneDriveJob("root")));
        // a file the drive refuses (its folder is gone) ends the job as failed
        File call = new File(tmp.newFolder("call"), "outgoing_5550177_20261217T101010.amr");
        Files.copy(new File("src/test/resources/call_recording.amr").toPath(), call.toPath());
        // No sync ran in this test, so this folder does not exist on the drive and the upload is
        // refused.
        RecordingInfo refused = oneDriveJob("root/CallRecorderX");
        refused.filePaths.add(call.getPath());
        assertEquals(Boolean.FALSE, upload(refused));
    }

    @Test
    public void connectBeforeTheBackgroundThreadsRun() throws Exception {
        CloudSettingsActivity screen = Robolectric.buildActivity(CloudSettingsActivity.class).setup().get();

        // the user taps connect while the app's background threads are still busy
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
        try {
            CloudSettingsPresenter presenter = new CloudSettingsPresenter(screen);
            presenter.attachView(screen);
            presenter.login(CloudProvider.ONE_DRIVE);
        } finally {
            RxJavaPlugins.reset();
        }
        AppLauncher.settle(500);
        // The account is stored anyway, showing that login does not wait on the io work queued
        // before it.
        assertEquals("OneDrive user", CloudAccountStore.loadAccount(app).getAccountName());
    }

    private static RecordingInfo oneDriveJob(String folder) {
        RecordingInfo job = new RecordingInfo();
        job.provider = CloudProvider.ONE_DRIVE.name();
        // The drive folder path is used as the parent item id.
        job.parentItemId = folder;
        job.filePaths = new ArrayList<>();
        return job;
    }

    /** Queues the job as the cloud managers do and runs it; the upload status the queue announced, or null. */
    private Boolean upload(RecordingInfo job) throws Exception {
        // Clearing first means only broadcasts sent by this job are read.
        shadowOf(app).clearBroadcastIntents();
        CloudTransferManager.startUploadService(app, job);
        device.runServices();
        AppLauncher.settle(300);
        Boolean status = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.storevn.callrecorderx.RECEIVER_SYNCHRONIZE_CLOUD_DATA".equals(sent.getAction())) {
                // If several status broadcasts arrive, the last one wins; a broadcast without the
                // extra reads as false.
                status = sent.getBooleanExtra("CLOUD_FILE_UPLOAD_STATUS", false);
            }
        }
        return status;
    }

    @After
    public void tearDown() {
        // Cleared so a later test in the same JVM does not inherit this drive folder.
        System.clearProperty("onedrive_folder");
    }
}
