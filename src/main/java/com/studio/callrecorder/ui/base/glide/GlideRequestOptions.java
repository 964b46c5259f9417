/*
 * Request options whose chainable setters return GlideRequestOptions instead of the parent type.
 * Each typed method calls the parent's method of the same base name and casts the result. Each
 * inherited method is overridden to forward to its typed twin, so code holding a plain
 * RequestOptions reference still gets the typed object. The cast holds as long as the parent
 * returns this object or a copy made through clone, and clone is overridden to produce this class.
 * The builder and the manager rely on this to keep their instanceof checks true across chained
 * calls.
 */
package com.studio.callrecorder.ui.base.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    public final GlideRequestOptions typedSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideRequestOptions typedUseAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    public final GlideRequestOptions typedPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions typedPlaceholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    public final GlideRequestOptions typedError(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    public final GlideRequestOptions typedSkipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    public final GlideRequestOptions typedOverride(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions typedSignature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    public final GlideRequestOptions typedClone() {
        return (GlideRequestOptions) super.clone();
    }

    public final <T> GlideRequestOptions typedSet(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions typedDecode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    public final GlideRequestOptions typedDownsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    /**
     * The optional variants leave resource types without a matching transformation untransformed.
     * typedCenterCrop makes the transformation required, so a load of such a type fails instead.
     */
    public final GlideRequestOptions typedOptionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    public final GlideRequestOptions typedCenterCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions typedOptionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    public final GlideRequestOptions typedOptionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    /**
     * Accepts only bitmap transformations. Generic types are erased, so the raw override below
     * passes any Transformation to it with no runtime check of the type argument.
     */
    public final GlideRequestOptions typedTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Copies every setting of options into this object. The builder and the manager use it to turn
     * plain options into the typed class.
     */
    public final GlideRequestOptions typedApply(RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * These wrappers only cast, and the mutability rules come from the parent. After autoClone,
     * later setters work on a copy, which stays typed because clone is overridden.
     */
    public final GlideRequestOptions typedLock() {
        return (GlideRequestOptions) super.lock();
    }

    public final GlideRequestOptions typedAutoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    public final GlideRequestOptions typedDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * The overrides below send each inherited method to its typed wrapper. The wrappers call
     * super, so they never recurse. Callers holding only a RequestOptions still get a
     * GlideRequestOptions back.
     */
    @Override
    public GlideRequestOptions clone() {
        // Delegates to typedClone, so the cast rule above also applies to copies.
        return typedClone();
    }

    /**
     * These overrides must keep the parent's declared return type RequestOptions even though they
     * return the typed object. Callers who want the narrow type call the typed method directly or
     * cast.
     */
    @Override
    public RequestOptions optionalCenterCrop() {
        return typedOptionalCenterCrop();
    }

    @Override
    public RequestOptions centerCrop() {
        return typedCenterCrop();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return typedOptionalFitCenter();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return typedOptionalCenterInside();
    }

    @Override
    public RequestOptions useAnimationPool(boolean useAnimationPool) {
        return typedUseAnimationPool(useAnimationPool);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return typedPlaceholder(resourceId);
    }

    @Override
    public RequestOptions error(int resourceId) {
        return typedError(resourceId);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return typedSkipMemoryCache(skip);
    }

    @Override
    public RequestOptions lock() {
        return typedLock();
    }

    @Override
    public RequestOptions autoClone() {
        return typedAutoClone();
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return typedDiskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return typedPriority(priority);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return typedOverride(width, height);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return typedSignature(signature);
    }

    /**
     * Raw parameter types match the parent's erased signature. typedSet restores the pairing
     * between the option key and its value type.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return typedSet(option, value);
    }

    /**
     * The raw Class matches the parent's erased signature. Forwarding to typedDecode keeps one
     * code path for both entry points.
     */
    @Override
    public RequestOptions decode(Class resourceClass) {
        return typedDecode(resourceClass);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return typedDownsample(strategy);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        return typedTransform(transformation);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return typedApply(options);
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return typedSizeMultiplier(sizeMultiplier);
    }
}
