/*
 * Request manager that hands out GlideRequestBuilder instances and stores its default options as
 * GlideRequestOptions. as and load are overridden to return the typed builder. asBitmap and
 * asDrawable only cast the parent's result, so they rely on the parent building its builder
 * through the overridden as.
 */
package com.studio.callrecorder.ui.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode,
                               Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> typedAs(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> typedLoad(Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Plain options are copied into a new typed object, so the options stored here always pass
        // the builder's instanceof checks.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().typedApply(requestOptions));
        }
    }

    @Override
    public RequestBuilder load(Object model) {
        return typedLoad(model);
    }

    /**
     * The raw Class parameter matches the parent's erased signature, and typedAs restores the
     * resource type.
     */
    @Override
    public RequestBuilder as(Class resourceClass) {
        return typedAs(resourceClass);
    }
}
