/*
 * Creates a folder under a OneDrive parent item. createFolder posts a new Item carrying an empty
 * Folder facet to the parent's children collection, then shows a cancelable progress dialog. The
 * SDK callback closes the dialog and reports to the CloudEventListener under the ONE_DRIVE
 * provider string: onFolderReady with the new item's id on success, or a toast plus onSyncFailed
 * with the exception message on failure. dismissDialog is public, so a caller can also close the
 * dialog itself.
 */
package com.studio.callrecorder.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudEventListener;
import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * Creates one folder under a parent item and shows a cancelable progress dialog while the request
 * runs.
 */
public class CreateFolderTask {
    private final Context context;
    private final IOneDriveClient client;
    private final CloudEventListener listener;

    private ProgressDialog progressDialog;

    private boolean running = false;
    private boolean cancelled = false;

    public CreateFolderTask(Context context, IOneDriveClient oneDriveClient, CloudEventListener listener) {
        this.context = context;
        this.client = oneDriveClient;
        this.listener = listener;
    }

    public void createFolder(final String parentId, final String name) {
        final Item folder = new Item();
        folder.name = name;
        // Setting the folder facet is what makes the server create a folder rather than a plain
        // item.
        folder.folder = new Folder();

        final ICallback<Item> callback = new ICallback<Item>() {
            @Override
            public void success(Item result) {

                handleSuccess(result);
            }

            @Override
            public void failure(ClientException ex) {
                NetworkUtils2.showToast(context, context.getString(R.string.message_create_folder_failed));
                dismissDialog();

                if (listener != null) {
                    listener.onSyncFailed(CloudProvider.ONE_DRIVE.toString(), ex.getMessage());
                }
            }

            public void handleSuccess(final Item folder) {

                running = false;

                // When cancelled is set, the dialog stays open and the listener is not told about
                // the new folder.
                if (cancelled) {
                    return;
                }

                dismissDialog();

                if (listener != null) {
                    listener.onFolderReady(CloudProvider.ONE_DRIVE.toString(), folder.id);
                }
            }
        };

        // The request runs through the SDK callback, so the dialog is shown right after posting,
        // while the response is still pending.
        client.getDrive().getItems(parentId).getChildren().buildRequest().post(folder, callback);

        showDialog();
    }

    /**
     * Dismiss dialog
     */
    public void dismissDialog() {
        try {
            // Resetting the field to null makes a second call do nothing, so both the failure path
            // and an outside caller can call this.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Show dialog
     */
    private void showDialog() {
        try {
            // A new dialog is built on each call, and any exception while showing it is swallowed,
            // so a failure here does not stop the request already posted.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.lbl_please_wait));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }
}
