// Stand-in for Minecraft's SoundManager: there is no audio device, so a played sound is only
// remembered (the most recent ones) for anyone who wants to check what would have been heard.
package net.minecraft.client.sounds;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private static final int KEPT = 64;
    private final Deque<SoundInstance> played = new ArrayDeque<>();

    public void play(SoundInstance sound) {
        if (played.size() == KEPT) {
            played.removeFirst();
        }
        played.addLast(sound);
    }

    /** The most recently played sounds, oldest first. */
    public List<SoundInstance> recentlyPlayed() {
        return List.copyOf(played);
    }
}
