/*
 * An ImageView that turns input on a waveform marker into MarkerListener calls and leaves all
 * position logic to the listener. A touch also requests focus, which can trigger markerFocus. Each
 * draw notifies the listener after the image is painted. setListener must run before the first
 * touch or key event, because those handlers call the listener unconditionally.
 */
package com.studio.callrecorder.module_edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A start or end marker over the waveform. Touches (raw x), focus, DPAD left/right (one pixel a
 * press), enter, key-ups and draws go to the listener.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float x);

        void markerTouchMove(MarkerView marker, float x);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int step);

        void markerRight(MarkerView marker, int step);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus on touch lets a touched marker receive the DPAD keys afterwards.
                requestFocus();
                // getRawX is in screen coordinates, so the value does not shift as the marker view
                // itself moves during a drag.
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.markerTouchEnd(this);
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported; losing it is not.
        if (gainFocus && listener != null) {
            listener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so whatever markerDraw triggers comes after the marker is on
        // the canvas.
        super.onDraw(canvas);
        if (listener != null) {
            listener.markerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Consumed, so the key is not passed on to the default handling.
                listener.markerLeft(this, 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.markerRight(this, 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                listener.markerEnter(this);
                return true;
        }
        // Other keys fall through to ImageView's default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is reported, whichever key it was, before the default handling.
        listener.markerKeyUp();
        return super.onKeyUp(keyCode, event);
    }
}
