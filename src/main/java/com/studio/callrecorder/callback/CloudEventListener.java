package com.studio.callrecorder.callback;

/**
 * CloudPresenter passes CloudProvider.toString() as name, so name identifies the provider.
 */
public interface CloudEventListener {
    void onSuccess(String name, String message);

    void onFailure(String name, String message);

    void onMessage(String name, String message);
}
