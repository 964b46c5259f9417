/*
 * Fills a list row holder's four view fields from its inflated item view and clears them again on
 * unbind. Each lookup requires the id to exist with the stated type. A layout missing one
 * therefore fails when the holder is created, not when a row is bound. A second unbind call
 * throws.
 */
package com.studio.callrecorder.ui.settings.recode_mode;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.ui.custom.CircleImageView;

public class ItemBlackWhitelist$ViewHolder_ViewBinding implements Unbinder {
  private ItemBlackWhitelist.ViewHolder target;

  @UiThread
  public ItemBlackWhitelist$ViewHolder_ViewBinding(ItemBlackWhitelist.ViewHolder target,
      View source) {
    this.target = target;

    target.ivContactViewer = Utils.findRequiredViewAsType(source, R.id.iv_contact_viewer, "field 'ivContactViewer'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
    target.ivDeleteItem = Utils.findRequiredViewAsType(source, R.id.iv_delete_item, "field 'ivDeleteItem'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ItemBlackWhitelist.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivContactViewer = null;
    target.tvName = null;
    target.tvPhoneNumber = null;
    target.ivDeleteItem = null;
  }
}
