/*
 * Forwards loading calls to the host activity when it is a BaseActivity, and on destroy hides that
 * host's message and loading dialogs. The host is held from onAttach until onDetach, and calls
 * made outside that span do nothing.
 */
package com.studio.callrecorder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements BaseView {

    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosts of other types are not kept, so the dialog calls below then do nothing.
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
    public void onDestroy() {
        if (activity != null) {
            activity.hideMessage();
        }

        if (activity != null) {
            activity.hideLoading();
        }

        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A detached fragment no longer passes calls to its former host.
        activity = null;
    }
}
