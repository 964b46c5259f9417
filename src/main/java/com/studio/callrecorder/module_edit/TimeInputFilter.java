package com.studio.callrecorder.module_edit;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit of a time field (seconds, e.g. "12.34") whose result is not a time between min
 * and max. The bounds are milliseconds, as MediaPlayer gives them. An emptied field is let
 * through.
 */
public class TimeInputFilter implements InputFilter {
    private final double min;
    private final double max;

    public TimeInputFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            double millis = Double.parseDouble(result) * 1000;
            if (millis >= min && millis <= max) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
