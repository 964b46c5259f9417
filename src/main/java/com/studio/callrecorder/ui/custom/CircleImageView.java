/*
 * An image view that replaces ImageView's own drawing with a circle painted through a bitmap
 * shader. onDraw turns the current drawable into a bitmap, scales it so its shorter side fills the
 * circle's diameter, and centres it on the content area. It never calls super.onDraw, so scaleType
 * and the image matrix have no effect. The paint and matrix are reused on every draw, and only the
 * shader changes.
 */
package com.studio.callrecorder.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that draws its drawable centre-cropped into the largest circle that fits inside the
 * padding. Used for contact photos loaded by Glide.
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Content size is the view size minus padding, and the circle is fitted inside it.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = toBitmap(getDrawable(), width, height);
        // Nothing is drawn when there is no drawable or the content area has no width or height,
        // because toBitmap returns null in those cases.
        if (bitmap == null) return;

        // For a 100x60 content area the radius is 30, centred in the content area.
        float radius = Math.min(width, height) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        // The shorter side of the bitmap fills the circle's diameter; the rest is cut off evenly.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // Scaling happens before translating, so the offset uses the scaled size and puts the
        // bitmap's centre on the circle's centre.
        shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
                centerY - bitmap.getHeight() * scale / 2f);

        // CLAMP repeats the edge pixels past the bitmap. After the cover scaling above, the circle
        // lies inside the bitmap anyway.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        // The shared paint gets a fresh shader on each draw, so a changed drawable appears on the
        // next invalidate.
        paint.setShader(shader);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * A bitmap drawable is used as it is; any other drawable is painted into a bitmap of its own
     * size, or of the view's size when it has none. Returns null when there is nothing to draw.
     */
    private static Bitmap toBitmap(Drawable drawable, int viewWidth, int viewHeight) {
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : viewWidth;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : viewHeight;
        // A new bitmap is made on every draw for non-bitmap drawables. A drawable with no
        // intrinsic size is drawn at the view's content size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view's own bounds for the drawable are put back afterwards.
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
