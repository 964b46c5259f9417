package com.studio.callrecorder.callback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.onedrive.sdk.core.ClientException;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.cloud.auth.DropboxAuthManager;
import com.studio.callrecorder.cloud.auth.GoogleDriveAuthManager;
import com.studio.callrecorder.cloud.auth.OneDriveManager;
import com.studio.callrecorder.onedrive.OneDriveCallback;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.studio.callrecorder.ui.cloud.CloudProvider;
import com.utils.NetworkUtils2;

/**
 * Sends each cloud action to the manager for the given provider. A provider other than the three
 * handled here does nothing.
 */
public class CloudPresenter implements CloudActions {
    private Context context;
    private CloudCallback callback;
    private CloudEventListener eventListener;
    private GoogleDriveAuthManager googleDriveManager;
    private OneDriveManager oneDriveManager;
    private DropboxAuthManager dropboxManager;

    public CloudPresenter(Context context, CloudCallback callback, CloudEventListener eventListener) {
        this.context = context;
        this.callback = callback;
        this.eventListener = eventListener;
        initManagers();
    }

    @SuppressLint("CheckResult")
    private void initManagers() {
        // The emitter runs on the calling thread, so the managers are assigned before the
        // constructor returns. restoreSession runs later, on the main thread.
        Observable.create(emitter -> {
            googleDriveManager = new GoogleDriveAuthManager(context, callback, eventListener);
            dropboxManager = new DropboxAuthManager(context, callback, eventListener);
            oneDriveManager = new OneDriveManager(context, callback, eventListener);
            emitter.onNext(true);
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> restoreSession());
    }

    /**
     * Matches the stored account's cloud type against the provider enum names. No stored account, or an
     * unmatched type, does nothing.
     */
    private void restoreSession() {
        CloudAccount account = CloudAccountStore.loadAccount(context);
        if (account != null) {
            if (account.getCloudType().equals(CloudProvider.GOOGLE_DRIVE.toString())) {
                googleDriveManager.chooseAccount();
            } else if (account.getCloudType().equals(CloudProvider.DROPBOX.toString())) {
                dropboxManager.restoreSession();
            } else if (account.getCloudType().equals(CloudProvider.ONE_DRIVE.toString())) {
                oneDriveManager.restoreSession();
            }
        }
    }

    @Override
    public void connectProvider(CloudProvider provider) {
        // Only connecting checks the network. The other actions call the managers directly.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            NetworkUtils2.showToast(context, context.getString(R.string.msg_network_not_found));
            return;
        }
        if (provider == CloudProvider.GOOGLE_DRIVE) {
            googleDriveManager.refreshAccount();
        } else if (provider == CloudProvider.DROPBOX) {
            dropboxManager.startLogin();
        } else if (provider == CloudProvider.ONE_DRIVE) {
            oneDriveManager.connect();
        }
    }

    @Override
    public void handleAuthResult(CloudProvider provider, Intent data) {
        // Only Google Drive uses this result. For other providers the intent is dropped.
        if (provider == CloudProvider.GOOGLE_DRIVE) {
            googleDriveManager.onAuthResult(data);
        }
    }

    @Override
    public void handleGoogleDriveResult(int resultCode) {
        googleDriveManager.onActivityResult(resultCode);
    }

    @Override
    public void logout(CloudProvider provider, CloudCallback callback) {
        if (provider == CloudProvider.GOOGLE_DRIVE) {
            googleDriveManager.signOut();
        } else if (provider == CloudProvider.DROPBOX) {
            dropboxManager.logout();
        } else if (provider == CloudProvider.ONE_DRIVE) {
            // With no OneDrive client, logout runs only after login succeeds. On failure the
            // progress is dismissed and a toast shown instead.
            if (oneDriveManager.getClient() == null) {
                oneDriveManager.login(new OneDriveCallback<Void>(context) {
                    @Override
                    public void success(Void result) {
                        onLoggedIn(result);
                    }

                    @Override
                    public void failure(ClientException error) {
                        super.failure(error);
                        AppUtils.dismissProgress();
                        NetworkUtils2.showToast(CloudPresenter.this.context, CloudPresenter.this.context.getString(R.string.msg_synchronize_failed));
                    }

                    public void onLoggedIn(Void result) {
                        AppUtils.dismissProgress();
                        CloudPresenter.this.oneDriveManager.logout(callback);
                    }
                });
            } else {
                oneDriveManager.logout(callback);
            }
        }
    }

    @Override
    public void createRootFolder(CloudProvider cloudProvider, String folderName) {
        if (cloudProvider == CloudProvider.GOOGLE_DRIVE) {
            googleDriveManager.findOrCreateFolder("root", "CallRecorderX");
        } else if (cloudProvider == CloudProvider.DROPBOX) {
            // Dropbox gets DropboxAuthManager.EMPTY_STRING as the parent, where Google Drive and
            // OneDrive get "root".
            dropboxManager.findOrCreateFolder(DropboxAuthManager.EMPTY_STRING, "CallRecorderX");
        } else if (cloudProvider == CloudProvider.ONE_DRIVE) {
            // Checks the shared CloudTransferManager client, not oneDriveManager's. Without it, a
            // toast is shown and the listener, if set, gets a message.
            if (CloudTransferManager.getInstance().getOneDriveClient() == null) {
                NetworkUtils2.showToast(context, context.getString(R.string.msg_synchronize_failed));
                if (eventListener != null) {
                    eventListener.onSyncFailed(CloudProvider.ONE_DRIVE.toString(), context.getString(R.string.msg_must_to_sync_data_inside_application));
                }
            } else {
                oneDriveManager.findOrCreateFolder("root", "CallRecorderX");
            }
        }
    }

    @Override
    public void syncFolder(CloudProvider cloudProvider, String folderId) {
        if (cloudProvider == CloudProvider.GOOGLE_DRIVE) {
            googleDriveManager.listFolder(folderId);
        } else if (cloudProvider == CloudProvider.DROPBOX) {
            dropboxManager.listFolder(folderId);
        } else if (cloudProvider == CloudProvider.ONE_DRIVE) {
            oneDriveManager.syncFolder(folderId);
        }
    }

    @Override
    public void completeDropboxLogin() {
        if (dropboxManager != null) {
            dropboxManager.completeLogin();
        }
    }

    @Override
    public void stopAllSync() {
        if (googleDriveManager != null) {
            googleDriveManager.cancelTasks();
        }
        if (dropboxManager != null) {
            dropboxManager.cancelTasks();
        }
        if (oneDriveManager != null) {
            oneDriveManager.cancel();
        }
    }
}
