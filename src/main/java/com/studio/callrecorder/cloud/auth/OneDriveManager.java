/*
 * Connects a OneDrive account through Microsoft account login, saves it as a CloudAccount, and
 * backs up local call recordings to a remote folder. connect first tries loadAccountInfo with an
 * existing client and falls back to login, whose callback loads the account info again; account
 * results go to the CloudCallback. For a sync, findOrCreateFolder resolves the target folder id
 * through onFolderReady. syncFolder then lists that folder, uploadNewFiles compares local records
 * against it by file name on an io thread, and uploadFiles passes the missing paths to the upload
 * service. The client sits in an AtomicReference that login hands to CloudTransferManager, and the
 * listing tasks read the client from there, so login must succeed before a sync. The cancelled
 * flag and the two task fields are shared between cancel and the sync steps.
 */
package com.studio.callrecorder.cloud.auth;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.Drive;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudCallback;
import com.studio.callrecorder.callback.CloudEventListener;
import com.studio.callrecorder.callback.CloudFileCallback;
import com.studio.callrecorder.callback.CloudListCallback;
import com.studio.callrecorder.callback.CloudTransferManager;
import com.studio.callrecorder.model.BaseRecord;
import com.studio.callrecorder.model.CloudRecord;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.model.onedrive.DriveItem;
import com.studio.callrecorder.model.onedrive.ItemReference;
import com.studio.callrecorder.onedrive.CreateFolderTask;
import com.studio.callrecorder.onedrive.OneDriveCallback;
import com.studio.callrecorder.onedrive.OneDriveFilesTask;
import com.studio.callrecorder.onedrive.OneDriveListTask;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.models.CallRecord;
import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.helper.NotificationHelper;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.studio.callrecorder.ui.cloud.CloudProvider;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class OneDriveManager
{
    /**
     * Whether this is an Activity decides if progress dialogs are shown and if login can present
     * its sign-in screen.
     */
    private Context context;
    private CloudCallback accountListener;
    private CloudEventListener eventListener;
    private MaterialDialog progressDialog;
    /**
     * accessToken is filled in by loadAccountInfo from the authenticator and stored in the saved
     * CloudAccount.
     */
    private String accessToken, rootPath = "root";
    /**
     * Keeps the last display name read; a later read that lacks identity data leaves this value
     * unchanged before the fallback check.
     */
    private String accountName;
    /**
     * This flag is never reset in this class, so after cancel() the methods syncFolder,
     * uploadNewFiles, findOrCreateFolder and uploadFiles all return early for the rest of this instance's
     * life.
     */
    private boolean cancelled = false;

    /**
     * Both task references are kept only so cancel can stop them; each new sync call replaces the
     * previous reference.
     */
    private OneDriveListTask listTask;
    private OneDriveFilesTask searchTask;

    public OneDriveManager(Context context, CloudCallback accountListener, CloudEventListener eventListener)
    {
        this.context = context;
        this.accountListener = accountListener;
        this.eventListener = eventListener;
    }

    /**
     * Sends an asynchronous request for the drive resource. On success it parses the raw JSON for
     * identity.user.displayName, saves the account and reports onAccountReady. When no client
     * exists, getClient returns null and the request line throws at once, and connect depends on
     * that exception to start a login.
     */
    public void loadAccountInfo()
    {
        IOneDriveClient oneDriveClient = getClient();

        OneDriveCallback<Drive> callback = new OneDriveCallback<Drive>(context)
        {
            @Override
            public void success(final Drive drive)
            {
                AppUtils.dismissProgress();
                try
                {
                    JsonObject json = drive.getRawObject();

                    Gson gson = new Gson();

                    // Gson maps the raw drive JSON onto ItemReference; if identity or user is
                    // absent, the display name is simply not read.
                    ItemReference itemReference = gson.fromJson(json, ItemReference.class);
                    if(itemReference != null && itemReference.identity != null
                            && itemReference.identity.user != null)
                    {
                        accountName = itemReference.identity.user.displayName;
                        AppLogger.debug("accountName: " + accountName);
                    }

                    // For example, drive JSON with no identity block leaves the name null here, so
                    // the account is labelled with the one_drive string.
                    if(accountName == null ||
                            accountName.isEmpty())
                    {
                        accountName = context.getString(R.string.one_drive);
                    }
                    // The token is read from the authenticator's current account info at this
                    // moment, after the drive request has succeeded.
                    accessToken = oneDriveClient.getAuthenticator().getAccountInfo().getAccessToken().intern();

                    CloudAccount account = new CloudAccount(CloudProvider.ONE_DRIVE.toString(),
                            context.getString(R.string.one_drive), accountName, accessToken);
                    // The account is stored before the listener is told, so a listener that reads
                    // CloudAccountStore sees the new account.
                    CloudAccountStore.saveAccount(context, account);
                    if(accountListener != null)
                    {
                        accountListener.onAccountReady(account);
                    }

                }
                catch (Exception e)
                {
                    // Failures while reading the account are reported through onAccountError rather
                    // than rethrown to the request callback.
                    AppLogger.error(e);
                    if(accountListener != null)
                    {
                        accountListener.onAccountError(CloudProvider.ONE_DRIVE, e.getMessage());
                    }
                }
            }

            @Override
            public void failure(ClientException ex)
            {
                // Base class handling runs first, then the account listener gets the error
                // message.
                super.failure(ex);
                if(accountListener != null)
                {
                    accountListener.onAccountError(CloudProvider.ONE_DRIVE, ex.getMessage());
                }
            }
        };
        oneDriveClient.getDrive().buildRequest().get(callback);
    }

    /**
     * The catch only covers errors thrown while the request is being sent, mainly the
     * missing-client case. Errors from the server arrive later through the callback's failure
     * method, not here.
     */
    public void connect()
    {
        if(context instanceof Activity)
        {
            AppUtils.showProgress(context, context.getString(R.string.lbl_please_wait));
        }
        try
        {
            loadAccountInfo();
        }
        catch (Exception e)
        {
            // After login succeeds, loginCallback runs loadAccountInfo again, and this time the
            // client is set.
            login(loginCallback());
        }
    }

    /**
     * Does nothing when no client exists. On success it clears the client and the saved account,
     * then reports through onLoggedOut. On failure it reports the message through
     * onLogoutFailed.
     */
    public void logout(final CloudCallback cloudListener)
    {
        if(client.get() == null)
            return;

        if(context instanceof Activity)
        {
            AppUtils.showProgress(context, context.getString(R.string.lbl_please_wait));
        }

        client.get().getAuthenticator().logout(new ICallback<Void>() {
            @Override
            public void success(final Void result) {
                // The client is cleared before the store is updated, so getClient returns null
                // from here on. This is the same AtomicReference instance that login handed to
                // CloudTransferManager.
                client.set(null);

                AppUtils.dismissProgress();

                CloudAccountStore.saveAccount(context, null);
                if(cloudListener != null)
                {
                    cloudListener.onLoggedOut(CloudProvider.ONE_DRIVE);
                }
            }

            @Override
            public void failure(ClientException ex) {
                AppUtils.dismissProgress();
                Toast.makeText(context, "Logout error " + ex, Toast.LENGTH_LONG).show();
                if(cloudListener != null)
                {
                    cloudListener.onLogoutFailed(CloudProvider.ONE_DRIVE, ex.getMessage());
                }
            }
        });
    }


    /**
     * The flag is set before the tasks are stopped, so any sync step that starts afterwards
     * returns early. Tasks that are not running are left alone.
     */
    public void cancel()
    {
        cancelled = true;
        if(searchTask != null && searchTask.isRunning())
        {
            searchTask.cancel();
        }
        if(listTask != null && listTask.isRunning())
        {
            listTask.cancel();
        }
    }

    /**
     * Lists the items of folderId and feeds them to uploadNewFiles. A listing error is treated as
     * an empty folder, so every local recording is queued for upload.
     */
    public void syncFolder(final String folderId)
    {
        if(cancelled) return;

        listTask = new OneDriveListTask(context, CloudTransferManager.getInstance().getOneDriveClient(),
                new CloudListCallback() {
                    @Override
                    public void onOneDriveFilesListed(String parentId, String path, List<DriveItem> items) {
                        // Uses the parentId reported by the callback, not the captured folderId.
                        uploadNewFiles(parentId, items);
                    }

                    @Override
                    public void onListError(String parentId, String message) {
                        uploadNewFiles(folderId, new ArrayList<DriveItem>());
                    }

                    @Override
                    public void onDropboxFilesListed(String path, List<Metadata> entries) {

                    }

                    @Override
                    public void onDriveFilesListed(String parentId, String query, List<File> files) {

                    }
                });
        listTask.start(folderId);
    }

    /**
     * The comparison runs on an io thread because it reads every record from the repository. The
     * result is handled on the main thread, where notifications and listeners are touched.
     */
    @SuppressLint("CheckResult")
    private void uploadNewFiles(final String folderId, final List<DriveItem> items)
    {
        if(cancelled) return;

        // Collect local recordings that are not yet in the remote folder
        Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {

            List<CallRecord> callRecords = DataManager.getInstance().getRecordRepository().getAllRecords();
            List<String> uploadList = new ArrayList<>();
            if (callRecords != null && !callRecords.isEmpty()) {

                for (CallRecord callRecord: callRecords) {

                    boolean exist = false;
                    try {
                        // Linear scan with exact, case-sensitive equality: a local file named
                        // "call_01.m4a" is skipped only if a remote item has that exact name. The
                        // cost is records × items comparisons.
                        for (int i = 0; i < items.size(); i++) {
                            if (callRecord.getFileName().equals(items.get(i).name)) {
                                AppLogger.debug("Exist file: " + items.get(i).name);
                                exist = true;
                                break;
                            }
                        }
                        if(!exist) {
                            // The local path is queued, not the file name that was matched.
                            uploadList.add(callRecord.getPath());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            emitter.onNext(uploadList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(files -> {

            // If nothing is missing, the sync counts as finished at once: the upload notification
            // is cancelled, a completion notice is shown and onSyncComplete is sent with the
            // folder id.
            if(!files.isEmpty())
            {
                uploadFiles(folderId, files);
            }
            else

            {
                try
                {
                    NotificationHelper.cancelUploadNotification(context,
                            CloudProvider.ONE_DRIVE.toString());

                    RecordingInfo info = new RecordingInfo();
                    info.provider = CloudProvider.ONE_DRIVE.toString();
                    NotificationHelper.showUploadComplete(context, info);
                    if(eventListener != null)
                        eventListener.onSyncComplete(CloudProvider.ONE_DRIVE.toString(), folderId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks in folderId for a child whose path equals folderName. A match is reported as ready; a
     * miss creates the folder under folderId.
     */
    public void findOrCreateFolder(final String folderId, final String folderName)
    {
        if(cancelled) return;

        searchTask = new OneDriveFilesTask(context, CloudTransferManager.getInstance().getOneDriveClient(),
                new CloudFileCallback() {
                    @Override
                    public void onFoldersListed(String parentId, List<BaseRecord> records) {
                        CloudRecord cloudRecord = null;
                        if (records != null && !records.isEmpty()) {
                            for (BaseRecord record: records) {
                                // Needs an exact match of getPath() against folderName. A match is
                                // reported through onFolderReady with the record's remoteId, and only a
                                // miss creates the folder. Records from this task are expected to
                                // be CloudRecord, and any other type throws at the cast.
                                if (record.getPath().equals(folderName)) {
                                    cloudRecord = (CloudRecord) record;
                                    break;
                                }
                            }
                        }
                        if(cloudRecord != null)
                        {
                            if(eventListener != null)
                                eventListener.onFolderReady(CloudProvider.ONE_DRIVE.toString(), cloudRecord.remoteId);
                        }
                        else
                        {
                            // eventListener is handed on to CreateFolderTask, so the result of the
                            // creation goes there instead of back through this class.
                            new CreateFolderTask(context,
                                    CloudTransferManager.getInstance().getOneDriveClient(), eventListener)
                                    .createFolder(folderId, folderName);
                        }
                    }

                    @Override
                    public void onListError(String parentId, String message) {
                        // A listing failure ends the attempt with onSyncFailed, and no folder is
                        // created.
                        if(eventListener != null)
                            eventListener.onSyncFailed(CloudProvider.ONE_DRIVE.toString(), message);
                    }
                });
        searchTask.start(folderId);
    }

    /**
     * The network check comes before the cancelled check, so the offline toast can still appear
     * after cancel. The paths and the parent folder are packed into a RecordingInfo for the upload
     * service.
     */
    public void uploadFiles(String folderId, List<String> listFiles)
    {
        if (!NetworkUtils2.isNetworkAvailable(context))
        {
            NetworkUtils2.showToast(context, R.string.msg_network_not_found);
            return;
        }
        if(cancelled) return;

        RecordingInfo info = new RecordingInfo();
        info.parentItemId = folderId;
        info.filePaths = listFiles;
        info.provider = CloudProvider.ONE_DRIVE.name();

        CloudTransferManager.startUploadService(context, info);
    }


    /**
     * With an Activity this may run the full login. With any other context it only checks
     * CloudTransferManager's client and reports an error when none exists, so it never logs in.
     */
    public void restoreSession()
    {
        if(context instanceof Activity)
        {
            showProgress();

            OneDriveCallback<Void> loginCallback = new OneDriveCallback<Void>(context) {
                @Override
                public void success(final Void result)
                {
                    hideProgress();
                    if(accountListener != null)
                    {
                        accountListener.onAccountReady(CloudAccountStore.loadAccount(context));
                    }
                }

                @Override
                public void failure(ClientException ex)
                {
                    hideProgress();
                    NetworkUtils2.showToast(context,
                            context.getString(R.string.msg_synchronize_failed));
                }
            };

            try
            {
                // A non-null client means this instance has already logged in, so the saved
                // account is reported without contacting the server.
                if(getClient() == null)
                {
                    login(loginCallback);
                }
                else
                {
                    hideProgress();
                    if(accountListener != null)
                    {
                        accountListener.onAccountReady(CloudAccountStore.loadAccount(context));
                    }
                }

            }
            catch (Exception e)
            {
                hideProgress();
                if(accountListener != null)
                {
                    accountListener.onAccountError(CloudProvider.ONE_DRIVE, e.getMessage());
                }
                AppLogger.error(e);
            }
        }
        else
        {
            // This branch reads the client held by CloudTransferManager, not this instance's
            // reference, so it can succeed after a login made through another instance.
            if(CloudTransferManager.getInstance().getOneDriveClient() != null)
            {
                if(accountListener != null)
                {
                    accountListener.onAccountReady(CloudAccountStore.loadAccount(context));
                }
            }
            else
            {
                if(accountListener != null)
                {
                    accountListener.onAccountError(CloudProvider.ONE_DRIVE, "IOneDriveClient is null");
                }
            }
        }
    }

    /**
     * Builds the SDK config: a Microsoft account authenticator with read/write, app-folder and
     * offline-access scopes, and debug logging.
     */
    private IClientConfig createClientConfig()
    {

        final IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator()
        {

            @Override
            public String[] getScopes() {
                // wl.offline_access asks for a refresh token, so the session can outlast the
                // short-lived access token.
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }

            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }
        });

        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    /**
     * The login callback used by connect()
     */
    private ICallback<Void> loginCallback() { return new OneDriveCallback<Void> (context)
    {

        // loadAccountInfo only sends the request, so the progress is dismissed right after
        // sending, before the drive reply arrives; the reply dismisses it again on success.
        @Override
        public void success(final Void result)
        {
            // Load the user's account information
            loadAccountInfo();
            AppUtils.dismissProgress();
        }

        @Override
        public void failure(final ClientException ex)
        {
            super.failure(ex);
            AppUtils.dismissProgress();
            AppLogger.error(ex);
        }
    }; }

    /**
     * The OneDrive client object.
     */
    final private AtomicReference<IOneDriveClient> client = new AtomicReference<>();

    /**
     * @return the OneDrive client object
     */
    public synchronized IOneDriveClient getClient() {
        // Equivalent to returning client.get(); null means no login has completed or logout has
        // cleared it.
        if (client.get() == null) {
            return null;
        }
        return client.get();
    }

    /**
     * Creates the client.
     *
     * @param callback the callback
     */
    public synchronized void login(final ICallback<Void> callback)
    {
        // The Activity is passed so the SDK can show its sign-in screen; other contexts pass null.
        showProgress();

        final ICallback<IOneDriveClient> clientLoadedCallback = new OneDriveCallback<IOneDriveClient>(context) {
            @Override
            public void success(final IOneDriveClient oneDriveClient) {
                hideProgress();
                // The client is stored before the caller's callback runs, so code in that callback
                // can already use getClient. CloudTransferManager receives the AtomicReference
                // itself, not the client value.
                client.set(oneDriveClient);
                CloudTransferManager.getInstance().setOneDriveClient(client);
                // With a null context the caller's callback is never called.
                if (context == null) {
                    return;
                }

                callback.success(null);
            }

            @Override
            public void failure(final ClientException ex) {
                hideProgress();
                callback.failure(ex);
            }
        };

        // Initialize the OneDrive client
        new OneDriveClient.Builder()
                .fromConfig(createClientConfig())
                .loginAndBuildClient(context instanceof Activity ? (Activity) context : null, clientLoadedCallback);
    }

    /**
     * Any existing dialog is dismissed first, so the field never refers to more than one dialog.
     * The new dialog is indeterminate and cannot be cancelled, and nothing is shown for a
     * non-Activity context.
     */
    private void showProgress()
    {
        if(context instanceof Activity)
        {
            try
            {
                hideProgress();
                progressDialog = new MaterialDialog.Builder(context)
                        .cancelable(false)
                        .progress(true, 100)
                        .content(R.string.lbl_please_wait)
                        .build();
                progressDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * The field is cleared only after a successful dismiss; if dismiss throws, the old reference
     * stays and showProgress will try again.
     */
    private void hideProgress()
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            try
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
