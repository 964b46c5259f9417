package com.studio.callrecorder.module_edit;

/**
 * State of the preview of an edit on one seekbar. The result plays as two parts; offset is where
 * the second part begins on the result's timeline, in ms.
 */
public class PlaybackController {
    private int offset;
    private boolean playThrough;
    private boolean offsetApplied;
    private boolean secondPart;
    private boolean previewing;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * True while playback runs past its end time and only the player's completion ends it: the
     * first part of a preview, whose end starts the second, or the play button's playback.
     */
    public boolean isPlayThrough() {
        return playThrough;
    }

    public void setPlayThrough(boolean playThrough) {
        this.playThrough = playThrough;
    }

    /**
     * The player positions need the offset added only while a player of the second part alone
     * plays.
     */
    public boolean isOffsetApplied() {
        return offsetApplied && secondPart;
    }

    public void setOffsetApplied(boolean offsetApplied) {
        this.offsetApplied = offsetApplied;
    }

    public void setSecondPart(boolean secondPart) {
        this.secondPart = secondPart;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * 0: the position lies in the first part while the second plays, 1: in the part that plays,
     * 2: in the second part while the first plays.
     */
    public int getSegmentAt(int progressMs) {
        boolean inSecondPart = progressMs >= offset;
        if (inSecondPart == secondPart) {
            return 1;
        }
        return inSecondPart ? 2 : 0;
    }
}
