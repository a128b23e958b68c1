// Stand-in for Minecraft's FramerateLimitTracker: told of each input (an idle game would be capped
// lower; here there is no frame cap to lower).
package net.minecraft.client;

public class FramerateLimitTracker {
    public void onInputReceived() {
    }
}
