package com.studio.callrecorder.ui.base.glide;

import android.content.Context;

import com.b.a.e_2;
import com.b.a.k;
import com.b.a.l;

/**
 * Builder whose option setters always leave this.b holding a GlideRequestOptions, so later typed
 * calls can cast it.
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    GlideRequestBuilder(e_2 glide, l lVar, Class<TranscodeType> cls, Context context) {
        super(glide, lVar, cls, context);
    }

    public GlideRequestBuilder<TranscodeType> withInt(int i) {
        // Plain options are first copied into a fresh GlideRequestOptions, so earlier settings
        // survive before the typed setter applies.
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).withInt(i);
        } else {
            this.b = new GlideRequestOptions().withOptions(this.b).withInt(i);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> withSecondInt(int i) {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).withSecondInt(i);
        } else {
            this.b = new GlideRequestOptions().withOptions(this.b).withSecondInt(i);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> dontTransformBuilder() {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).dontTransformOptions();
        } else {
            this.b = new GlideRequestOptions().withOptions(this.b).dontTransformOptions();
        }
        return this;
    }

    /**
     * The cast throws ClassCastException if the parent hands back a builder of another class.
     */
    public GlideRequestBuilder<TranscodeType> applyOptions(com.b.a.g.e eVar) {
        return (GlideRequestBuilder) super.a(eVar);
    }

    public GlideRequestBuilder<TranscodeType> withSource(Object obj) {
        return (GlideRequestBuilder) super.a(obj);
    }

    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder) super.b();
    }

    /**
     * Routed through cloneBuilder, so clone() and b() return the same typed copy.
     */
    @Override
    public Object clone() {
        return cloneBuilder();
    }

    @Override
    public k a(Object obj) {
        return withSource(obj);
    }

    @Override
    public k a(com.b.a.g.e eVar) {
        return applyOptions(eVar);
    }

    @Override
    public k b() {
        return cloneBuilder();
    }
}
