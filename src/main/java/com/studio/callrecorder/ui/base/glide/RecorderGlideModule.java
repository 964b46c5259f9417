package com.studio.callrecorder.ui.base.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * applyOptions has an empty body, so the builder keeps all its defaults.
 */
public final class RecorderGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
