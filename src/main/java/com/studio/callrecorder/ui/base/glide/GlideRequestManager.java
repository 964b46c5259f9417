package com.studio.callrecorder.ui.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.b.a.d.h;
import com.b.a.d.m;
import com.b.a.e_2;
import com.b.a.k;
import com.b.a.l;

public class GlideRequestManager extends l {
    public GlideRequestManager(e_2 glide, h lifecycle, m requestManagerTreeNode,
                               Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * The builder is built here directly, so the returned type is always GlideRequestBuilder.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> cls) {
        return new GlideRequestBuilder<>(this.a, this, cls, this.b);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast throws ClassCastException if the parent returns a builder of another class.
        return (GlideRequestBuilder) super.f();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder) super.g();
    }

    public GlideRequestBuilder<Drawable> requestFor(Object obj) {
        return (GlideRequestBuilder) super.a(obj);
    }

    @Override
    protected void a(com.b.a.g.e requestOptions) {
        // Only GlideRequestOptions are stored. Other options are copied into one, so builders from
        // this manager can rely on the typed class.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().withOptions(requestOptions));
        }
    }

    @Override
    public k f() {
        return asBitmap();
    }

    @Override
    public k g() {
        return asDrawable();
    }

    @Override
    public k a(Object obj) {
        return requestFor(obj);
    }

    @Override
    public k a(Class cls) {
        return asType(cls);
    }
}
