package com.studio.callrecorder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.j;

/**
 * Base fragment that passes loading and message calls to the hosting BaseActivity.
 */
public abstract class BaseFragment extends j implements BaseView {

    private BaseActivity activity;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(false);
    }

    @Override
    public void a(Context context) {
        super.a(context);

        // Only a BaseActivity host is kept; otherwise activity stays null and the calls below do
        // nothing.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onFragmentAttached();
        }
    }

    public void showLoading() {
        if (activity != null) {
            activity.showLoading();
        }
    }

    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    @Override
    public void E() {
        // Dialogs owned by the host are closed before the superclass call.
        if (activity != null) {
            activity.hideMessage();
        }

        if (activity != null) {
            activity.hideLoading();
        }

        super.E();

    }
}
