/*
 * Every broadcast this receiver gets, whatever its action or extras, is handed straight to
 * SyncStarter.start with the receiving context.
 */
package com.studio.callrecorder.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.studio.callrecorder.helper.SyncStarter;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SyncStarter.start(context);
    }
}
