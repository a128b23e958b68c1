/*
 * Sums the signed degrees of heat-source blocks in a cube around a point, weighting each by its
 * distance, and soft-caps the total. The public method clips the cube to the level's height,
 * visits only loaded chunks and sections that may hold a listed block, and hands each of those to
 * the section method, which sums over the blocks inside the clipped cube.
 */
package com.brarora.core.climate.thermal;

import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * The radiant sum: the heat or cold a body feels from listed blocks near it,
 * weighted by distance and saturated.
 */
public final class RadiantHeat {

    private RadiantHeat() {}

    /**
     * Radiant heat at a point, from loaded sections within reach that may
     * hold a listed block.
     */
    public static float at(Level level, double x, double y, double z) {
        // With REACH 6 the cube spans thirteen blocks per axis, from six below to six above the
        // floored coordinate.
        int x0 = Mth.floor(x) - ThermalMath.REACH;
        int x1 = Mth.floor(x) + ThermalMath.REACH;
        int y0 = Math.max(level.getMinY(), Mth.floor(y) - ThermalMath.REACH);
        int y1 = Math.min(level.getMaxY(), Mth.floor(y) + ThermalMath.REACH);
        int z0 = Mth.floor(z) - ThermalMath.REACH;
        int z1 = Mth.floor(z) + ThermalMath.REACH;

        // True only when the point lies more than REACH blocks above the top or below the bottom
        // of the level.
        if (y0 > y1) {
            return 0F;
        }

        float sum = 0F;

        for (int cx = SectionPos.blockToSectionCoord(x0); cx <= SectionPos.blockToSectionCoord(x1); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(z0); cz <= SectionPos.blockToSectionCoord(z1); cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }

                for (int cy = SectionPos.blockToSectionCoord(y0); cy <= SectionPos.blockToSectionCoord(y1); cy++) {
                    LevelChunkSection section = chunk.getSection(level.getSectionIndexFromSectionY(cy));
                    // maybeHas can report a section that holds no listed block; that section then
                    // adds nothing, since every block it holds has zero degrees.
                    if (section.hasOnlyAir() || !section.maybeHas(ThermalSource.LISTED)) {
                        continue;
                    }
                    sum += section(section, cx, cy, cz, x0, x1, y0, y1, z0, z1, x, y, z);
                }
            }
        }

        // The cap is applied once to the whole sum, not to each section.
        return ThermalMath.saturate(sum);
    }

    private static float section(
            LevelChunkSection section, int cx, int cy, int cz,
            int x0, int x1, int y0, int y1, int z0, int z1,
            double px, double py, double pz) {

        int baseX = SectionPos.sectionToBlockCoord(cx);
        int baseY = SectionPos.sectionToBlockCoord(cy);
        int baseZ = SectionPos.sectionToBlockCoord(cz);

        // The cube is clipped to this section and shifted into local 0 to 15 coordinates; for x0 =
        // 10 and baseX = 16, sx0 = 0.
        int sx0 = Math.max(x0, baseX) - baseX;
        int sx1 = Math.min(x1, baseX + 15) - baseX;
        int sy0 = Math.max(y0, baseY) - baseY;
        int sy1 = Math.min(y1, baseY + 15) - baseY;
        int sz0 = Math.max(z0, baseZ) - baseZ;
        int sz1 = Math.min(z1, baseZ + 15) - baseZ;

        float sum = 0F;

        for (int y = sy0; y <= sy1; y++) {
            // Distances run from each block's centre to the exact point, not to its block.
            double dy = baseY + y + 0.5 - py;
            for (int z = sz0; z <= sz1; z++) {
                double dz = baseZ + z + 0.5 - pz;
                for (int x = sx0; x <= sx1; x++) {
                    BlockState state = section.getBlockState(x, y, z);
                    float degrees = ThermalSource.degrees(state);
                    if (degrees == 0F) {
                        continue;
                    }
                    double dx = baseX + x + 0.5 - px;
                    // Falloff is zero at a squared distance of 36 or more, so the cube's corners
                    // add nothing.
                    sum += degrees * ThermalMath.falloff(dx * dx + dy * dy + dz * dz);
                }
            }
        }

        return sum;
    }
}
