/*
 * Connects AboutUsActivity's view fields and its translation-support click handler to views looked
 * up in a source view, and undoes that in unbind. The constructor assigns each field and attaches
 * one click listener. unbind nulls them all and detaches the listener, so the activity keeps no
 * view references afterwards.
 */
package com.studio.callrecorder.ui.about_us;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;

public class AboutUsActivity_ViewBinding implements Unbinder {
    private AboutUsActivity target;
    private View supportTranslateLanguagesView;

    public AboutUsActivity_ViewBinding(final AboutUsActivity target, View source) {
        this.target = target;
        // Each lookup throws an exception naming the quoted field if the id is missing or the view
        // has another type, so a mismatched layout fails at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
        target.tvSupportEmail = Utils.findRequiredViewAsType(source, R.id.tv_support_email, "field 'tvSupportEmail'", TextView.class);
        supportTranslateLanguagesView = Utils.findRequiredView(source, R.id.tv_support_translate_languages, "method 'onSupportTranslateLanguages'");
        // The debouncing listener filters rapid repeat clicks before it calls the activity's
        // handler.
        this.supportTranslateLanguagesView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSupportTranslateLanguages();
            }
        });
    }

    @Override
    public void unbind() {
        AboutUsActivity target = this.target;
        // A null target marks the binding as already cleared, so a second unbind reaches the
        // exception.
        if (target != null) {
            this.target = null;
            target.toolbar = null;
            target.appBarLayout = null;
            target.tvVersionName = null;
            target.tvSupportEmail = null;
            this.supportTranslateLanguagesView.setOnClickListener(null);
            this.supportTranslateLanguagesView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
