/*
 * Starts the cloud sync service only when a cloud account is stored, auto-sync is enabled and the
 * device is online. It honours the Wi-Fi-only setting and skips the start if the service is
 * already running.
 */
package com.studio.callrecorder.helper;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.service.CloudSynchronizeDataService;
import com.studio.callrecorder.ui.cloud.CloudAccountStore;
import com.utils.AppLogger;

public class SyncStarter {

    public static void start(Context context) {
        if (CloudAccountStore.loadAccount(context) == null)
            return;

        if (AppSettings.isAutoSyncDataToCloud(context) && NetworkUtils.isConnected()) {
            // With Wi-Fi-only sync enabled, a mobile-data connection alone does not start a sync.
            if (AppSettings.isSyncDataWifiOnly(context) && !NetworkUtils.isWifiConnected())
                return;

            try {
                // Checked first so that a sync service that is already running is not sent another
                // start command.
                if (!ServiceUtils.isServiceRunning(CloudSynchronizeDataService.class)) {
                    Intent intent = new Intent(context, CloudSynchronizeDataService.class);
                    intent.putExtra("DO_NOT_SHOW_NOTIFICATION", "");
                    context.startService(intent);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    }
}
