/*
 * Checks the application's crash handling: after the launcher activity starts, the default
 * uncaught-exception handler is called directly five times. A temporary security manager turns
 * System.exit into a SecurityException that carries the status, and is removed again in a finally
 * block. After each crash the test records the exit, the next scheduled alarm and its target
 * activity, and whether the process was killed. The expected list shows three restarts in a row,
 * then a crash with no restart, then a restart again, with every crash killing the process.
 */
package com.studio.callrecorder.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.studio.callrecorder.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A crash in the running app goes to the uncaught-exception handler that the application installed at its
 * start. The process end (System.exit) is turned into an exception here so the test runner survives it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRestartTest {

    @Test
    public void crashRestartsMainActivityAtMostThreeTimesInARow() {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the launcher activity brings the application up, and with it the handler read
        // on the next line.
        AppLauncher.launcherActivity().setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        List<String> restarts = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty permission check lets every other check pass, including resetting the
            // security manager in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (int crash = 1; crash <= 5; crash++) {
                // Clears earlier kills so that wasKilled reports only this crash.
                ShadowProcess.clearKilledProcesses();
                try {
                    handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + crash));
                } catch (SecurityException exited) {
                    restarts.add(exited.getMessage());
                }
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
                // A missing alarm is recorded as "no restart"; otherwise the alarm type and the
                // class of the activity its PendingIntent would start are recorded.
                restarts.add(alarm == null ? "no restart" : alarm.type + " " + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
                // Nothing is added when the process was killed, so the expected list requires a
                // kill on every crash.
                if (!ShadowProcess.wasKilled(Process.myPid())) restarts.add("not killed");
            }
        } finally {
            System.setSecurityManager(before);
        }
        String restart = AlarmManager.RTC + " " + MainActivity.class.getName();
        // Crashes 1 to 3 each exit with status 1 and schedule an RTC restart of MainActivity;
        // crash 4 exits with none; crash 5 restarts again.
        assertEquals(Arrays.asList("exit 1", restart, "exit 1", restart, "exit 1", restart, "exit 1", "no restart",
                "exit 1", restart), restarts);
    }
}
