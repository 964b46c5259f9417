/*
 * Connects MainActivity's view fields to the views found by id in the given root, and sends clicks
 * on the splash frame and the loading overlay to the activity's swallowClick. The constructor sets
 * every field and listener at once. unbind reverses this by clearing the fields and removing both
 * listeners, and it can run only once per binding.
 */
package com.studio.callrecorder.ui.main;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields this binding fills; it becomes null once unbind runs, and that
     * null is how a second unbind is detected.
     */
    private MainActivity target;

    /**
     * Kept only so that unbind can detach the click listener from the splash frame.
     */
    private View frSplashView;

    private View progressLoadingView;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view is not of the
        // requested class, so a layout change fails as soon as the binding is built.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        target.frBannerBottom = Utils.findRequiredViewAsType(source, R.id.fr_banner_bottom, "field 'frBannerBottom'", FrameLayout.class);
        // The view is looked up once as a plain View and then cast, so the field and the click
        // listener refer to the same view object.
        view = Utils.findRequiredView(source, R.id.fr_splash, "field 'frSplash' and method 'swallowClick'");
        target.frSplash = Utils.castView(view, R.id.fr_splash, "field 'frSplash'", FrameLayout.class);
        frSplashView = view;
        // Clicks on the splash frame go to swallowClick. The debouncing listener ignores a repeat
        // click that arrives before the previous one has settled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.swallowClick();
            }
        });
        // The loading overlay shares the same swallowClick handler as the splash frame.
        view = Utils.findRequiredView(source, R.id.progress_loading, "field 'progressLoading' and method 'swallowClick'");
        target.progressLoading = Utils.castView(view, R.id.progress_loading, "field 'progressLoading'", FrameLayout.class);
        progressLoadingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.swallowClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.drawerLayout = null;
        target.navigationView = null;
        target.frBannerBottom = null;
        target.frSplash = null;
        target.progressLoading = null;

        // Removing the listeners drops the anonymous classes that hold the activity, so the views
        // no longer keep it reachable.
        frSplashView.setOnClickListener(null);
        frSplashView = null;
        progressLoadingView.setOnClickListener(null);
        progressLoadingView = null;
    }
}
