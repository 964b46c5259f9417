/*
 * IntentService worker that uploads one RecordingInfo per intent to the Google Drive folder
 * driveFolderId. onCreate builds an OAuth2 credential for the account name saved in preferences.
 * Each intent then builds a Drive client with that credential and a root URL that preferences can
 * override. Files go up one by one from filePaths, or as the single file behind the uri when that
 * list is null, and files of 5 MB or more use resumable uploads. Cancel and update broadcasts,
 * collected errors and the ResultReceiver report sent from onDestroy work as in the Dropbox
 * worker.
 */
package com.studio.callrecorder.service.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationManagerCompat;

import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.utils.PreferenceUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.helper.NotificationHelper;
import com.studio.callrecorder.cloud.auth.GoogleDriveAuthManager;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.dropbox.UriFileResolver;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.ui.cloud.CloudProvider;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;

public class UploadFileGoogleDriveService extends IntentService {


    public static int notificationId = 1111;
    private Context mContext;
    private Drive mDriveService;
    private GoogleAccountCredential mCredential;
    private ResultReceiver mResultReceiver;

    private Uri mUri;
    /**
     * Receives each file Drive creates and is overwritten on every upload.
     */
    private File mUploadedFile;
    private RecordingInfo mUploadItem;
    /**
     * The first failure is kept: both upload paths assign it only when it is still null. Only
     * cancelUpload and the receivers overwrite it.
     */
    private Exception mError;

    private String mFolderId = "";
    /**
     * Set by the cancel receiver on the main thread and read by the worker loop before each file.
     */
    private volatile boolean mCancelled = false;
    BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            cancelUpload();

        }
    };
    BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Puts the item at the front of the upload queue and stops with a network error.
                // The Drive request in flight is not interrupted.
                if (bundle.containsKey("NETWORK_DISCONNECT")) {

                    CloudTransferManager.getInstance().prependUpload(context, mUploadItem);

                    mError = new RuntimeException(mContext.getString(R.string.msg_network_not_found));
                    stopSelf();
                }
                if (bundle.containsKey("CLOUD_FILE_UPLOAD_ADDED")) {
                    NotificationHelper.showUploadProgress(mContext, notificationId, mUploadItem, -1);
                }
            }
        }
    };

    public UploadFileGoogleDriveService() {
        super("UploadFileGoogleDriveService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        // If building the credential throws, the error is only logged and mCredential stays null
        // for the Drive builder.
        initCredential();
        NotificationHelper.cancelUploadNotification(mContext, CloudProvider.GOOGLE_DRIVE.toString());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            mUploadItem = (RecordingInfo) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
            mResultReceiver = intent.getExtras().getParcelable("com.storevn.callrecorderx.RECEIVER");


            if (!NetworkUtils2.isConnected(mContext)) {
                mError = new RuntimeException(mContext.getString(R.string.msg_network_not_found));
                stopSelf();
                return;
            }


            // The client is rebuilt for each intent, so a changed drive_root_url preference takes
            // effect on the next upload.
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mDriveService = new Drive.Builder(transport, jsonFactory, mCredential)
                    .setApplicationName(mContext.getString(R.string.app_name))
                    .setRootUrl(PreferenceUtils.getString(mContext, "drive_root_url", Drive.DEFAULT_ROOT_URL))
                    .build();

            registerReceivers();
            // Becomes the sole parent of every created file.
            mFolderId = mUploadItem.driveFolderId;

            if (mUploadItem.filePaths != null) {
                uploadFiles();
            } else {
                mUri = Uri.parse(mUploadItem.uri);
                uploadFromUri();
            }
            // Connection lost during upload: put the item back in the queue
            if (!NetworkUtils2.isConnected(mContext)) {


                // The whole item is requeued, so files already created are uploaded again later.
                CloudTransferManager.getInstance().prependUpload(mContext, mUploadItem);


            }

        } else {
            // An intent without extras has no item, so the result bundle carries a null item with
            // the failure.
            mError = new RuntimeException(mContext.getString(R.string.msg_upload_failed));
            stopSelf();
            return;
        }


    }

    protected void registerReceivers() {
        try {
            unregisterReceivers();
            registerAppReceiver(mCancelReceiver, new IntentFilter("com.storevn.callrecorderx.RECEIVER_CANCEL_UPLOAD_FILE"));
            registerAppReceiver(mUpdateReceiver, new IntentFilter("com.storevn.callrecorderx.RECEIVER_UPDATE_UPLOAD_FILE"));
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    protected void unregisterReceivers() {
        try {
            unregisterReceiver(mCancelReceiver);
        } catch (Exception ex) {
        }

        try {
            unregisterReceiver(mUpdateReceiver);
        } catch (Exception ex) {
        }
    }

    @Deprecated
    protected void uploadFromUri() {
        try {
            java.io.File file;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                file = UriFileResolver.resolveFile(mContext, mUri);
                if (file == null) {
                    file = AppUtils.saveUriToFile(mContext, mUri);
                }
            } else {
                file = AppUtils.saveUriToFile(mContext, mUri);
            }

            if (file == null) {
                mError = new FileNotFoundException(mContext.getString(R.string.msg_file_not_found));
                return;
            }

            // The MIME type comes from the content resolver for mUri and may be null when the
            // resolver knows no type.
            String type = getMimeType();
            File body = new File();
            body.setName(file.getName());
            mUploadItem.fileName = file.getName();
            NotificationHelper.showUploadProgress(mContext, notificationId, mUploadItem, -1);
            body.setParents(Collections.singletonList(mFolderId));
            FileContent mediaContent = new FileContent(type, file);

            // Files of 5 MB or more use a resumable upload
            if (file.length() < 5 * 1024 * 1024) {
                // 5 * 1024 * 1024 is 5,242,880 bytes, so a 5,242,879-byte file still goes up in a
                // single request and a 5,242,880-byte one goes resumable.
                mUploadedFile = mDriveService.files().create(body, mediaContent).execute();
            } else {
                mUploadedFile = mDriveService.files().create(body, mediaContent).set("uploadType", "resumable").execute();
            }

        } catch (Exception ex) {
            AppLogger.logError(ex);
            // An error set before this point, such as a cancel, is not replaced.
            if (mError == null)
                mError = ex;
        }
    }


    /**
     * Unlike the uri path, the MIME type is guessed from the file path by NetworkUtils2. A failing
     * file is logged and the loop moves on, keeping only the first error. With three paths,
     * remainingFiles shows 2, 1, then 0.
     */
    protected void uploadFiles() {
        try {
            int index = 0;
            for (String filePath : mUploadItem.filePaths) {
                try {
                    // Checked only between files, because cancelUpload has no stream to close and
                    // the current Drive request runs to its end.
                    if (mCancelled) {
                        return;
                    }
                    index++;
                    java.io.File file = new java.io.File(filePath);
                    String type = NetworkUtils2.getMimeType(filePath);
                    File body = new File();
                    body.setName(file.getName());
                    mUploadItem.fileName = file.getName();
                    mUploadItem.remainingFiles = mUploadItem.filePaths.size() - index;
                    NotificationHelper.showUploadProgress(mContext, notificationId, mUploadItem, -1);
                    body.setParents(Collections.singletonList(mFolderId));
                    FileContent mediaContent = new FileContent(type, file);

                    if (file.length() < 5 * 1024 * 1024) {
                        mUploadedFile = mDriveService.files().create(body, mediaContent).execute();
                    } else {
                        mUploadedFile = mDriveService.files().create(body, mediaContent).set("uploadType", "resumable").execute();
                    }
                    AppLogger.log("\n----\n" + file.getPath() + "\nHas been upload to Cloud successfully\n----");
                } catch (Exception ex) {
                    AppLogger.logError(ex);
                    if (mError == null)
                        mError = ex;
                }
            }
        } catch (Exception ex) {
            AppLogger.logError(ex);
            if (mError == null)
                mError = ex;
        }


    }

    /**
     * With no saved account name the empty default is set as the selected account.
     */
    private void initCredential() {
        try {
            mCredential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(GoogleDriveAuthManager.DRIVE_SCOPES)).setBackOff(new ExponentialBackOff());
            String accountName = PreferenceUtils.getString(this, "GOOGLE_ACCOUNT_NAME", "");
            mCredential.setSelectedAccountName(accountName);

        } catch (Exception ex) {
            AppLogger.logError(ex);


        }
    }

    /**
     * Valid only on the uri path, because mUri is set only there.
     */
    public String getMimeType() {
        return mContext.getContentResolver().getType(mUri);
    }

    /**
     * Runs once per service lifetime, from onDestroy, and reports whichever item and error the
     * fields hold at that point.
     */
    private void finishUpload() {
        cancelNotification();
        unregisterReceivers();

        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = 0;
            if (mError != null) {
                resultCode = 1;
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mError.getMessage());
            }
            bundle.putSerializable("CLOUD_FILE_UPLOAD", mUploadItem);
            mResultReceiver.send(resultCode, bundle);

        }
    }

    @Override
    public void onDestroy() {
        finishUpload();
        super.onDestroy();
    }

    /**
     * Only sets the flag and the error, replacing any earlier error, then stops the service. The
     * file already in flight still completes on the worker thread.
     */
    private void cancelUpload() {
        mCancelled = true;
        mError = new RuntimeException(mContext.getString(R.string.action_cancel));
        stopSelf();
    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat.from(this).cancel(notificationId);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

}
