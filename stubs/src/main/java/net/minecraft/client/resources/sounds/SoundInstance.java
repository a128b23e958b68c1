// Stand-in for Minecraft's SoundInstance: one playing of a sound event at a pitch and volume.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getSound();

    float getPitch();
}
