/*
 * Starts the whole app under Robolectric the way a user would, and doubles as a set of helpers
 * that other tests build on. launch sets up the device first: the phone book provider and the
 * recordings on disk with their durations. Then it runs the launcher activity through its
 * lifecycle. After that it alternates settle, which advances the main looper while background
 * threads get real time, with answering the permission prompt. texts and save report what the
 * screen shows, as plain text and as a PNG.
 */
package com.studio.callrecorder;

import android.app.Activity;
import android.app.Application;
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
import com.storevn.callrecorderx.R;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
        // get() is the created and resumed activity once launch has settled it after the
        // permission answer.
        MainActivity activity = launch().get();
        System.out.println("=== screen ===\n" + texts(activity.getWindow().getDecorView()));
        // The image is taken from the decor view, so it includes the window's whole content, not
        // just the activity layout.
        save(activity.getWindow().getDecorView(), new File("target/screen.png"));
    }

    /** The launcher activity, built from the manifest's launcher intent as the home screen sends it. */
    public static ActivityController<MainActivity> launcherActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager's launcher entry, so the activity that opens
        // is the one the manifest marks as launcher.
        return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The start as a user runs it: phone book and recordings in place, the launcher activity, the prompt allowed. */
    public static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The contact is installed before the activity starts, so any lookup the app makes at
        // startup already finds this number.
        PhoneBook.install(Collections.singletonMap("5550101", "Anna Smith"));
        // Recordings are copied before setup, so the app's first scan of its record folder already
        // sees them.
        putRecordings(new File(System.getProperty("recordings", "src/test/resources/recordings")),
                RecordingLoader.getRecordingDirectory(app));
        // setup runs create, start, postCreate, resume and visible in order. The permission prompt
        // is requested during this.
        ActivityController<MainActivity> controller = launcherActivity().setup();
        settle(1500);
        allowPermissions(controller.get());
        settle(3000);
        return controller;
    }

    public static void allowPermissions(Activity activity) {
        answerPermissions(activity, true);
    }

    /** Presses the rationale dialog's "Grant", then answers the system prompt as a user does, delivered as the system does. */
    public static void answerPermissions(Activity activity, boolean grant) {
        MaterialDialog dialog = Device.shownDialog();
        // Grant is pressed only when the shown dialog's positive button has exactly the Grant
        // text, so other dialogs on screen are left alone.
        if (dialog != null && activity.getString(R.string.action_grant).contentEquals(dialog.getActionButton(DialogAction.POSITIVE).getText())) {
            System.out.println("=== dialog ===\n" + texts(dialog.getWindow().getDecorView()));
            Device.press(DialogAction.POSITIVE);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without a pending permission request there is nothing to answer.
        if (request == null) return;
        // The permissions are granted on the application shadow before the result is delivered, so
        // a checkSelfPermission call inside the result callback already sees them as granted.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The extra keys match the ones that Activity's result dispatch reads the permission names
        // and results from.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Calling the activity's own hidden dispatch sends the answer through the activity and its
        // fragments, the same path a system reply takes.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    /** Copies the recordings, dated by the time in their names, with their durations known to the media framework. */
    public static void putRecordings(File from, File folder) throws Exception {
        // listFiles returns null when the source folder is missing or not a directory, and then no
        // recordings are added.
        File[] files = from.listFiles();
        if (files == null) return;
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        for (File source : files) {
            File target = new File(folder, source.getName());
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The extension is removed and the name is split on underscores. A part with eight
            // digits, a T and six digits becomes the file's modified time, read in the default
            // time zone. Names without such a part keep the copy time.
            for (String part : source.getName().replaceAll("\\.[^.]*$", "").split("_")) {
                if (part.matches("\\d{8}T\\d{6}")) target.setLastModified(stamp.parse(part).getTime());
            }
            // The progress listener always returns true, so parsing runs to the end. A null cutter
            // means the file could not be read, and then no duration is registered.
            AudioCutter cutter = AudioCutter.create(target.getPath(), fraction -> true);
            if (cutter != null) {
                // Duration in ms is frames times samples per frame times 1000, divided by the
                // sample rate. For example, 50 frames of 160 samples at 8000 Hz give 1000 ms. The
                // 1000L comes first so the product is computed in long.
                long ms = 1000L * cutter.getNumFrames() * cutter.getSamplesPerFrame() / cutter.getSampleRate();
                // The shadow retriever answers duration queries for this path with the value
                // computed above.
                ShadowMediaMetadataRetriever.addMetadata(target.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            }
        }
    }

    /** Lets the main looper and the app's background threads run for a while. */
    public static void settle(long ms) {
        // The wait uses wall-clock time. Each step advances the main looper by 100 ms of its
        // clock, then sleeps 20 ms so background threads really run.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, without restoring the interrupt flag.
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
        // Views that are not VISIBLE are skipped along with their whole subtree, so hidden text
        // never appears in the output.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    public static void save(View view, File png) throws Exception {
        // Both sides are at least 1, because creating a bitmap with a zero width or height throws.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The parent folder is created so the PNG can be written on a fresh checkout.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }
}
