/*
 * Opens the about screen from the main activity's drawer and checks what it shows and what its
 * links and menu start. The drawer action only records the next activity intent, so the test
 * builds AboutUsActivity itself from that intent. The screen's text is read with
 * AppLauncher.texts. The translate link and the privacy menu item must each start an ACTION_VIEW
 * intent with a fixed address, and the what's-new item must show the changelog dialog fragment.
 * The main activity is torn down at the end.
 */
package com.studio.callrecorder.ui.about_us;

import static com.studio.callrecorder.AppLauncher.launch;
import static com.studio.callrecorder.AppLauncher.settle;
import static com.studio.callrecorder.AppLauncher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 14: the about screen opened from the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void aboutShowsVersionMailAndLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = launch();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_info, 0);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        // settle gives work posted during setup time to run before the view texts are read.
        settle(200);

        String screen = texts(about.getWindow().getDecorView());
        // The version, the support-email label and the address must appear as consecutive lines,
        // so reordering these views breaks the match.
        assertTrue(screen, screen.contains("v1.0.4\n" + app.getString(R.string.lbl_support_email) + "\nsupport@mail.example\n"));

        // Neither link opens anything under Robolectric; each shows up only as the next started
        // intent, which is then checked for its action and data.
        about.findViewById(R.id.tv_support_translate_languages).performClick();
        Intent translate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, translate.getAction());
        assertEquals("https://translate.example/callrecorder", translate.getDataString());

        shadowOf(about).clickMenuItem(R.id.action_privacy_policy);
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy", policy.getDataString());

        shadowOf(about).clickMenuItem(R.id.action_what_new);
        // The dialog fragment is added through a transaction, so the looper must run before it can
        // be found by its "CHANGE_LOG_DIALOG" tag.
        settle(200);
        DialogFragment changelog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("CHANGE_LOG_DIALOG");
        assertTrue(changelog.getDialog().isShowing());
        assertTrue(texts(changelog.getDialog().getWindow().getDecorView()).contains(app.getString(R.string.changelog_content)));
        // Only the main activity's controller is driven to destroy; the about activity is left as
        // it is.
        main.pause().stop().destroy();
    }
}
