/*
 * Binds RecordListFragment's five view fields from the inflated layout and clears them again. The
 * constructor first lets the base binding fill its own fields, then looks up each id with
 * findRequiredViewAsType, which throws, naming the quoted field, if the view is missing or has
 * another type. unbind nulls the target first so a second call throws, clears the five fields, and
 * then lets the base class clear its fields.
 */
package com.studio.callrecorder.ui.record_list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;

public class RecordListFragment_ViewBinding extends BaseRecordListFragment_ViewBinding {
  private RecordListFragment target;

  public RecordListFragment_ViewBinding(RecordListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.llEmptyPage = Utils.findRequiredViewAsType(source, R.id.ll_empty_page, "field 'llEmptyPage'", LinearLayout.class);
    target.rvRecordList = Utils.findRequiredViewAsType(source, R.id.rv_record_list, "field 'rvRecordList'", RecyclerView.class);
    target.tvNoRecords = Utils.findRequiredViewAsType(source, R.id.tv_no_record, "field 'tvNoRecords'", TextView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RecordListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.llEmptyPage = null;
    target.rvRecordList = null;
    target.tvNoRecords = null;
    target.rlContainer = null;

    super.unbind();
  }
}
