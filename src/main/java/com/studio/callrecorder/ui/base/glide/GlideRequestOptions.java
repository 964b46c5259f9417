package com.studio.callrecorder.ui.base.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed options: each setter casts the parent's result back to this class, so chained calls keep
 * the typed methods.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * These casts assume the parent returns this instance or a copy of this class; any other
     * result throws ClassCastException.
     */
    public final GlideRequestOptions withFloat(float f) {
        return (GlideRequestOptions) super.sizeMultiplier(f);
    }

    public final GlideRequestOptions withFlag(boolean z) {
        return (GlideRequestOptions) super.useAnimationPool(z);
    }

    public final GlideRequestOptions withMode(Priority mode) {
        return (GlideRequestOptions) super.priority(mode);
    }

    public final GlideRequestOptions withInt(int i) {
        return (GlideRequestOptions) super.placeholder(i);
    }

    public final GlideRequestOptions withSecondInt(int i) {
        return (GlideRequestOptions) super.error(i);
    }

    public final GlideRequestOptions withSecondFlag(boolean z) {
        return (GlideRequestOptions) super.skipMemoryCache(z);
    }

    public final GlideRequestOptions withSize(int i, int i2) {
        return (GlideRequestOptions) super.override(i, i2);
    }

    public final GlideRequestOptions withKey(Key hVar) {
        return (GlideRequestOptions) super.signature(hVar);
    }

    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.clone();
    }

    public final <T> GlideRequestOptions withOption(Option<T> iVar, T t) {
        return (GlideRequestOptions) super.set(iVar, t);
    }

    public final GlideRequestOptions withClass(Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    public final GlideRequestOptions withStrategy(DownsampleStrategy jVar) {
        return (GlideRequestOptions) super.downsample(jVar);
    }

    public final GlideRequestOptions dontAnimateOptions() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    public final GlideRequestOptions dontTransformOptions() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions doNotTransform() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    public final GlideRequestOptions doNotAnimate() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    public final GlideRequestOptions withBitmapOption(Transformation<Bitmap> mVar) {
        return (GlideRequestOptions) super.transform(mVar);
    }

    /**
     * Copies every setting of eVar into this object. The builder and the manager use it to turn
     * plain options into the typed class.
     */
    public final GlideRequestOptions withOptions(RequestOptions eVar) {
        return (GlideRequestOptions) super.apply(eVar);
    }

    public final GlideRequestOptions optionalTransformOptions() {
        return (GlideRequestOptions) super.lock();
    }

    public final GlideRequestOptions noTransitionOptions() {
        return (GlideRequestOptions) super.autoClone();
    }

    public final GlideRequestOptions withSetting(DiskCacheStrategy iVar) {
        return (GlideRequestOptions) super.diskCacheStrategy(iVar);
    }

    /**
     * The overrides below send each inherited method to its typed wrapper. The wrappers call
     * super, so they never recurse. Callers holding only a RequestOptions still get a
     * GlideRequestOptions back.
     */
    @Override
    public GlideRequestOptions clone() {
        // Delegates to cloneOptions, so the cast rule above also applies to copies.
        return cloneOptions();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return dontAnimateOptions();
    }

    @Override
    public RequestOptions centerCrop() {
        return dontTransformOptions();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return doNotTransform();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return doNotAnimate();
    }

    @Override
    public RequestOptions useAnimationPool(boolean z) {
        return withFlag(z);
    }

    @Override
    public RequestOptions placeholder(int i) {
        return withInt(i);
    }

    @Override
    public RequestOptions error(int i) {
        return withSecondInt(i);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean z) {
        return withSecondFlag(z);
    }

    @Override
    public RequestOptions lock() {
        return optionalTransformOptions();
    }

    @Override
    public RequestOptions autoClone() {
        return noTransitionOptions();
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy iVar) {
        return withSetting(iVar);
    }

    @Override
    public RequestOptions priority(Priority mode) {
        return withMode(mode);
    }

    @Override
    public RequestOptions override(int i, int i2) {
        return withSize(i, i2);
    }

    @Override
    public RequestOptions signature(Key hVar) {
        return withKey(hVar);
    }

    /**
     * Raw parameter types match the parent's erased signature. withOption restores the pairing
     * between the option key and its value type.
     */
    @Override
    public RequestOptions set(Option iVar, Object obj) {
        return withOption(iVar, obj);
    }

    @Override
    public RequestOptions decode(Class cls) {
        return withClass(cls);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy jVar) {
        return withStrategy(jVar);
    }

    @Override
    public RequestOptions transform(Transformation mVar) {
        return withBitmapOption(mVar);
    }

    @Override
    public RequestOptions apply(RequestOptions eVar) {
        return withOptions(eVar);
    }

    @Override
    public RequestOptions sizeMultiplier(float f) {
        return withFloat(f);
    }
}
