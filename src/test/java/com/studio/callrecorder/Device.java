/*
 * Plays the device's and the user's part in tests: network state, taps and dialog buttons, waiting
 * for conditions, and a loop that takes the place of the system in delivering service starts. The
 * static helpers act on the current screen. The service controllers and the start counter are per
 * instance, so a test keeps one Device for the whole run. Every wait goes through
 * AppLauncher.settle, so the main looper and background threads move on together.
 */
package com.studio.callrecorder;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.studio.callrecorder.service.UDCloudService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's and the user's part in tests: the network, the services the app starts, taps on
 * what the screen shows, answers to dialogs, and waiting for the app. A test keeps one Device for
 * the services it runs.
 */
public class Device {
    /**
     * Keyed by the service's class name, so each service has at most one running instance, as on a
     * device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services and incremented for each start, so start ids only ever increase.
     */
    private int startId;

    /** The active network: a ConnectivityManager TYPE_ (Wi-Fi, mobile), or null for none. */
    public static void network(Integer type) {
        // Passing null clears the active network, so the app sees no connection.
        NetworkInfo info = type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Runs the started services until every one but the long-lived transfer service stopped and none waits to start. */
    public void runServices() throws Exception {
        // A condition that is always true means the run ends as soon as the services alone are
        // finished.
        runServicesUntil(() -> true);
    }

    /**
     * The system's part for started services: each start is delivered to the running instance (created first if
     * needed), and an instance that stopped itself is destroyed. Runs until done, every service but the
     * long-lived transfer service stopped and no start waits.
     */
    public void runServicesUntil(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Finished means the test's condition holds, no start is queued, and the only service left
        // running is the transfer service. An empty map also counts, since allMatch is true on
        // nothing.
        BooleanSupplier finished = () -> done.getAsBoolean() && shadowOf(app).peekNextStartedService() == null
                && services.keySet().stream().allMatch(UDCloudService.class.getName()::equals);
        // The limit is 30 s of wall-clock time. After that the assertion below fails and lists the
        // services that are still running.
        long end = System.currentTimeMillis() + 30000;
        do {
            AppLauncher.settle(100);
            Intent start;
            // Queued starts are drained in order. A start for a service that is already running
            // goes to that same controller instead of creating a second one.
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                String name = start.getComponent().getClassName();
                ServiceController<? extends Service> controller = services.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
                    services.put(name, controller);
                }
                // Flags are 0 and the start id is new for each start, the same as in the system's
                // calls to onStartCommand.
                controller.withIntent(start).startCommand(0, ++startId);
            }
            // The loop works on a copy of the keys because entries are removed while iterating.
            for (String name : new ArrayList<>(services.keySet())) {
                // A service that called stopSelf is destroyed and forgotten, so its next start
                // creates a fresh instance.
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
            }
        } while (!finished.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("services did not finish: " + services.keySet(), finished.getAsBoolean());
    }

    /** Lets the app run until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) AppLauncher.settle(100);
        assertTrue(condition.getAsBoolean());
    }

    /** The dialog on top while it shows, else null. */
    public static MaterialDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing, so one that was dismissed is
        // never returned.
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** The message of the dialog on top, which must show. */
    public static String dialogText() {
        // The wait comes first so a dialog that opens asynchronously has time to appear.
        AppLauncher.settle(200);
        assertNotNull(shownDialog());
        return shownDialog().getContentView().getText().toString();
    }

    /** Presses the button of the dialog on top. */
    public static void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        // Waits after the click so the button's handlers and whatever they start can run.
        AppLauncher.settle(300);
    }

    /** Taps the row that shows the text below the root, as a user does. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in:\n" + AppLauncher.texts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppLauncher.settle(300);
    }

    private static View find(View view, String text) {
        // Toolbars are skipped so a title with the same text is never matched instead of the row.
        if (view.getVisibility() != View.VISIBLE || view instanceof Toolbar) return null;
        // The match must equal the whole text exactly. The search is depth-first in child order,
        // and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
