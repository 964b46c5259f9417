package com.studio.callrecorder.callback;

import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * CloudPresenter passes this into every provider manager to report results back.
 */
public interface CloudCallback {
    void onRecordReady(CloudAccount info);

    void onProviderSelected(CloudProvider provider);

    void onFolderReady(CloudProvider provider, String fileId);

    void onFileError(CloudProvider provider, String result);
}
