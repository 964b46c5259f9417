/*
 * Shows the editor guide in a centered dialog sized to its content. When repeat showings are
 * allowed, each showing is counted and the checkbox stores whether the guide should appear again;
 * otherwise the checkbox is hidden.
 */
package com.studio.callrecorder.ui.edit;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.module_edit.GuidePrefs;

public class GuideDialog {
  MaterialDialog dialog;

  public void show(Context context, boolean allowShowAgain) {
    if (context == null) return;
    // The count is raised only for showings that allow repeats.
    if (allowShowAgain) GuidePrefs.increaseGuideShownCount(context);
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_guide_editor, null);
    CheckBox checkBox = contentView.findViewById(R.id.check_show);
    // Writes the preference each time the box is toggled, not when the dialog closes.
    checkBox.setOnCheckedChangeListener(
        (buttonView, state) -> GuidePrefs.setShowGuide(context, state)
    );
    if (!allowShowAgain) {
      checkBox.setVisibility(View.GONE);
    }
    dialog = new MaterialDialog.Builder(context)
        .title(R.string.lbl_guide)
        .customView(contentView, true)
        .positiveText(R.string.action_got_it)
        .build();

    // Copies the window's current attributes so that only size and gravity change; this happens
    // before show() so the dialog opens at that size.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(dialog.getWindow().getAttributes());
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.CENTER;
    dialog.getWindow().setAttributes(lp);
    dialog.show();
  }
}
