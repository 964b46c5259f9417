/*
 * Gives every OneDrive SDK callback the same failure path, so subclasses only implement success.
 * The toast needs a context, so a callback built with null still logs but shows nothing.
 */
package com.studio.callrecorder.onedrive;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;

/**
 * Base callback for OneDrive requests. Subclasses handle success; by default a failure is logged
 * and, when a context was given, its message is shown as a toast.
 */
public abstract class OneDriveCallback<T> implements ICallback<T> {
    private final Context context;

    public OneDriveCallback(Context context) {
        this.context = context;
    }

    @Override
    public void failure(ClientException ex) {
        AppLogger.logException(ex);
        if (context != null) {
            NetworkUtils2.showToast(context, ex.getMessage());
        }
    }
}
