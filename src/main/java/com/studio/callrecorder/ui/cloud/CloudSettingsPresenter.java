/*
 * Carries out the cloud settings actions for CloudSettingsView and receives the results as the
 * CloudCallback of the CloudPresenter it creates. login records that a sync should be offered;
 * when onAccountReady arrives with that flag set, the view is asked to confirm a sync. Logout,
 * logout failure and account errors clear the flag, and logout also cancels a running sync service
 * through broadcasts.
 */
package com.studio.callrecorder.ui.cloud;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ServiceUtils;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudActions;
import com.studio.callrecorder.callback.CloudCallback;
import com.studio.callrecorder.callback.CloudPresenter;
import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.service.CloudSynchronizeDataService;
import com.studio.callrecorder.ui.base.Presenter;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;

public class CloudSettingsPresenter extends Presenter<CloudSettingsView> implements CloudCallback {
    private Context context;
    private CloudActions cloudActions;
    /**
     * True from login until a logout or an error; it decides whether onAccountReady asks to sync.
     */
    private boolean syncPending = false;

    public CloudSettingsPresenter(Context context) {
        this.context = context;
        this.cloudActions = new CloudPresenter(context, CloudSettingsPresenter.this, null);
    }

    public void logout() {
        CloudAccount cloudAccount = CloudAccountStore.loadAccount(context);
        if (cloudAccount != null) {
            // valueOf needs the stored cloud type to equal a constant name such as GOOGLE_DRIVE;
            // otherwise it throws IllegalArgumentException.
            cloudActions.logout(CloudProvider.valueOf(cloudAccount.getCloudType()), this);
        }
        // Cancelling runs even when no account was stored, as long as the sync service is running.
        if (ServiceUtils.isServiceRunning(CloudSynchronizeDataService.class)) {
            Intent cancelSyncIntent = new Intent();
            cancelSyncIntent.setAction("com.storevn.callrecorderx.RECEIVER_SYNCHRONIZE_CLOUD_DATA");
            cancelSyncIntent.putExtra("SYNCHRONIZE_CANCEL", "");
            context.sendBroadcast(cancelSyncIntent);

            Intent cancelUploadIntent = new Intent();
            cancelUploadIntent.setAction("com.storevn.callrecorderx.RECEIVER_CANCEL_UPLOAD_FILE");
            context.sendBroadcast(cancelUploadIntent);
        }
    }

    public void login(CloudProvider provider) {
        syncPending = true;
        cloudActions.connectProvider(provider);
    }

    public void startSync() {
        NetworkUtils2.showToast(context, R.string.msg_start_sync_data);
        try {
            Intent intent = new Intent(context, CloudSynchronizeDataService.class);
            context.startService(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void completeDropboxLogin() {
        cloudActions.completeDropboxLogin();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Always routed to Google Drive and passed on whatever the resultCode; only 1007
            // forwards the resultCode itself.
            case 1000:
                cloudActions.handleAuthResult(CloudProvider.GOOGLE_DRIVE, data);
                break;
            case 1007:
                cloudActions.handleGoogleDriveResult(resultCode);
                break;
        }
    }

    @Override
    public void onLoggedOut(CloudProvider provider) {
        syncPending = false;
        if (getView() != null) {
            getView().refreshAccountSummary();
        }
    }

    @Override
    public void onLogoutFailed(CloudProvider provider, String message) {
        syncPending = false;
        AppLogger.logError(message);
    }

    @Override
    public void onAccountReady(CloudAccount account) {
        // The summary refresh and the sync prompt need a view; a callback arriving after
        // detachView is dropped.
        if (getView() != null) {
            getView().refreshAccountSummary();
            if (syncPending) {
                getView().showSyncConfirm();
            }
        }
    }

    @Override
    public void onAccountError(CloudProvider provider, final String message) {
        syncPending = false;
    }
}
