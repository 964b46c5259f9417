// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a placeholder with
// only the members the app calls; every call that would reach the service throws until the issue
// "Cloud sync with OneDrive".
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<T> extends ICallback<T> {
    void progress(long current, long max);
}
