package com.studio.callrecorder.callback;

import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * CloudPresenter passes this into every provider manager to report results back.
 */
public interface CloudCallback {
    void onAccountReady(CloudAccount account);

    void onLoggedOut(CloudProvider provider);

    void onLogoutFailed(CloudProvider provider, String message);

    void onAccountError(CloudProvider provider, String message);
}
