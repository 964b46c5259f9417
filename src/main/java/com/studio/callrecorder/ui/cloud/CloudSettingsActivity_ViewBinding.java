/*
 * Fills CloudSettingsActivity's toolbar field from the inflated view and clears it again on
 * unbind.
 */
package com.studio.callrecorder.ui.cloud;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;

public class CloudSettingsActivity_ViewBinding implements Unbinder {
  private CloudSettingsActivity target;

  public CloudSettingsActivity_ViewBinding(CloudSettingsActivity target, View source) {
    this.target = target;

    // Fails with an exception if the layout has no toolbar view or that view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    CloudSettingsActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
