// Stand-in for Minecraft's WorldData: what a world was created with (name, game mode, difficulty, seed ...).
package net.minecraft.world.level.storage;

import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

public record WorldData(LevelSettings settings, WorldOptions worldGenOptions) {
    public String getLevelName() {
        return settings.levelName();
    }
}
