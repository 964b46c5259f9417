package com.studio.callrecorder.ui.base.glide;

import android.graphics.Bitmap;

import com.b.a.c.d.a.j;
import com.b.a.c.h;
import com.b.a.c.i;
import com.b.a.c.m;
import com.b.a.i_2;

/**
 * Typed options: each setter casts the parent's result back to this class, so chained calls keep
 * the typed methods.
 */
public final class GlideRequestOptions extends com.b.a.g.e implements Cloneable {
    /**
     * These casts assume the parent returns this instance or a copy of this class; any other
     * result throws ClassCastException.
     */
    public final GlideRequestOptions withFloat(float f) {
        return (GlideRequestOptions) super.a(f);
    }

    public final GlideRequestOptions withFlag(boolean z) {
        return (GlideRequestOptions) super.a(z);
    }

    public final GlideRequestOptions withMode(i_2 mode) {
        return (GlideRequestOptions) super.a(mode);
    }

    public final GlideRequestOptions withInt(int i) {
        return (GlideRequestOptions) super.a(i);
    }

    public final GlideRequestOptions withSecondInt(int i) {
        return (GlideRequestOptions) super.b(i);
    }

    public final GlideRequestOptions withSecondFlag(boolean z) {
        return (GlideRequestOptions) super.b(z);
    }

    public final GlideRequestOptions withSize(int i, int i2) {
        return (GlideRequestOptions) super.a(i, i2);
    }

    public final GlideRequestOptions withKey(h hVar) {
        return (GlideRequestOptions) super.b(hVar);
    }

    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.a();
    }

    public final <T> GlideRequestOptions withOption(i<T> iVar, T t) {
        return (GlideRequestOptions) super.a(iVar, t);
    }

    public final GlideRequestOptions withClass(Class<?> cls) {
        return (GlideRequestOptions) super.b(cls);
    }

    public final GlideRequestOptions withStrategy(j jVar) {
        return (GlideRequestOptions) super.a(jVar);
    }

    public final GlideRequestOptions dontAnimateOptions() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions dontTransformOptions() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions doNotTransform() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions doNotAnimate() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions withBitmapOption(m<Bitmap> mVar) {
        return (GlideRequestOptions) super.a(mVar);
    }

    /**
     * Copies every setting of eVar into this object. The builder and the manager use it to turn
     * plain options into the typed class.
     */
    public final GlideRequestOptions withOptions(com.b.a.g.e eVar) {
        return (GlideRequestOptions) super.a(eVar);
    }

    public final GlideRequestOptions optionalTransformOptions() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions noTransitionOptions() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions withSetting(com.b.a.c.b.i iVar) {
        return (GlideRequestOptions) super.b(iVar);
    }

    /**
     * The overrides below send each inherited method to its typed wrapper. The wrappers call
     * super, so they never recurse. Callers holding only a com.b.a.g.e still get a
     * GlideRequestOptions back.
     */
    @Override
    public Object clone() {
        // Delegates to cloneOptions, so the cast rule above also applies to copies.
        return cloneOptions();
    }

    @Override
    public com.b.a.g.e d() {
        return dontAnimateOptions();
    }

    @Override
    public com.b.a.g.e e() {
        return dontTransformOptions();
    }

    @Override
    public com.b.a.g.e f() {
        return doNotTransform();
    }

    @Override
    public com.b.a.g.e g() {
        return doNotAnimate();
    }

    @Override
    public com.b.a.g.e a() {
        return cloneOptions();
    }

    @Override
    public com.b.a.g.e a(boolean z) {
        return withFlag(z);
    }

    @Override
    public com.b.a.g.e a(int i) {
        return withInt(i);
    }

    @Override
    public com.b.a.g.e b(int i) {
        return withSecondInt(i);
    }

    @Override
    public com.b.a.g.e b(boolean z) {
        return withSecondFlag(z);
    }

    @Override
    public com.b.a.g.e h() {
        return optionalTransformOptions();
    }

    @Override
    public com.b.a.g.e i() {
        return noTransitionOptions();
    }

    @Override
    public com.b.a.g.e b(com.b.a.c.b.i iVar) {
        return withSetting(iVar);
    }

    @Override
    public com.b.a.g.e a(i_2 mode) {
        return withMode(mode);
    }

    @Override
    public com.b.a.g.e a(int i, int i2) {
        return withSize(i, i2);
    }

    @Override
    public com.b.a.g.e b(h hVar) {
        return withKey(hVar);
    }

    /**
     * Raw parameter types match the parent's erased signature. withOption restores the pairing
     * between the option key and its value type.
     */
    @Override
    public com.b.a.g.e a(i iVar, Object obj) {
        return withOption(iVar, obj);
    }

    @Override
    public com.b.a.g.e b(Class cls) {
        return withClass(cls);
    }

    @Override
    public com.b.a.g.e a(j jVar) {
        return withStrategy(jVar);
    }

    @Override
    public com.b.a.g.e a(m mVar) {
        return withBitmapOption(mVar);
    }

    @Override
    public com.b.a.g.e a(com.b.a.g.e eVar) {
        return withOptions(eVar);
    }

    @Override
    public com.b.a.g.e a(float f) {
        return withFloat(f);
    }
}
