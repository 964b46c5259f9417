/*
 * Fills a ViewHolder's icon and name fields from its item view and clears both on unbind.
 */
package com.studio.callrecorder.ui.cloud;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;

public class ItemCloudAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemCloudAdapter.ViewHolder target;

  public ItemCloudAdapter$ViewHolder_ViewBinding(ItemCloudAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the item_cloud layout lacks that id or the view there has the wrong
    // type.
    target.ivCloud = Utils.findRequiredViewAsType(source, R.id.iv_cloud, "field 'ivCloud'", AppCompatImageView.class);
    target.tvCloudName = Utils.findRequiredViewAsType(source, R.id.tv_cloud_name, "field 'tvCloudName'", TextView.class);
  }

  @Override
  public void unbind() {
    ItemCloudAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCloud = null;
    target.tvCloudName = null;
  }
}
