/*
 * Keeps the single signed-in cloud account as Gson JSON under the preference key cloud_account, so
 * it survives restarts. Saving null writes an empty string, which loadAccount reads back as null,
 * meaning no account.
 */
package com.studio.callrecorder.ui.cloud;

import android.content.Context;

import com.google.gson.Gson;
import com.studio.callrecorder.data.models.CloudAccount;
import com.utils.JsonUtils;
import com.utils.PreferenceUtils;

public class CloudAccountStore {
    public static void saveAccount(Context context, CloudAccount cloudAccount) {
        if (cloudAccount == null) {
            PreferenceUtils.putString(context, "cloud_account", "");
        } else {
            PreferenceUtils.putString(context, "cloud_account", new Gson().toJson(cloudAccount));
        }
    }

    public static CloudAccount loadAccount(Context context) {
        String data = PreferenceUtils.getString(context, "cloud_account", "");
        if (data.isEmpty()) return null;

        return JsonUtils.fromJson(data, CloudAccount.class);
    }
}
