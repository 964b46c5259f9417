package com.studio.callrecorder.ui.cloud;

import com.studio.callrecorder.ui.base.BaseView;

/**
 * Callbacks the presenter uses to redraw account state and offer syncing.
 */
public interface CloudSettingsView extends BaseView {
    void showSyncConfirm();

    void refreshAccountSummary();
}
