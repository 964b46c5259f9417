/*
 * Binds the fragment's layout views to its fields and routes clicks on the add button and on the
 * container to the fragment's methods. The constructor finds each required view from the inflated
 * root and keeps the two clicked views. This lets unbind remove their listeners and null the
 * fragment's fields. A binding can be unbound once.
 */
package com.studio.callrecorder.ui.settings.recode_mode;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;

public class BlackWhitelistFragment_ViewBinding implements Unbinder {
  private BlackWhitelistFragment target;

  private View viewFabAddPhoneNumber;

  private View viewRlContainer;

  @UiThread
  public BlackWhitelistFragment_ViewBinding(final BlackWhitelistFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if the id is missing or has another type, and the
    // description string names the field in that error.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.llNoPhoneNumber = Utils.findRequiredViewAsType(source, R.id.ll_no_phone_number, "field 'llNoPhoneNumber'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    viewRlContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_add_phone_number, "method 'addPhoneNumber'");
    viewFabAddPhoneNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPhoneNumber();
      }
    });
  }

  @Override
  public void unbind() {
    BlackWhitelistFragment target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.llNoPhoneNumber = null;

    viewRlContainer.setOnClickListener(null);
    viewRlContainer = null;
    viewFabAddPhoneNumber.setOnClickListener(null);
    viewFabAddPhoneNumber = null;
  }
}
