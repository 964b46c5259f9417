/*
 * Runs one cloud sync as a started service. onCreate stops it at once when there is no network or
 * no stored CloudAccount; otherwise it registers an app-private receiver for sync status
 * broadcasts. The first onStartCommand builds a CloudPresenter with this service as both callback
 * and event listener, and the presenter then drives the chain onAccountReady, createRootFolder,
 * onFolderReady, syncFolder. Completion, failure or a cancel broadcast cancels the upload
 * notification and stops the service, and onDestroy unregisters the receiver.
 */
package com.studio.callrecorder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudActions;
import com.studio.callrecorder.callback.CloudCallback;
import com.studio.callrecorder.callback.CloudEventListener;
import com.studio.callrecorder.callback.CloudPresenter;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.helper.NotificationHelper;
import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.studio.callrecorder.ui.cloud.CloudProvider;

public class CloudSynchronizeDataService extends Service implements CloudCallback, CloudEventListener {

    private Context mContext;
    private CloudActions mCloudActions;
    private CloudAccount mCloudAccount;
    /**
     * Non-null only when onCreate got past both early exits, which is what the null test in
     * onDestroy relies on.
     */
    private CloudSyncReceiver mCloudSyncReceiver;

    public CloudSynchronizeDataService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        AppLogger.log("CloudSynchronizeDataService");
        // On an early stop the account and receiver fields stay null, so onDestroy and the
        // callbacks must cope with a missing account.
        if (!NetworkUtils2.isConnected(mContext)) {
            stopSelf();
            return;
        }
        mCloudAccount = CloudAccountStore.loadAccount(mContext);
        if (mCloudAccount == null) {
            stopSelf();
            return;
        }


        mCloudSyncReceiver = new CloudSyncReceiver();
        IntentFilter syncFilter = new IntentFilter("com.storevn.callrecorderx.RECEIVER_SYNCHRONIZE_CLOUD_DATA");
        // From Android 13 the flag limits delivery to broadcasts sent by this app; older versions
        // take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mCloudSyncReceiver, syncFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCloudSyncReceiver, syncFilter);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null guard makes repeated start requests reuse the existing presenter instead of
        // starting a second sync. If showing the notification or building the presenter throws,
        // mCloudActions stays null and the service stops.
        if (mCloudActions == null) {
            try {
                // A null intent, which a sticky restart can deliver, still shows the preparing
                // notification. Only the presence of DO_NOT_SHOW_NOTIFICATION, whatever its value,
                // suppresses it.
                if (intent == null || !intent.hasExtra("DO_NOT_SHOW_NOTIFICATION")) {
                    NotificationHelper.showUploadPreparing(mContext, mCloudAccount.getCloudType());
                }
                mCloudActions = new CloudPresenter(mContext, this, this);
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLogger.log("CloudSynchronizeDataService");

        if (mCloudSyncReceiver != null)
            mContext.unregisterReceiver(mCloudSyncReceiver);

        if (mCloudActions != null) {
            mCloudActions = null;
        }
        // The account can be null when onCreate stopped early, so an empty cloud type is passed
        // instead.
        NotificationHelper.cancelUploadNotification(mContext, mCloudAccount != null ? mCloudAccount.getCloudType() : "");


        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Needs mCloudActions to be set. It is reached only through onFolderReady, which the presenter
     * calls.
     */
    private void startSynchronizing(CloudProvider provider, String folderId) {
        mCloudActions.syncFolder(provider, folderId);
    }

    @Override
    public void onAccountReady(CloudAccount account) {
        if (mCloudActions != null) {
            mCloudActions.createRootFolder(CloudProvider.valueOf(account.getCloudType()), "CallRecorderX");
        }
    }


    @Override
    public void onAccountError(CloudProvider provider, String msg) {
        NetworkUtils2.showMessage(mContext, msg);
        NotificationHelper.cancelUploadNotification(mContext, mCloudAccount != null ? mCloudAccount.getCloudType() : "");
        stopSelf();
    }

    @Override
    public void onSyncComplete(String name, String folderId) {
        NotificationHelper.cancelUploadNotification(mContext, mCloudAccount != null ? mCloudAccount.getCloudType() : "");
        stopSelf();
    }

    /**
     * Same effect as onSyncFailed. It is called by the sync receiver when the upload status is
     * false.
     */
    public void showSyncFailure(String name, String msg) {
        NetworkUtils2.showMessage(mContext, R.string.msg_synchronize_failed);
        NotificationHelper.cancelUploadNotification(mContext, mCloudAccount != null ? mCloudAccount.getCloudType() : "");
        stopSelf();
    }

    @Override
    public void onLoggedOut(CloudProvider provider) {

    }

    @Override
    public void onLogoutFailed(CloudProvider provider, String message) {

    }


    /**
     * The name argument is parsed as a CloudProvider constant, so the presenter must pass the
     * provider name here, not a folder name.
     */
    @Override
    public void onFolderReady(String name, String folderId) {
        startSynchronizing(CloudProvider.valueOf(name), folderId);
    }

    @Override
    public void onSyncFailed(String name, String msg) {
        NetworkUtils2.showMessage(mContext, R.string.msg_synchronize_failed);
        NotificationHelper.cancelUploadNotification(mContext, mCloudAccount != null ? mCloudAccount.getCloudType() : "");
        stopSelf();
    }

    /**
     * An intent carrying the upload status is handled only as a status, even if it also carries
     * SYNCHRONIZE_CANCEL. A true status goes to onSyncComplete and a false one to showSyncFailure,
     * and both stop the service.
     */
    class CloudSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("CLOUD_FILE_UPLOAD_STATUS")) {
                    boolean status = intent.getExtras().getBoolean("CLOUD_FILE_UPLOAD_STATUS");
                    // recordingInfo is dereferenced without a null check, so the sender must put
                    // CLOUD_FILE_UPLOAD next to the status.
                    RecordingInfo recordingInfo = (RecordingInfo) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
                    if (status) {
                        onSyncComplete(recordingInfo.provider, "");
                    } else {
                        showSyncFailure(recordingInfo.provider, "");
                    }
                } else if (intent.getExtras().containsKey("SYNCHRONIZE_CANCEL")) {
                    // A cancel that arrives before the presenter exists does nothing, and the
                    // service keeps running.
                    if (mCloudActions != null) {
                        mCloudActions.stopAllSync();
                        stopSelf();
                    }
                }
            }
        }
    }
}
