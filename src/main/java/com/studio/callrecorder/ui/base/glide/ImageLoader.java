package com.studio.callrecorder.ui.base.glide;

import android.content.Context;

import com.b.a.e_2;

public final class ImageLoader {
    public static GlideRequestManager with(Context context) {
        // The cast throws ClassCastException if the returned manager is not a GlideRequestManager.
        return (GlideRequestManager) e_2.b(context);
    }
}
