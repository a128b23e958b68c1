package com.brarora.core.client.perf;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/**
 * The fixed settings a benchmark run records on, instead of the player's own.
 *
 * <p>The options that change what is drawn are pinned while the recording
 * runs and handed back, value for value, when it ends.
 *
 * <p>What is pinned:
 * <ul>
 *   <li><b>render distance {@value #RENDER_DISTANCE}</b></li>
 *   <li><b>frame limit {@value #UNLIMITED_FRAMES} + vsync off</b> - nothing
 *       caps the frame rate.</li>
 *   <li><b>FOV 70 / first person</b> - the same view for everyone.</li>
 *   <li><b>pause on lost focus off</b></li>
 * </ul>
 *
 * <p>{@link #unpin} restores exactly what {@link #pin} found, and both are
 * no-ops when called twice in a row.
 */
final class BenchmarkOptions {

    /** Fixed render distance for every run. */
    static final int RENDER_DISTANCE = 12;

    /** The highest frame limit - the run needs the ceiling out of the way, or
     *  the frame-time percentiles measure the limiter.
     */
    private static final int UNLIMITED_FRAMES = 260;

    /**
     * Pinned together with first person so every run shares one view.
     */
    private static final int FOV = 70;

    /** Set while the rig is in place; the saved values are written back once. */
    private static boolean pinned;

    /**
     * These hold meaningful values only while pinned is true; unpin never reads them otherwise.
     */
    private static int savedRenderDistance;
    private static int savedFrameLimit;
    private static boolean savedVsync;
    private static int savedFov;
    private static CameraType savedCameraType = CameraType.FIRST_PERSON;
    private static boolean savedPauseOnLostFocus;
    private BenchmarkOptions() {
    }

    /** Remember the tester's settings and put the standard rig in their place. */
    static void pin(Minecraft minecraft) {
        // A second pin would save the rig's own values over the tester's and lose them.
        if (pinned) {
            return;
        }
        var options = minecraft.options;
        // Every setting is read before any is changed, so the saved values are the tester's.
        savedRenderDistance = options.renderDistance().get();
        savedFrameLimit = options.framerateLimit().get();
        savedVsync = options.enableVsync().get();
        savedFov = options.fov().get();
        savedCameraType = options.getCameraType();
        savedPauseOnLostFocus = options.pauseOnLostFocus;

        options.renderDistance().set(RENDER_DISTANCE);
        options.framerateLimit().set(UNLIMITED_FRAMES);
        options.enableVsync().set(false);
        options.fov().set(FOV);
        options.setCameraType(CameraType.FIRST_PERSON);
        // Keeps the run going if the window loses focus.
        options.pauseOnLostFocus = false;
        pinned = true;

        // Sends the changed options, render distance included, on to the server.
        options.broadcastOptions();
    }

    /** Give the tester's settings back, value for value. */
    static void unpin(Minecraft minecraft) {
        // Without this guard an unpin with nothing saved would write the field defaults, such as a
        // render distance of 0, into the options.
        if (!pinned) {
            return;
        }
        var options = minecraft.options;
        options.renderDistance().set(savedRenderDistance);
        options.framerateLimit().set(savedFrameLimit);
        options.enableVsync().set(savedVsync);
        options.fov().set(savedFov);
        options.setCameraType(savedCameraType);
        options.pauseOnLostFocus = savedPauseOnLostFocus;
        // Cleared so a repeat call does nothing.
        pinned = false;
        options.broadcastOptions();
    }
}
