/*
 * Forwards Glide's setup callbacks to one RecorderGlideModule, so that module's options and
 * registered components apply to the whole Glide instance. Manifest parsing follows whatever that
 * module answers, and request managers come from the generated factory.
 */
package com.bumptech.glide;

import android.content.Context;

import com.studio.callrecorder.ui.base.glide.RecorderGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for RecorderGlideModule: Glide 4.8 looks this class
 * up by name, and its factory makes every request manager a GlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created together with this object; every forwarded call goes to this same instance.
     */
    private final RecorderGlideModule appGlideModule = new RecorderGlideModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no module is left out of Glide's setup.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call; it holds no state, so repeated calls behave the same.
        return new GeneratedRequestManagerFactory();
    }
}
