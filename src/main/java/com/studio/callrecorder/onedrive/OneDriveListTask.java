/*
 * Lists every child item of one OneDrive folder and reports them, with that folder's path, to a
 * CloudListCallback. start requests the folder item with its children expanded. On success the raw
 * JSON is parsed into DriveItem objects on an io thread, and then, on the main thread, the
 * folder's parentReference path and name are joined into a path before onOneDriveFilesListed is
 * called. Request failures and a missing raw object reach onListError, while parse failures only
 * leave the list or the path empty. cancel sets a flag that makes later responses be ignored.
 */
package com.studio.callrecorder.onedrive;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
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
import com.studio.callrecorder.callback.CloudListCallback;
import com.studio.callrecorder.model.onedrive.DriveItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneDriveListTask {
    private final Context context;
    private final IOneDriveClient client;
    private final CloudListCallback listener;

    private boolean running = false;
    private boolean cancelled = false;

    private String parentId;

    /**
     * Build task
     *
     * @param context        Context
     * @param oneDriveClient Client
     * @param listener       Listener
     */
    public OneDriveListTask(final Context context, final IOneDriveClient oneDriveClient, final CloudListCallback listener) {
        this.context = context;
        this.client = oneDriveClient;
        this.listener = listener;
    }

    /**
     * Is running
     *
     * @return true if running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Start
     *
     * @param folderId Id
     */
    public void start(final String folderId) {
        if (client == null) {
            AppLogger.log("oneDriveClient NULL");

            NetworkUtils2.showToast(context, context.getString(R.string.msg_synchronize_failed));

            return;
        }

        // running is set only after the client check, so a null client leaves isRunning false.
        running = true;

        // parentId is the most recently started folder; every result is reported under the
        // folderId captured by its own callback.
        parentId = folderId;

        // Create callback
        final ICallback<Item> callback = createCallback(folderId);

        client.getDrive().getItems(folderId).buildRequest().expand(expandOptions(client)).get(callback);
    }

    /**
     * Create callback
     *
     * @return Callback
     */
    private ICallback<Item> createCallback(final String folderId) {
        return new OneDriveCallback<Item>(context) {
            @Override
            public void success(final Item result) {
                handleItem(result);
            }

            public void handleItem(final Item folder) {

                // Cleared before the cancel check, so isRunning turns false even when the response
                // is ignored.
                running = false;

                if (cancelled) {
                    return;
                }

                try {
                    String rawObject = folder.getRawObject().toString();

                    // The folder id captured by this callback travels with the JSON, so the result
                    // is reported for the folder this request asked for.
                    parseFolderItems(folderId, rawObject);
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
                    // The ClientException's own message is passed through as the error text.
                    listener.onListError(folderId, error.getMessage());
                }
            }
        };
    }

    /**
     * Parse items in the background and pass them with the folder path to the listener
     *
     * @param source Source
     */
    @SuppressLint("CheckResult")
    private void parseFolderItems(final String folderId, final String source) {
        // Parsing runs on an io thread and the listener is called on the main thread; cancelled is
        // checked only before parsing starts, so a cancel that comes during parsing does not stop
        // the listener call.
        Observable.create((ObservableOnSubscribe<List<DriveItem>>) emitter -> {

            List<DriveItem> items = new ArrayList<>();

            // A malformed or missing children array leaves items as the empty list, so the
            // listener still gets a call with no items.
            try {
                items = parseItems(new JSONObject(source).getJSONArray("children").toString());
            } catch (Exception ignored) {
            }

            emitter.onNext(items);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {

            StringBuilder path = new StringBuilder();

            try {
                // The source is the folder item itself, so its own name and parentReference make
                // up the path.
                DriveItem item = new Gson().fromJson(source, DriveItem.class);

                // For a parent path "/drive/root:/Music" and name "Calls", stripping the prefix
                // gives "/Music/Calls"; if parentReference or its path is missing, the exception
                // is swallowed before anything is appended and the path stays empty.
                path.append(item.parentReference.path.replaceAll("\\/drive\\/root\\:", ""));
                path.append("/");
                path.append(item.name);
            } catch (Exception ignored) {
            }

            if (listener != null) {
                listener.onOneDriveFilesListed(folderId, path.toString(), items);
            }
        });
    }

    /**
     * Parse items
     *
     * @param source Source
     * @return Items
     */
    private List<DriveItem> parseItems(final String source) {
        Gson gson = new Gson();
        JsonArray jsonElement = gson.fromJson(source, JsonArray.class);

        // Same two-step Gson mapping as in OneDriveFilesTask: a JsonArray tree first, then a typed
        // DriveItem list.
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

        // Only MicrosoftAccount asks for thumbnails on each child; every other account type gets
        // the children and the folder's own thumbnails only.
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

        // start never resets cancelled, so starting this task again after cancel still ignores
        // every response.
        running = false;
        cancelled = true;
    }
}
