package com.studio.callrecorder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.studio.callrecorder.helper.RecordingLoader;
import com.studio.callrecorder.module_edit.audio.file.AudioCutter;
import com.studio.callrecorder.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README): the application from the manifest, then the launcher activity, as a
 * user runs it. Recordings from -Drecordings=DIR (default src/test/resources/recordings) are put in the
 * record folder first. The launcher plays the device's part: phone book, media durations, the user's
 * "allow" on the permission prompt. It prints the texts on the screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneBook.install(Collections.singletonMap("5550101", "Anna Smith"));
        putRecordings(new File(System.getProperty("recordings", "src/test/resources/recordings")),
                RecordingLoader.getRecordingDirectory(app));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        settle(1500);
        allowPermissions(activity);
        settle(3000);
        System.out.println("=== screen ===\n" + texts(activity.getWindow().getDecorView()));
        save(activity.getWindow().getDecorView(), new File("target/screen.png"));
    }

    /** Presses the rationale dialog's button, then answers the system prompt as a user who allows. */
    public static void allowPermissions(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            System.out.println("=== dialog ===\n" + texts(dialog.getWindow().getDecorView()));
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
            settle(200);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Copies the recordings, dated by the time in their names, with their durations known to the media framework. */
    public static void putRecordings(File from, File folder) throws Exception {
        File[] files = from.listFiles();
        if (files == null) return;
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        for (File source : files) {
            File target = new File(folder, source.getName());
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            for (String part : source.getName().replaceAll("\\.[^.]*$", "").split("_")) {
                if (part.matches("\\d{8}T\\d{6}")) target.setLastModified(stamp.parse(part).getTime());
            }
            AudioCutter cutter = AudioCutter.create(target.getPath(), fraction -> true);
            if (cutter != null) {
                long ms = 1000L * cutter.getNumFrames() * cutter.getSamplesPerFrame() / cutter.getSampleRate();
                ShadowMediaMetadataRetriever.addMetadata(target.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            }
        }
    }

    /** Lets the main looper and the app's background threads run for a while. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    public static void save(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }
}
