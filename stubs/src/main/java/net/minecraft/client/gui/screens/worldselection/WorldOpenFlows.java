// Stand-in for Minecraft's WorldOpenFlows: opens a singleplayer world (creating its folder when
// new) on an integrated server and joins it.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Creates the world {@code levelId} and joins it; on failure {@code parent} is shown again. */
    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldPresets.Dimensions> dimensions, Screen parent) {
        minecraft.startSingleplayerWorld(levelId, settings, options,
                dimensions.apply(MinecraftServer.buildRegistryAccess()), parent);
    }

    /**
     * Opens the world in folder {@code levelId} (its saved data is read back), or creates it: a
     * creative world with commands allowed, random seed, normal dimensions.
     */
    public void openOrCreateWorld(String levelId, Screen parent) {
        LevelSettings settings = new LevelSettings(levelId, GameType.CREATIVE,
                new LevelSettings.DifficultySettings(Difficulty.NORMAL, false, false), true, WorldDataConfiguration.DEFAULT);
        createFreshLevel(levelId, settings, new WorldOptions(new java.util.Random().nextLong(), true, false),
                WorldPresets::createNormalWorldDimensions, parent);
    }
}
