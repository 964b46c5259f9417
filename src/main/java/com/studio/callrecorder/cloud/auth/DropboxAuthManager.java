/*
 * Signs a Dropbox account in and out, keeps the shared client in DropboxClientHolder built from
 * the stored access token, and syncs local call records to a Dropbox folder. Sign-in takes two
 * steps. startLogin opens the OAuth flow and sets authStarted, and completeLogin, called after the
 * flow, stores the token through restoreSession, fetches the account on a pool thread and saves
 * it. For sync, listFolder lists a remote path, uploadNewFiles picks the local records whose file
 * names are not in that listing, and queueUpload hands their paths to the upload service;
 * findOrCreateFolder separately resolves the target folder. The cancelled flag is set by
 * cancelTasks and never cleared here, and each sync step checks it before starting more work.
 */
package com.studio.callrecorder.cloud.auth;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.google.api.services.drive.model.File;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudCallback;
import com.studio.callrecorder.callback.CloudEventListener;
import com.studio.callrecorder.callback.CloudFileCallback;
import com.studio.callrecorder.callback.CloudListCallback;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.dropbox.DropboxAccountTask;
import com.studio.callrecorder.dropbox.DropboxClientHolder;
import com.studio.callrecorder.dropbox.DropboxCreateFolderTask;
import com.studio.callrecorder.dropbox.DropboxFolderListTask;
import com.studio.callrecorder.dropbox.DropboxFolderListWithProgressTask;
import com.studio.callrecorder.model.BaseRecord;
import com.studio.callrecorder.model.CloudRecord;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.model.onedrive.DriveItem;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.helper.NotificationHelper;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.studio.callrecorder.ui.cloud.CloudProvider;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class DropboxAuthManager {

    /**
     * Receives account events (onAccountReady, onLoggedOut, onAccountError); it may be null, and
     * every call on it here is null-guarded.
     */
    private CloudCallback accountListener;
    private Context context;
    /**
     * Receives sync events (onFolderReady, onSyncComplete, onSyncFailed) and is also handed to
     * DropboxCreateFolderTask, which reports to it directly.
     */
    private CloudEventListener eventListener;
    /**
     * Set by startLogin and cleared by completeLogin, so completeLogin does its work once per
     * started login and nothing when no login was started from this instance.
     */
    private boolean authStarted = false;

    /**
     * Task đang được thực hiện
     */
    private DropboxFolderListTask searchTask;
    /**
     * Holds only the most recent listing task, since each listFolder call replaces it; cancelTasks
     * can cancel only that one.
     */
    private DropboxFolderListWithProgressTask listTask;
    /**
     * Volatile so that a write made on one thread is seen by the reads in task callbacks and the
     * Rx subscriber.
     */
    private volatile boolean cancelled = false;

    private int attempts = 0;

    public static String EMPTY_STRING = "";

    public DropboxAuthManager(Context context, CloudCallback accountListener, CloudEventListener eventListener) {
        this.context = context;
        this.accountListener = accountListener;
        this.eventListener = eventListener;
    }

    /**
     * The OAuth result is not delivered here; it is read later through Auth in restoreSession,
     * which completeLogin calls.
     */
    public void startLogin() {
        authStarted = true;

        Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY");
    }

    public void logout() {
        try {
            // The token is read before the preferences are cleared, because the revoke client
            // below is built from it.
            String token = PreferenceUtils.getString(context, "dropbox-access-token", "");

            PreferenceUtils.putString(context, "dropbox-access-token", "");
            PreferenceUtils.putString(context, "dropbox-user-id", "");

            // Revoking is a network call, so it runs on its own thread, with a client of its own
            // so that a sign-in meanwhile keeps the shared one. A failure there is only logged,
            // and the local sign-out below goes ahead anyway.
            DropboxClientHolder.initClient(context, token);
            DbxClientV2 revokeClient = DropboxClientHolder.getClient();
            // The client captured above now belongs only to the revoke thread. The holder is left
            // with no client until initClient or restoreSession runs again.
            DropboxClientHolder.setClient(null);
            new Thread(() -> {
                try {
                    revokeClient.auth().tokenRevoke();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }).start();

            CloudAccountStore.saveAccount(context, null);

            if (accountListener != null) {
                accountListener.onLoggedOut(CloudProvider.DROPBOX);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * A stored token always wins. The token from the OAuth flow is used only when none is stored,
     * and is skipped when null. Listeners get onAccountReady only in the stored-token branch.
     */
    public void restoreSession() {
        String accessToken = PreferenceUtils.getString(context, "dropbox-access-token", "");
        if (accessToken.isEmpty()) {
            // Auth.getOAuth2Token returns null when no OAuth flow has completed, which leaves no
            // token stored and no client built.
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                PreferenceUtils.putString(context, "dropbox-access-token", accessToken);
                initClient(accessToken);
            }
        } else {
            initClient(accessToken);

            if (accountListener != null) {
                accountListener.onAccountReady(CloudAccountStore.loadAccount(context));
            }
        }

        // check if there is a cached user ID
        String storedUid = PreferenceUtils.getString(context, "dropbox-user-id", "");
        String uid = Auth.getUid();

        // The cached user id is rewritten only when the SDK reports a uid that differs from it; a
        // null uid leaves the stored value alone.
        if (uid != null && !uid.equals(storedUid)) {
            PreferenceUtils.putString(context, "dropbox-user-id", uid);
        }
    }

    /**
     * Replaces the shared client that every later list, create and account task here takes from
     * DropboxClientHolder.
     */
    public void initClient(String token) {
        DropboxClientHolder.initClient(context, token);
    }

    /**
     * cancel(false) asks running tasks to stop without interrupting their thread. Because the flag
     * is never reset, this instance starts no further sync work afterwards.
     */
    public void cancelTasks() {
        cancelled = true;
        if (searchTask != null && searchTask.isRunning()) {
            searchTask.cancel(false);
        }

        if (listTask != null && listTask.isRunning()) {
            listTask.cancel(false);
        }
    }

    /**
     * The client is taken from the holder at call time. A successful listing flows into
     * uploadNewFiles with the path the callback reports.
     */
    public void listFolder(String path) {
        if (cancelled) {
            return;
        }

        listTask = new DropboxFolderListWithProgressTask(
                context,
                DropboxClientHolder.getClient(),
                new CloudListCallback() {
                    @Override
                    public void onDriveFilesListed(String folderId, String query, List<File> files) {

                    }

                    @Override
                    public void onDropboxFilesListed(String path, List<Metadata> list) {
                        uploadNewFiles(path, list);
                    }

                    @Override
                    public void onOneDriveFilesListed(String folderId, String folderPath, List<DriveItem> items) {

                    }

                    @Override
                    public void onListError(String folder, String message) {
                        // A listing error counts as an empty remote listing, so every local
                        // record is queued. It reports under the path given to listFolder, not the
                        // callback's folder.
                        uploadNewFiles(path, new ArrayList<>());
                    }
                });

        // Bắt đầu lấy danh sách tệp
        listTask.execute(path);
    }

    /**
     * Each local record is compared by exact, case-sensitive file name against every listed entry.
     * For example, local a.amr and b.amr against a remote listing holding a.amr queue only b's
     * path. A record whose comparison throws is skipped, so a null list skips every record and the
     * run ends as if nothing needed uploading.
     */
    @SuppressLint("CheckResult")
    private void uploadNewFiles(String path, List<Metadata> metadataList) {

        if (cancelled) {
            return;
        }

        // The database read and the comparison run on the io scheduler, and the result is handled
        // on the main thread. No Disposable is kept, so only the cancelled checks stop this chain.
        Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {
            List<CallRecord> callRecords = DataManager.getInstance().getRecordRepository().getAllRecords();
            List<String> uploadList = new ArrayList<>();
            if (callRecords != null && !callRecords.isEmpty()) {
                for (CallRecord callRecord : callRecords) {
                    boolean exist = false;
                    try {
                        for (int i = 0; i < metadataList.size(); i++) {
                            if (callRecord.getFileName().equals(metadataList.get(i).getName())) {
                                AppLogger.log("Exist file: " + metadataList.get(i).getName());
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            uploadList.add(callRecord.getPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Exactly one list is emitted, possibly empty, followed by completion.
            emitter.onNext(uploadList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<String> list) -> {
                    if (!list.isEmpty()) {
                        queueUpload(path, list);
                    } else {
                        // The upload notification is cleared before the cancelled check, so a
                        // cancelled run still removes it but shows no completion notice and sends
                        // no onSyncComplete.
                        NotificationHelper.cancelUploadNotification(context, CloudProvider.DROPBOX.toString());

                        if (cancelled) {
                            return;
                        }

                        RecordingInfo recordingInfo = new RecordingInfo();
                        recordingInfo.provider = CloudProvider.DROPBOX.toString();
                        NotificationHelper.showUploadComplete(context, recordingInfo);

                        if (eventListener != null)
                            eventListener.onSyncComplete(CloudProvider.DROPBOX.toString(), path);
                    }
                });
    }

    /**
     * Lists the folder at rootFolderId and looks for an entry whose path equals folderName. A match is
     * reported through onFolderReady with its remoteId. Otherwise a folder is created at rootFolderId +
     * "/" + folderName, e.g. "/Apps" and "CallRecorderX" give "/Apps/CallRecorderX".
     */
    public void findOrCreateFolder(String rootFolderId, String folderName) {
        if (cancelled) {
            return;
        }

        // The task is built with rootFolderId and executed with an empty argument. Both callbacks
        // check cancelled first, so a cancelled manager reports nothing.
        searchTask = new DropboxFolderListTask(context,
                rootFolderId,
                DropboxClientHolder.getClient(),
                new CloudFileCallback() {
                    @Override
                    public void onFoldersListed(String path, List<BaseRecord> recordList) {
                        if (cancelled) {
                            return;
                        }

                        CloudRecord cloudRecord = null;
                        if (recordList != null && !recordList.isEmpty()) {
                            for (BaseRecord record : recordList) {
                                // The first entry whose path equals folderName wins, so among
                                // duplicates the earliest listed one is used.
                                if (record.getPath().equals(folderName)) {
                                    cloudRecord = (CloudRecord) record;
                                    break;
                                }
                            }
                        }

                        if (cloudRecord != null) {
                            if (eventListener != null)
                                eventListener.onFolderReady(CloudProvider.DROPBOX.toString(), cloudRecord.remoteId);
                        } else {
                            // The create task reports its result to eventListener itself; nothing
                            // further happens here after it starts.
                            new DropboxCreateFolderTask(context,
                                    DropboxClientHolder.getClient(),
                                    eventListener
                            ).execute(rootFolderId + "/" + folderName);
                        }
                    }

                    @Override
                    public void onListError(String path, String message) {
                        if (cancelled) {
                            return;
                        }

                        // A listing failure is passed on as onSyncFailed with the task's message;
                        // no folder is created in that case.
                        if (eventListener != null) eventListener.onSyncFailed(CloudProvider.DROPBOX.toString(), message);
                    }
                });

        searchTask.execute("");
    }

    /**
     * restoreSession must run first so that the token is stored and the holder's client is built
     * before the account task reads it. The progress dialog is dismissed on both the success and
     * the error path.
     */
    public void completeLogin() {
        if (authStarted) {
            AppUtils.showProgress(context, context.getString(R.string.lbl_please_wait));
            // The flag is cleared before any work, so a repeated call, such as a second return to
            // the screen, does nothing.
            authStarted = false;
            restoreSession();
            // Fetch dropbox's account
            new DropboxAccountTask(DropboxClientHolder.getClient(), new DropboxAccountTask.AccountCallback() {
                @Override
                public void onAccount(FullAccount fullAccount) {
                    // The email becomes the account name, and the fourth field is left empty; the
                    // Dropbox token itself stays in preferences.
                    CloudAccount account = new CloudAccount(
                            CloudProvider.DROPBOX.toString(),
                            context.getString(R.string.dropbox),
                            fullAccount.getEmail(),
                            ""
                    );

                    CloudAccountStore.saveAccount(context, account);

                    if (accountListener != null) {
                        accountListener.onAccountReady(account);
                    }

                    AppUtils.dismissProgress();
                }

                @Override
                public void onError(Exception e) {
                    AppLogger.logException(e);
                    AppUtils.dismissProgress();

                    //notify
                    if (accountListener != null) {
                        accountListener.onAccountError(CloudProvider.DROPBOX, e.getMessage());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The network check comes before the cancelled check, so an offline call shows the toast even
     * after cancelTasks. When called from uploadNewFiles, rootFolderId holds the Dropbox path that
     * listFolder was given.
     */
    public void queueUpload(String rootFolderId, List<String> listFilePath) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            NetworkUtils2.showToast(context, R.string.msg_network_not_found);
            return;
        }

        if (cancelled) {
            return;
        }

        RecordingInfo recordingInfo = new RecordingInfo();
        recordingInfo.dropboxFolder = rootFolderId;
        recordingInfo.filePaths = listFilePath;
        // The target goes in dropboxFolder here; the Drive manager fills driveFolderId instead.
        recordingInfo.provider = CloudProvider.DROPBOX.toString();

        CloudTransferManager.startUploadService(context, recordingInfo);
    }
}
