/*
 * A dialog fragment that shows the changelog text and marks the installed version as seen.
 * Elsewhere that mark can be compared with the running versionCode to decide whether to open the
 * dialog again. Building the dialog is the only place in this class that writes the mark, and
 * saveCurrentVersion can also be called on its own to mark the notes as seen without showing them.
 */
package com.studio.callrecorder.ui.about_us;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.data.settings.AppSettings;

/**
 * Shows the what's-new notes. Showing it stores the running versionCode, so after an update the
 * notes appear once.
 */
public class ChangeLogDialog extends DialogFragment {

    public static ChangeLogDialog newInstance() {
        return new ChangeLogDialog();
    }

    /**
     * Stores the installed versionCode as the last changelog version that was seen.
     */
    public static void saveCurrentVersion(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            AppSettings.setLastChangelogVersion(context, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stored version is left as it was, so the notes
            // count as unseen and can show again.
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The version is saved when the dialog is built, not when OK is pressed, so the notes
        // count as seen however the dialog is dismissed.
        saveCurrentVersion(getContext());
        return new MaterialDialog.Builder(getContext())
                .title(R.string.action_what_new)
                .content(R.string.changelog_content)
                .positiveText(R.string.action_ok)
                .build();
    }
}
