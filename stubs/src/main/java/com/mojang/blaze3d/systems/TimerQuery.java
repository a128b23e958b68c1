// Stand-in for Minecraft's GPU TimerQuery. There is no GPU here: a profile can be begun and ended,
// and the ended profile is done at once and reports 0 ns (callers treat that as "no GPU time").
package com.mojang.blaze3d.systems;

public final class TimerQuery {
    private static final TimerQuery INSTANCE = new TimerQuery();

    private boolean recording;

    private TimerQuery() {
    }

    public static TimerQuery getInstance() {
        return INSTANCE;
    }

    public boolean isRecording() {
        return recording;
    }

    public void beginProfile() {
        if (recording) {
            throw new IllegalStateException("Current profile not ended");
        }
        recording = true;
    }

    public FrameProfile endProfile() {
        if (!recording) {
            throw new IllegalStateException("endProfile called before beginProfile");
        }
        recording = false;
        return new FrameProfile();
    }

    /** One frame's GPU time measurement; with no GPU it is complete and empty. */
    public static final class FrameProfile {
        public boolean isDone() {
            return true;
        }

        /** Elapsed GPU nanoseconds: always 0 here. */
        public long get() {
            return 0L;
        }

        /** Nothing is in flight, so there is nothing to cancel. */
        public void cancel() {
        }
    }
}
