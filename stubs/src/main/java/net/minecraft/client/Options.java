// Stand-in for Minecraft's Options: the client settings the game and mods read and write.
package net.minecraft.client;

import net.minecraft.client.server.IntegratedServer;

public class Options {
    public boolean hideGui;
    public boolean pauseOnLostFocus = true;
    private final OptionInstance<Integer> renderDistance = OptionInstance.range("options.renderDistance", 2, 32, 12);
    private final OptionInstance<Integer> framerateLimit = OptionInstance.range("options.framerateLimit", 10, 260, 120);
    private final OptionInstance<Boolean> enableVsync = OptionInstance.bool("options.vsync", true);
    private final OptionInstance<Integer> fov = OptionInstance.range("options.fov", 30, 110, 70);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final Minecraft minecraft;

    public Options(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** View distance in chunks. */
    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** Frames per second cap; 260 means unlimited. */
    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<Boolean> enableVsync() {
        return enableVsync;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** Sends the options the server cares about (the view distance) to the integrated server. */
    public void broadcastOptions() {
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            server.setClientViewDistance(renderDistance.get());
        }
    }
}
