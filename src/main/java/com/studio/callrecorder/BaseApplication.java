package com.studio.callrecorder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.studio.callrecorder.data.DataManager;
import com.studio.callrecorder.data.settings.AppSettings;
import com.studio.callrecorder.module_record.CallRecordManager;
import com.studio.callrecorder.ui.main.MainActivity;
import com.studio.callrecorder.util.LocaleWrapper;
import com.utils.AppLogger;
import com.utils.PreferenceUtils;

import io.fabric.sdk.android.Fabric;

public class BaseApplication extends android.support.multidex.MultiDexApplication {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied after the superclass handles the change so that a system configuration change
        // does not replace the language saved in the app.
        LocaleWrapper.applySavedLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.enabled = false;
        // Runs before the preference, data and recording setup below, so the saved locale is in
        // place when they start.
        LocaleWrapper.applySavedLocale(this);
        // Init PreferenceUtils
        PreferenceUtils.init(this, PreferenceUtils.Mode.MODE_DEFAULT);
        DataManager.getInstance().init(getApplicationContext());
        // Init Context
        Utils.init(this);
        // Register Crash Report
        initCrashReporting();

        CallRecordManager.init(this);
        // CallRecordManager.init always runs, but recording restarts on process start only while
        // the user setting is enabled.
        if (AppSettings.isRecordCallEnabled(this)) {
            CallRecordManager.startListening(this);
        }

        // Crashlytics
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    }

    @SuppressLint("MissingPermission")
    private void initCrashReporting() {
        CrashUtils.init((crashInfo, th) -> {
            AppLogger.log(crashInfo);
            scheduleRestart();
        });
    }

    // Relaunches MainActivity after a crash, at most 3 times before the counter is reset
    private void scheduleRestart() {
        // Restarts are allowed at counts 0, 1 and 2. The crash after the third restart resets the
        // count to 0 and exits without relaunching.
        if (!canRestart()) {
            PreferenceUtils.put(this, "AUTO_RESTART", 0);
            exitApp();
            return;
        }
        // The count rises before the alarm is set, so it also counts attempts that return early
        // below.
        incrementRestartCount();
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                launchIntent,
                0
        );

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager == null) return;

        // The alarm is due 1 ms from now and survives this process, which exitApp then kills. RTC
        // does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1, pendingIntent);
        exitApp();
    }

    /**
     * Finishes every activity first so none stays on the back stack, then ends the process.
     */
    private void exitApp() {
        ActivityUtils.finishAllActivities();
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    private void incrementRestartCount() {
        int count = PreferenceUtils.get(this, "AUTO_RESTART", 0);
        PreferenceUtils.put(this, "AUTO_RESTART", count + 1);
    }

    private boolean canRestart() {
        int count = PreferenceUtils.get(this, "AUTO_RESTART", 0);
        return count < 3;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
