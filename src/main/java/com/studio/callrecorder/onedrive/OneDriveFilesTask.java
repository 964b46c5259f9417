/*
 * Lists the child folders of one OneDrive folder and hands them to a CloudFileCallback. start
 * fetches the folder item with its children expanded, choosing the expand string by account type.
 * On success the callback takes the item's raw JSON, pulls out the "children" array, maps it to
 * DriveItem objects with Gson, and turns each item with a folder facet into a CloudRecord. The
 * list goes to onFoldersListed, while request and parse failures go to onListError under the same
 * folder id. cancel only sets flags: the request keeps going and its response is then ignored.
 */
package com.studio.callrecorder.onedrive;

import android.content.Context;

import com.utils.AppLogger;
import com.utils.NetworkUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudFileCallback;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.model.BaseRecord;
import com.studio.callrecorder.model.CloudRecord;
import com.studio.callrecorder.model.onedrive.DriveItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneDriveFilesTask {
    private final Context context;
    private final IOneDriveClient client;
    private final CloudFileCallback listener;

    /**
     * running is true from start until a response arrives or cancel is called; cancelled is never
     * reset, so once cancel runs every later response is ignored.
     */
    private boolean running = false;
    private boolean cancelled = false;

    /**
     * Create task
     *
     * @param context      Context
     * @param client       Client
     * @param taskListener Listener
     */
    public OneDriveFilesTask(final Context context, final IOneDriveClient client, final CloudFileCallback taskListener) {
        this.context = context;
        this.client = client;
        this.listener = taskListener;
    }

    /**
     * Is running
     *
     * @return Running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Start task
     *
     * @param folderId Folder id
     */
    public void start(final String folderId) {
        // Without a client nothing is requested: the user gets a toast, the listener gets no call,
        // and running stays false.
        if (client == null) {
            AppLogger.log("oneDriveClient NULL");

            NetworkUtils2.showToast(context, context.getString(R.string.msg_synchronize_failed));

            return;
        }

        running = true;

        // Create callback
        final ICallback<Item> callback = createCallback(folderId);

        // Expanding children returns the folder and its children in one response, which parseFiles
        // reads from the "children" array.
        client.getDrive().getItems(folderId).buildRequest().expand(expandOptions(client)).get(callback);
    }

    /**
     * Create callback
     *
     * @param folderId Folder id
     * @return Callback
     */
    private ICallback<Item> createCallback(final String folderId) {
        return new OneDriveCallback<Item>(context) {
            @Override
            public void success(final Item result) {
                handleItem(result);
            }

            public void handleItem(final Item folder) {
                // running is cleared before the cancel check, so isRunning turns false even for a
                // response that is ignored.
                running = false;

                if (cancelled) {
                    return;
                }

                try {
                    // A missing raw object throws here and is caught below, so the listener gets
                    // onListError instead of a list.
                    String rawObject = folder.getRawObject().toString();

                    parseFiles(folderId, rawObject);
                } catch (Exception e) {
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onListError(folderId, e.getMessage());
                    }
                }
            }

            @Override
            public void failure(final ClientException error) {
                running = false;

                if (cancelled) {
                    return;
                }

                if (listener != null) {
                    listener.onListError(folderId, "Cancel");
                }
            }
        };
    }

    /**
     * Parse folder children into records and pass them to the listener
     *
     * @param folderId Folder id
     * @param source   Source
     */
    private void parseFiles(final String folderId, final String source) {
        try {
            // A parse error is reported through onListError, as a failed request is.
            final List<DriveItem> items = parseItems(new JSONObject(source).getJSONArray("children").toString());
            final List<BaseRecord> folders = new ArrayList<>();

            for (DriveItem item : items) {
                // For example, children [{name "Calls", folder {}}, {name "a.mp3"}] yield one
                // record for Calls; items without a folder facet are dropped.
                if (item.folder != null) {
                    CloudRecord folder = new CloudRecord();
                    // The item id becomes remoteId and the item name becomes the record path.
                    folder.remoteId = item.id;
                    folder.setPath(item.name);
                    // modifiedTime is filled from the item's createdDateTime string through
                    // AppUtils.parseIsoDate.
                    folder.modifiedTime = AppUtils.parseIsoDate(item.createdDateTime);

                    folders.add(folder);
                }
            }

            if (listener != null) {
                // A folder with no subfolders still produces a call, with an empty list.
                listener.onFoldersListed(folderId, folders);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onListError(folderId, e.getMessage());
            }
        }
    }

    /**
     * Parse items
     *
     * @param source Source
     * @return Items
     */
    private List<DriveItem> parseItems(final String source) {
        AppLogger.log("Response : " + source);

        Gson gson = new Gson();
        // The array is parsed in two steps: first into a JsonArray tree, then into a DriveItem
        // list through a TypeToken, which keeps the generic element type.
        JsonArray jsonElement = gson.fromJson(source, JsonArray.class);

        return gson.fromJson(jsonElement, new TypeToken<List<DriveItem>>() {
        }.getType());
    }

    /**
     * Get the expand option for the account type
     *
     * @param oneDriveClient Client
     * @return Expand
     */
    private String expandOptions(final IOneDriveClient oneDriveClient) {
        String expand;

        // Microsoft accounts also get thumbnails for each child; every other account type gets the
        // children and the folder's own thumbnails only.
        switch (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType()) {
            case MicrosoftAccount:
                expand = "children(expand=thumbnails),thumbnails";
                break;
            default:
                expand = "children,thumbnails";
                break;
        }

        return expand;
    }

    /**
     * Cancel the task
     */
    public void cancel() {
        AppLogger.log("Cancel OneDriveListFilesTask");

        // Only the flags change; a request already sent still completes, and its callback returns
        // early.
        running = false;
        cancelled = true;
    }
}
