package com.studio.callrecorder.module_edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.studio.callrecorder.module_edit.audio.file.AudioCutter;

/**
 * Draws the frame gains of a recording as vertical lines around the middle, the selection between
 * start and end brighter, and the play cursor. Positions are pixels at the current zoom, where a
 * frame is 1, 2, 4 or 8 pixels wide; offset is the pixel at the left edge.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float velocity);

        void waveformDraw();
    }

    private static final int[] PIXELS_PER_FRAME = {1, 2, 4, 8};

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private WaveformListener listener;
    private AudioCutter soundFile;
    /**
     * Line height of each frame, 0..1 of half the view height.
     */
    private float[] heights;
    private int zoomLevel;
    private int start;
    private int end;
    private int offset;
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xFF4FC3F7);
        unselectedPaint.setColor(0xFF607D8B);
        borderPaint.setColor(0xFF0277BD);
        playbackPaint.setColor(0xFFFF5252);
        setDensity(1f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.waveformFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Heights follow the square root of the gain over the loudest frame.
     */
    public void setSoundFile(AudioCutter soundFile) {
        this.soundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        int max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            heights[i] = (float) Math.sqrt((double) gains[i] / max);
        }
    }

    public void setDensity(float density) {
        borderPaint.setStrokeWidth(1.5f * density);
        playbackPaint.setStrokeWidth(1.5f * density);
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        invalidate();
    }

    public boolean canZoomIn() {
        return zoomLevel < PIXELS_PER_FRAME.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            rescale(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            rescale(zoomLevel - 1);
        }
    }

    /**
     * Moves start, end and offset to the new zoom, keeping the middle of the view in place.
     */
    private void rescale(int newLevel) {
        int from = PIXELS_PER_FRAME[zoomLevel];
        int to = PIXELS_PER_FRAME[newLevel];
        int middle = offset + getMeasuredWidth() / 2;
        start = start * to / from;
        end = end * to / from;
        offset = Math.max(0, middle * to / from - getMeasuredWidth() / 2);
        zoomLevel = newLevel;
        invalidate();
    }

    public int maxPos() {
        return soundFile.getNumFrames() * PIXELS_PER_FRAME[zoomLevel];
    }

    private double framesPerSecond() {
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * framesPerSecond() * PIXELS_PER_FRAME[zoomLevel] + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / (framesPerSecond() * PIXELS_PER_FRAME[zoomLevel]);
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * framesPerSecond() * PIXELS_PER_FRAME[zoomLevel] / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000.0 / (framesPerSecond() * PIXELS_PER_FRAME[zoomLevel]) + 0.5);
    }

    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * A pixel position for the play cursor, or -1 for none.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int width = getMeasuredWidth();
        int middle = getMeasuredHeight() / 2;
        int pixelsPerFrame = PIXELS_PER_FRAME[zoomLevel];
        for (int x = 0; x < width; x++) {
            int frame = (offset + x) / pixelsPerFrame;
            if (frame >= heights.length) {
                break;
            }
            float h = heights[frame] * middle;
            Paint paint = offset + x >= start && offset + x < end ? selectedPaint : unselectedPaint;
            canvas.drawLine(x + 0.5f, middle - h, x + 0.5f, middle + h + 1, paint);
        }
        canvas.drawLine(start - offset, 0, start - offset, getMeasuredHeight(), borderPaint);
        canvas.drawLine(end - offset, 0, end - offset, getMeasuredHeight(), borderPaint);
        if (playbackPos >= 0) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, getMeasuredHeight(), playbackPaint);
        }
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
