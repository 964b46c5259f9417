package com.studio.callrecorder.ui.cloud;

import android.content.Intent;
import android.os.Bundle;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.callback.CloudCallback;
import com.studio.callrecorder.cloud.auth.GoogleDriveAuthManager;
import com.studio.callrecorder.data.models.CloudAccount;
import com.studio.callrecorder.service.CloudSynchronizeDataService;
import com.studio.callrecorder.ui.base.BaseActivity;
import com.utils.AppLogger;
import com.utils.NetworkUtils2;

/**
 * Activity with no layout of its own. It starts account selection on create, passes a picked account
 * on to the auth manager, and finishes once any other result is handled, whether it succeeded or
 * failed.
 */
public class CloudAuthorizationActivity extends BaseActivity {

    private GoogleDriveAuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authManager = new GoogleDriveAuthManager(this, new CloudCallback() {
            @Override
            public void onAccountReady(final CloudAccount account) {
                // A successful login does not finish the activity. It only looks up
                // "CallRecorderX" under "root", and finish happens later in onActivityResult.
                authManager.findOrCreateFolder("root", "CallRecorderX");
            }

            @Override
            public void onAccountError(CloudProvider provider, final String message) {
                NetworkUtils2.showToast(getActivityContext(), R.string.msg_synchronize_failed);
                finish();
            }

            @Override
            public void onLoggedOut(CloudProvider provider) {

            }

            @Override
            public void onLogoutFailed(CloudProvider provider, String message) {

            }
        }, null);
        authManager.chooseAccount();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked account (request 1000) goes to the auth manager, whose login continues here.
        // Only request 1007 starts a sync or shows the failure toast. Any other result is ignored,
        // but the activity still finishes.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            authManager.onAuthResult(data);
            return;
        }
        if (requestCode == 1007) {
            if (resultCode == RESULT_OK) {
                startSynchronize();
            } else {
                NetworkUtils2.showToast(this, R.string.msg_synchronize_failed);
            }
        }
        finish();
    }

    public void startSynchronize() {
        NetworkUtils2.showToast(this, R.string.msg_start_sync_data);
        // The start-sync toast has already shown when this runs. If starting the service throws,
        // the exception is only logged.
        try {
            Intent intent = new Intent(this, CloudSynchronizeDataService.class);
            this.startService(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
