// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a placeholder with
// only the members the app calls; every call that would reach the service throws until the issue
// "Cloud sync with OneDrive".
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.IClientConfig;

public abstract class OneDriveClient implements IOneDriveClient {

    public static class Builder {
        public Builder fromConfig(IClientConfig clientConfig) {
            throw new UnsupportedOperationException("issue: Cloud sync with OneDrive");
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            throw new UnsupportedOperationException("issue: Cloud sync with OneDrive");
        }
    }
}
