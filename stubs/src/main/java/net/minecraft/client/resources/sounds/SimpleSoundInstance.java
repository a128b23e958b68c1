// Stand-in for Minecraft's SimpleSoundInstance: a non-positional sound, e.g. a UI sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float pitch, float volume) implements SoundInstance {
    /** A UI sound, heard the same wherever the player is. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }

    @Override
    public SoundEvent getSound() {
        return sound;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
