/*
 * Binds the fragment's empty-page ad frame from its layout and clears it again in unbind, which
 * may run only once.
 */
package com.studio.callrecorder.ui.record_list;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;

public class BaseRecordListFragment_ViewBinding implements Unbinder {
    private BaseRecordListFragment target;

    public BaseRecordListFragment_ViewBinding(BaseRecordListFragment target, View source) {
        this.target = target;

        target.frAdsEmptyPage = Utils.findRequiredViewAsType(source, R.id.fr_ads_empty_page, "field 'frAdsEmptyPage'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        BaseRecordListFragment target = this.target;
        // unbind sets target to null below, so this throws on a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frAdsEmptyPage = null;
    }
}
