/*
 * Builds image requests and keeps every option object it holds in the typed GlideRequestOptions
 * class. Each option setter either edits typed options it already holds or first copies plain
 * options into a new typed object. load, apply and clone go through typed wrappers that call the
 * parent and cast the result back to this class, so chained calls keep the narrow type.
 */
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
    /**
     * Package-private, so code outside this package gets instances from
     * GlideRequestManager.typedAs.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // If the options are not typed yet, typedApply copies them into a fresh typed object and
        // the placeholder is set on that copy. The old object stays unmodified. The same pattern
        // repeats in error and centerCrop.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).typedPlaceholder(resourceId);
        } else {
            this.requestOptions = new GlideRequestOptions().typedApply(this.requestOptions).typedPlaceholder(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).typedError(resourceId);
        } else {
            this.requestOptions = new GlideRequestOptions().typedApply(this.requestOptions).typedError(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).typedCenterCrop();
        } else {
            this.requestOptions = new GlideRequestOptions().typedApply(this.requestOptions).typedCenterCrop();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> typedApply(RequestOptions options) {
        return (GlideRequestBuilder) super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> typedLoad(Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> typedClone() {
        return (GlideRequestBuilder) super.clone();
    }

    /**
     * Routed through typedClone, so clone() returns the typed copy.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return typedClone();
    }

    /**
     * Goes to the typed wrapper, which calls super, so this override never loops back into itself.
     */
    @Override
    public RequestBuilder load(Object model) {
        return typedLoad(model);
    }

    @Override
    public RequestBuilder apply(RequestOptions options) {
        return typedApply(options);
    }

}
