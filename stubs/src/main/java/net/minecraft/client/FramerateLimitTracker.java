// Stand-in for Minecraft's FramerateLimitTracker: the frame cap in force, and the last input time
// (an idle game would be capped lower; here it is only recorded).
package net.minecraft.client;

import net.minecraft.util.Util;

public class FramerateLimitTracker {
    private final Options options;
    private long lastInputMillis = Util.getMillis();

    public FramerateLimitTracker(Options options) {
        this.options = options;
    }

    public void onInputReceived() {
        lastInputMillis = Util.getMillis();
    }

    public long lastInputMillis() {
        return lastInputMillis;
    }

    public int getFramerateLimit() {
        return options.framerateLimit().get();
    }
}
