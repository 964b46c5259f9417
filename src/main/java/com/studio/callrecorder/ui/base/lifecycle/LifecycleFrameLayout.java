/*
 * Frame layout base whose lifecycle callbacks do nothing by default, except onDestroy, which asks
 * the owning activity to hide its message and loading display. onCreate comes from
 * LifecycleFrameView and is not implemented here, so each concrete subclass must supply it.
 */
package com.studio.callrecorder.ui.base.lifecycle;

import android.content.Context;
import android.widget.FrameLayout;

import com.studio.callrecorder.ui.base.BaseActivity;

public abstract class LifecycleFrameLayout extends FrameLayout implements LifecycleFrameView {
    private BaseActivity baseActivity;

    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }


    public void onStart() {

    }


    public void onResume() {

    }


    public void onPause() {

    }


    public void onStop() {

    }


    public void onDestroy() {
        // When no activity is set, onDestroy skips both calls and does nothing.
        if (this.baseActivity != null) {
            this.baseActivity.hideMessage();
        }
        if (this.baseActivity != null) {
            this.baseActivity.hideLoading();
        }
    }

    protected LifecycleFrameLayout(Context context) {
        super(context);
    }
}
