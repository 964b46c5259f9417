// Stand-in for blankj utilcode's CrashUtils (the served 1.30.7 needs AndroidX at run time); only the members the app calls.
package com.blankj.utilcode.util;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashUtils {

    public interface OnCrashListener {
        void onCrash(String crashInfo, Throwable e);
    }

    /**
     * Installs an uncaught-exception handler that hands a crash report to the listener and then
     * to the handler that was installed before.
     */
    public static void init(final OnCrashListener onCrashListener) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Only passes the report on; the library's CrashUtils also writes it to a crash file in
        // the app's storage.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (onCrashListener != null) onCrashListener.onCrash(buildCrashInfo(thread, e), e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }

    private static String buildCrashInfo(Thread thread, Throwable e) {
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        return "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n"
                + "Thread: " + thread.getName() + "\n"
                + stackTrace;
    }
}
