/*
 * Static helpers that start other apps through intents: store pages for rating and for more apps,
 * a mail chooser for feedback, a share chooser carrying the store page, and a browser page for
 * translations. Only the store pages catch ActivityNotFoundException; the other helpers do not
 * catch it.
 */
package com.studio.callrecorder.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.BuildFlags;

/**
 * Outgoing links of the drawer and the about screen. Store pages open in the store app through
 * market:// and fall back to the same page over https when no store app is installed.
 */
public class AppLinks {

    public static void rateApp(Context context) {
        // The path is relative to both store prefixes in openStorePage; e.g. package a.b gives
        // details?id=a.b after either prefix.
        openStorePage(context, "details?id=" + context.getPackageName());
    }

    public static void showMoreApps(Context context) {
        openStorePage(context, "dev?id=0000000000000000000");
    }

    /**
     * Mails the support address that the about screen shows.
     */
    public static void sendFeedback(Context context) {
        // BuildFlags.debugLogging chooses which of two fixed recipients the mail goes to.
        String address = BuildFlags.debugLogging ? "qa-contact@mail.example" : "support@mail.example";
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail; the subject
        // is the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text is this package's https store page, so recipients can open it without
        // the store app.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
    }

    public static void openTranslationSupport(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.example/callrecorder")));
    }

    private static void openStorePage(Context context, String path) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + path)));
        }
    }
}
