package com.studio.callrecorder.ui.base.glide;

import android.content.Context;

import com.b.a.f_2;

/**
 * a has an empty body, so the builder keeps all its defaults.
 */
public final class RecorderGlideModule extends com.b.a.e.a_2 {
    @Override
    public void a(Context context, f_2 builder) {
    }
}
