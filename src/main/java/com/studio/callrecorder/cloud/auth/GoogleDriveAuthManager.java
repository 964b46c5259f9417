/*
 * Signs a Google account in and out for Drive through a GoogleAccountCredential built with
 * DRIVE_SCOPES, and syncs local call records to a Drive folder. chooseAccount reuses an account
 * name saved in preferences or opens the system account picker, first asking for GET_ACCOUNTS
 * through a dialog and RxPermissions when it is missing. The picker's result Intent comes back
 * through onAuthResult, which saves the name and reports the account. For sync, listFolder lists a
 * folder, uploadNewFiles picks the local records whose file names are not listed, and queueUpload
 * hands their paths to the upload service, while findOrCreateFolder finds or creates the target
 * folder. The cancelled flag, set by cancelTasks and never reset, stops each sync step, and
 * createFolderPending lets onActivityResult rerun a folder search that stopped for user
 * authorization.
 */
package com.studio.callrecorder.cloud.auth;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.v2.files.Metadata;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.model.File;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudCallback;
import com.studio.callrecorder.callback.CloudEventListener;
import com.studio.callrecorder.callback.CloudFileCallback;
import com.studio.callrecorder.callback.CloudListCallback;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.drive.DriveFolderCreateTask;
import com.studio.callrecorder.drive.DriveFolderListTask;
import com.studio.callrecorder.drive.DriveFolderListWithProgressTask;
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
import com.utils.PermissionChecker;
import com.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDriveAuthManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Receives onAccountReady and onLoggedOut; it may be null, and each call on it is guarded.
     */
    private CloudCallback accountListener;

    /**
     * Receives onFolderReady, onSyncComplete and onSyncFailed, and is passed to
     * DriveFolderCreateTask, which reports to it itself.
     */
    private CloudEventListener eventListener;

    private Context context;

    /**
     * Created in the constructor and shared by every list and create task and by each getToken
     * call. Its selected account name decides which Google account those calls use.
     */
    private GoogleAccountCredential credential;

    /**
     * Danh sách quyền API cần cấp
     */
    public static final String[] DRIVE_SCOPES = {
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.metadata.readonly"
    };

    /**
     * Kept not only for cancelTasks but also read in the search's onListError to ask whether the
     * failure needs user authorization.
     */
    private DriveFolderListTask searchTask;

    /**
     * Only the latest listing task is kept, since each listFolder call replaces it.
     */
    private DriveFolderListWithProgressTask listTask;

    /**
     * Thư mục gốc trên Google Drive
     */
    private String rootFolderId = "root";

    /**
     * Trạng thái có cho tạo thư mục mới trong thư mục gốc ko
     */
    private boolean createFolderPending = false;

    /**
     * True: Quá trình upload bị huỷ
     */
    private boolean cancelled = false;

    /**
     * initCredential runs here so that a credential exists before any other method uses it.
     */
    public GoogleDriveAuthManager(Context context, CloudCallback accountListener, CloudEventListener eventListener) {
        this.context = context;
        this.accountListener = accountListener;
        this.eventListener = eventListener;

        initCredential();
    }

    /**
     * ExponentialBackOff makes the credential retry token requests with growing delays. If
     * creation throws, the exception is logged and the credential keeps its previous value.
     * Calling this again replaces the credential, which drops any selected account.
     */
    public void initCredential() {
        try {
            //tao 1 credential oauth
            credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(DRIVE_SCOPES))
                    .setBackOff(new ExponentialBackOff());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs the same path as chooseAccount: reuse a stored name, open the picker, or ask for the
     * permission.
     */
    public void refreshAccount() {
        chooseAccount();
    }

    /**
     * A null Intent is ignored. The name is stored and set on the credential before
     * verifyPrerequisites runs, so that check sees an account and only tests Play Services and the
     * network.
     */
    public void onAuthResult(Intent data) {
        if (data != null) {
            try {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                if (accountName != null && !accountName.isEmpty()) {
                    //luu
                    PreferenceUtils.putString(context, "GOOGLE_ACCOUNT_NAME", accountName);
                    credential.setSelectedAccountName(accountName);
                    verifyPrerequisites();
                }

                // A failing getToken is swallowed, so the account is still saved and reported,
                // with an empty token.
                String token = "";
                try {
                    token = credential.getToken();
                } catch (Exception e) {
                    //ignore
                }

                // This is saved and reported even when the intent carried no account name.
                CloudAccount account = new CloudAccount(
                        CloudProvider.GOOGLE_DRIVE.toString(),
                        context.getString(R.string.google_drive),
                        accountName,
                        token
                );

                CloudAccountStore.saveAccount(context, account);

                if (accountListener != null) {
                    accountListener.onAccountReady(account);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Kiểm tra điều kiện
     */
    private void verifyPrerequisites() {
        // Only the first failing check acts. When Play Services is present, an account is selected
        // and the network is up, nothing happens.
        if (!isPlayServicesAvailable()) {
            // Google Play Services is not available.
            resolvePlayServicesError();
        } else if (credential.getSelectedAccountName() == null) {
            // Không có account nào đc chọn -> yêu cầu chọn account
            chooseAccount();
        } else if (!NetworkUtils2.isNetworkAvailable(context)) {
            // Không có kết nối Intenet
            NetworkUtils2.showToast(context, context.getString(R.string.msg_network_not_found));
        }
    }

    /**
     * Đăng nhập vào Google
     */
    public void chooseAccount() {
        // With the permission and a stored name, no UI is shown: the account is rebuilt, saved,
        // reported and checked. With the permission but no stored name, the picker opens. Without
        // the permission, the rationale dialog's grant button leads back here.
        if (PermissionChecker.hasAccountPermission(context)) {
            String accountName = PreferenceUtils.getString(context, "GOOGLE_ACCOUNT_NAME", "");
            if (!accountName.isEmpty()) {
                credential.setSelectedAccountName(accountName);

                String token = "";
                try {
                    token = credential.getToken();
                } catch (Exception e) {
                    //ignore
                }

                CloudAccount account = new CloudAccount(
                        CloudProvider.GOOGLE_DRIVE.toString(),
                        context.getString(R.string.google_drive),
                        accountName,
                        token
                );

                CloudAccountStore.saveAccount(context, account);

                if (accountListener != null) {
                    accountListener.onAccountReady(account);
                }

                verifyPrerequisites();
            } else {
                ((Activity) context).startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        } else { // Request the GET_ACCOUNTS permission via a user dialog
            showPermissionRationale();
        }
    }

    /**
     * Hiển thị thông báo giải thích cho người dùng về việc tại sao cần quyền GET ACCOUNT
     */
    private void showPermissionRationale() {
        // The dialog has only a grant button, so dismissing it by other means does not request the
        // permission.
        new MaterialDialog.Builder(context)
                .content(R.string.permission_get_account)
                .positiveText(R.string.action_grant)
                .onPositive((dialog, which) -> requestAccountPermission())
                .build()
                .show();
    }

    /**
     * Yêu cầu quyền truy cập account
     */
    @SuppressLint("CheckResult")
    private void requestAccountPermission() {
        // Once granted, chooseAccount runs again and now passes its permission check. A denial
        // shows a toast, and an error from the request is only logged.
        RxPermissions permission = new RxPermissions((Activity) context);
        permission.request(new String[]{Manifest.permission.GET_ACCOUNTS}).subscribe((granted) -> {
            if (granted) {
                chooseAccount();
            } else {
                showPermissionDenied();
            }
        }, (Throwable throwable) -> {
            AppLogger.log(throwable.getMessage());
        });
    }

    /**
     * Hiển thị thông báo quyền truy cập bị từ chối
     */
    private void showPermissionDenied() {
        NetworkUtils2.showToast(context, context.getString(R.string.msg_get_account_permission_denied));
    }

    /**
     * Acts only after a folder search stopped for user authorization, and always reruns it with
     * "root" and "CallRecorderX", whatever the first call used. createFolderPending is not
     * cleared, so each later RESULT_OK repeats the search.
     */
    public void onActivityResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK && createFolderPending) {
            AppUtils.dismissProgress();
            findOrCreateFolder("root", "CallRecorderX");
        }
    }

    /**
     * Kiểm tra Google Play Services có sẵn trên thiết bị
     *
     * @return true: hỗ trợ
     */
    private boolean isPlayServicesAvailable() {
        // Any status other than SUCCESS, including an update being required, counts as
        // unavailable.
        int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Giải quyết lỗi Google Play Services case người dùng ko cài đặt, ....
     */
    private void resolvePlayServicesError() {
        // Errors that the user cannot resolve show no dialog, so the caller gets no feedback for
        // them.
        int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (GoogleApiAvailability.getInstance().isUserResolvableError(connectionStatusCode)) {
            showPlayServicesErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Hiển thị lỗi thích hợp với tham số
     *
     * @param connectionStatusCode mã lỗi của Google Play Services
     */
    private void showPlayServicesErrorDialog(int connectionStatusCode) {
        try {
            final int REQUEST_GOOGLE_PLAY_SERVICES = 1006;

            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    (Activity) context,
                    connectionStatusCode,
                    REQUEST_GOOGLE_PLAY_SERVICES);

            // A failure to build or show the dialog is caught and only printed.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(false) lets a running task end without interrupting its thread. The flag stays set,
     * so the sync methods here return at once from then on.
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
     * Đăng xuất và xoá tất cả dữ liệu liên quan đến account
     */
    public void signOut() {
        // Clearing the stored name makes the next chooseAccount open the picker instead of reusing
        // this account. No token is revoked here.
        PreferenceUtils.putString(context, "GOOGLE_ACCOUNT_NAME", "");

        credential.setSelectedAccountName(null);

        CloudAccountStore.saveAccount(context, null);

        if (accountListener != null) {
            accountListener.onLoggedOut(CloudProvider.GOOGLE_DRIVE);
        }
    }

    /**
     * Lấy danh sách các file trong folder `rootFolderId`
     *
     * @param rootFolderId ID của folder
     */
    public void listFolder(String rootFolderId) {
        // The task receives the folder id in its constructor and is executed with an empty
        // argument.
        if (cancelled) {
            return;
        }

        listTask = new DriveFolderListWithProgressTask(
                context,
                rootFolderId,
                credential,
                new CloudListCallback() {

                    @Override
                    public void onDriveFilesListed(String folderId, String query, List<File> files) {
                        // The folder id reported by the task is used as the upload target.
                        uploadNewFiles(folderId, files);
                    }

                    @Override
                    public void onDropboxFilesListed(String path, List<Metadata> list) {
                    }

                    @Override
                    public void onOneDriveFilesListed(String folderId, String path, List<DriveItem> items) {

                    }

                    @Override
                    public void onListError(String folderId, String message) {
                        // A listing error counts as an empty remote listing, so every local
                        // record is queued.
                        uploadNewFiles(rootFolderId, new ArrayList<>());
                    }
                });

        // Bắt đầu lấy danh sách tệp
        listTask.execute("");
    }

    /**
     * Each local record is compared by exact, case-sensitive file name with the listed Drive
     * files. For example, local a.amr and b.amr against a listing holding only a.amr queue just
     * b's path. A record whose comparison throws is skipped, so a null list skips every record and
     * the run ends as a completed sync.
     */
    @SuppressLint("CheckResult")
    private void uploadNewFiles(String rootFolderId, List<File> fileList) {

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
                        for (int i = 0; i < fileList.size(); i++) {
                            if (callRecord.getFileName().equals(fileList.get(i).getName())) {
                                AppLogger.log("Exist file: " + fileList.get(i).getName());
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

            emitter.onNext(uploadList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<String> list) -> {
                    if (!list.isEmpty()) {
                        queueUpload(rootFolderId, list);
                    } else {
                        // Failures in the notification and listener calls are caught and only
                        // printed, so they do not reach Rx.
                        try {
                            NotificationHelper.cancelUploadNotification(context, CloudProvider.GOOGLE_DRIVE.toString());

                            // The upload notification is already cleared at this point, so a
                            // cancelled run removes it but shows no completion notice.
                            if (cancelled) {
                                return;
                            }

                            RecordingInfo recordingInfo = new RecordingInfo();
                            recordingInfo.provider = CloudProvider.GOOGLE_DRIVE.toString();
                            NotificationHelper.showUploadComplete(context, recordingInfo);

                            if (eventListener != null)
                                eventListener.onSyncComplete(CloudProvider.GOOGLE_DRIVE.toString(), rootFolderId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Tìm thư mục có tên `folderName` trong thư mục root, nếu chưa có thì tạo mới trong `rootFolderId`
     *
     * @param rootFolderId ID của thư mục cha khi tạo mới
     * @param folderName   tên folder cần tìm
     */
    public void findOrCreateFolder(String rootFolderId, String folderName) {
        if (cancelled) {
            return;
        }

        // The search always lists "root"; rootFolderId is used only as the parent when creating. A
        // match is reported through onFolderReady with its remoteId.
        searchTask = new DriveFolderListTask(context,
                "root",
                credential,
                new CloudFileCallback() {
                    @Override
                    public void onFoldersListed(String parentId, List<BaseRecord> recordList) {

                        if (cancelled) {
                            return;
                        }

                        CloudRecord cloudRecord = null;
                        if (recordList != null && !recordList.isEmpty()) {
                            for (BaseRecord record : recordList) {
                                // The first record whose path equals folderName wins, so among
                                // Drive folders sharing a name the earliest listed one is used.
                                if (record.getPath().equals(folderName)) {
                                    cloudRecord = (CloudRecord) record;
                                    break;
                                }
                            }
                        }

                        if (cloudRecord != null) {
                            if (eventListener != null)
                                eventListener.onFolderReady(CloudProvider.GOOGLE_DRIVE.toString(), cloudRecord.remoteId);
                        } else {
                            // Bắt đầu tạo thư mục mới trong thư mục gốc
                            new DriveFolderCreateTask(context,
                                    rootFolderId,
                                    credential,
                                    eventListener
                            ).execute(folderName);
                        }
                    }

                    @Override
                    public void onListError(String parentId, String message) {

                        if (cancelled) {
                            return;
                        }

                        // When the search task needs user authorization, the message is held back.
                        // The pending flag lets onActivityResult rerun the search once the user
                        // returns with RESULT_OK.
                        if (!searchTask.needsUserAuthorization()) {
                            if (eventListener != null) eventListener.onSyncFailed(CloudProvider.GOOGLE_DRIVE.toString(), message);
                        } else {
                            createFolderPending = true;
                        }
                    }
                });

        // The folder to list is given in the constructor, so execute takes no arguments.
        searchTask.execute();
    }

    /**
     * The network check comes before the cancelled check, so an offline call shows the toast even
     * after cancelTasks. The Drive target goes in driveFolderId, while the Dropbox manager fills
     * dropboxFolder.
     */
    public void queueUpload(String folderId, List<String> listFilePath) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            NetworkUtils2.showToast(context, R.string.msg_network_not_found);
            return;
        }

        if (cancelled) {
            return;
        }

        RecordingInfo recordingInfo = new RecordingInfo();
        recordingInfo.driveFolderId = folderId;
        recordingInfo.filePaths = listFilePath;
        recordingInfo.provider = CloudProvider.GOOGLE_DRIVE.toString();

        CloudTransferManager.startUploadService(context, recordingInfo);
    }

    /**
     * The GoogleApiClient callbacks only write to the log; nothing else in this class reacts to
     * connection state.
     */
    @Override
    public void onConnected(Bundle bundle) {
        AppLogger.log("GoogleApiClient connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppLogger.log("GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.log(connectionResult.getErrorMessage());
    }
}
