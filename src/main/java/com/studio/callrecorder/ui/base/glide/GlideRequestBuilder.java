package com.studio.callrecorder.ui.base.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Builder whose option setters always leave this.requestOptions holding a GlideRequestOptions, so later typed
 * calls can cast it.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequestBuilder(Glide glide, RequestManager lVar, Class<TranscodeType> cls, Context context) {
        super(glide, lVar, cls, context);
    }

    public GlideRequestBuilder<TranscodeType> withInt(int i) {
        // Plain options are first copied into a fresh GlideRequestOptions, so earlier settings
        // survive before the typed setter applies.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).withInt(i);
        } else {
            this.requestOptions = new GlideRequestOptions().withOptions(this.requestOptions).withInt(i);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> withSecondInt(int i) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).withSecondInt(i);
        } else {
            this.requestOptions = new GlideRequestOptions().withOptions(this.requestOptions).withSecondInt(i);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> dontTransformBuilder() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).dontTransformOptions();
        } else {
            this.requestOptions = new GlideRequestOptions().withOptions(this.requestOptions).dontTransformOptions();
        }
        return this;
    }

    /**
     * The cast throws ClassCastException if the parent hands back a builder of another class.
     */
    public GlideRequestBuilder<TranscodeType> applyOptions(RequestOptions eVar) {
        return (GlideRequestBuilder) super.apply(eVar);
    }

    public GlideRequestBuilder<TranscodeType> withSource(Object obj) {
        return (GlideRequestBuilder) super.load(obj);
    }

    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder) super.clone();
    }

    /**
     * Routed through cloneBuilder, so clone() returns the typed copy.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return cloneBuilder();
    }

    @Override
    public RequestBuilder load(Object obj) {
        return withSource(obj);
    }

    @Override
    public RequestBuilder apply(RequestOptions eVar) {
        return applyOptions(eVar);
    }

}
