/*
 * Supplies Glide's RequestManagerRetriever with a factory, so every request manager it creates for
 * an activity, fragment or application lifecycle is a GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.studio.callrecorder.ui.base.glide.GlideRequestManager;

/**
 * Generated-API factory: builds GlideRequestManager, which ImageLoader.with casts to.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // All four arguments pass through unchanged.
        return new GlideRequestManager(glide, lifecycle, treeNode, context);
    }
}
