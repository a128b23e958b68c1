// Stand-in for Minecraft's DeltaTracker: how far the game is between two ticks when a frame is drawn.
package net.minecraft.client;

public interface DeltaTracker {
    /** Fraction (0..1) of the current tick that has passed; held still while the game is paused. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The real-time clock of the client: ticks happen every 50 ms, frames whenever they are drawn. */
    final class Timer implements DeltaTracker {
        private static final float MS_PER_TICK = 50F;
        private long lastTickMillis;
        private float partialTick;
        private float pausedPartialTick;
        private boolean paused;

        public Timer(long nowMillis) {
            this.lastTickMillis = nowMillis;
        }

        /** A tick ran at {@code nowMillis}. */
        public void tickRan(long nowMillis) {
            lastTickMillis = nowMillis;
        }

        /** A frame starts at {@code nowMillis}. */
        public void advanceFrame(long nowMillis, boolean paused) {
            partialTick = Math.max(0F, Math.min(1F, (nowMillis - lastTickMillis) / MS_PER_TICK));
            if (paused && !this.paused) {
                pausedPartialTick = partialTick;
            }
            this.paused = paused;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return !runsNormally && paused ? pausedPartialTick : partialTick;
        }
    }
}
