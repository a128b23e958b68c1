package com.brarora.core.climate.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** The room model's rules: the flood fill over plain cells, the thermal arithmetic and the heat-source table. */
class ShelterScanTest {

    /** Cells from a map, air elsewhere; sources by position. */
    private static final class Grid implements ShelterScan.Cells {
        final Map<Long, Byte> kinds = new HashMap<>();
        final Map<Long, Float> sources = new HashMap<>();
        private float last;

        static long key(int x, int y, int z) {
            return ((long) x & 0xFFFF) | ((long) y & 0xFFFF) << 16 | ((long) z & 0xFFFF) << 32;
        }

        Grid set(int x, int y, int z, byte kind) {
            kinds.put(key(x, y, z), kind);
            return this;
        }

        /** Walls around the inside box [0, size) on each axis. */
        static Grid room(int size) {
            Grid grid = new Grid();
            for (int x = -1; x <= size; x++) {
                for (int y = -1; y <= size; y++) {
                    for (int z = -1; z <= size; z++) {
                        boolean inside = x >= 0 && x < size && y >= 0 && y < size && z >= 0 && z < size;
                        if (!inside) grid.set(x, y, z, ShelterScan.WALL);
                    }
                }
            }
            return grid;
        }

        @Override
        public byte kind(int x, int y, int z) {
            last = sources.getOrDefault(key(x, y, z), 0F);
            return kinds.getOrDefault(key(x, y, z), ShelterScan.AIR);
        }

        @Override
        public float lastSource() {
            return last;
        }
    }

    private static ShelterScan.Shelter scan(ShelterScan scan, Grid grid) {
        return scan.scan(grid, 1, 0, 1, 1, 0, 1F);
    }

    @Test
    void theScanTellsOutdoorsCoveredAndRooms() {
        ShelterScan scan = new ShelterScan();
        assertEquals(ShelterScan.Shelter.OUTDOORS, scan(scan, new Grid().set(1, 1, 1, ShelterScan.SKY)));
        assertEquals(ShelterScan.Shelter.COVERED,
                scan(scan, new Grid().set(1, 0, 1, ShelterScan.SKY).set(1, 1, 1, ShelterScan.UNKNOWN)));

        // A closed 3×3×3 room: one glass and one wool face, a heater pillar in the middle touching six cells.
        Grid closed = Grid.room(3).set(1, -1, 0, ShelterScan.GLASS).set(0, 3, 0, ShelterScan.WOOL).set(1, 1, 1, ShelterScan.WALL);
        closed.sources.put(Grid.key(1, 1, 1), 8F);
        assertEquals(ShelterScan.Shelter.ENCLOSED, scan(scan, closed));
        assertTrue(scan.shelter().isRoom());
        assertEquals(26, scan.cells());
        assertEquals(0, scan.openings());
        assertEquals(8F, scan.roomPower(), "a source is counted once");
        assertEquals(ThermalMath.insulation(60, 1, 1), scan.insulation());

        // One wall cell open to the sky, facing -x: a drafty room whose first opening is that cell.
        Grid drafty = Grid.room(3).set(-1, 0, 1, ShelterScan.SKY);
        assertEquals(ShelterScan.Shelter.DRAFTY, scan(scan, drafty));
        assertEquals(1, scan.openings());
        assertEquals(-1, scan.openingX());
        assertEquals(0, scan.openingY());
        assertEquals(1, scan.openingZ());
        assertEquals(ThermalMath.openingExchange(-1, 0, 1, 0, 1F), scan.exchange());

        // Two open walls (18 openings) or a hall past the reach are no rooms.
        Grid open = Grid.room(3);
        for (int y = 0; y < 3; y++) {
            for (int z = 0; z < 3; z++) {
                open.set(-1, y, z, ShelterScan.SKY).set(3, y, z, ShelterScan.SKY);
            }
        }
        assertEquals(ShelterScan.Shelter.COVERED, scan(scan, open));
        assertEquals(ShelterScan.Shelter.COVERED, scan(scan, Grid.room(25)));
    }

    @Test
    void thermalArithmetic() {
        assertEquals((1 - 4 / 36F) * (1 - 4 / 36F) / 4, ThermalMath.falloff(4), 1e-6F);
        assertEquals((1 - 0.5F / 36) * (1 - 0.5F / 36), ThermalMath.falloff(0.5), 1e-6F);
        assertEquals(0F, ThermalMath.falloff(36));
        assertEquals(25F * (float) Math.tanh(1), ThermalMath.saturate(25F), 1e-5F);
        assertEquals(-15F * (float) Math.tanh(1), ThermalMath.saturate(-15F), 1e-5F);
        assertEquals(2F, ThermalMath.roomHeat(10F, 100), 1e-6F);
        assertEquals(ThermalMath.roomHeat(10F, 8), ThermalMath.roomHeat(10F, 2));
        assertEquals(-20F, ThermalMath.roomHeat(-1000F, 100));
        assertEquals(2.05F, ThermalMath.openingExchange(1, 0, -1, 0, 1F), 1e-6F);
        assertEquals(0.55F, ThermalMath.openingExchange(-1, 0, -1, 0, 1F), 1e-6F);
        assertEquals(1F - (float) Math.exp(-1), ThermalMath.draft(2F, 128), 1e-6F);
        assertEquals(ThermalMath.draft(1F, 16), ThermalMath.draft(1F, 3));
        assertEquals(0F, ThermalMath.draft(0F, 50));
        assertEquals(6.3F, ThermalMath.indoor(0F, 1F), 1e-5F);
        assertEquals(6.3F, ThermalMath.indoor(0F, 3F), 1e-5F);
        assertEquals(0.5F, ThermalMath.insulation(10, 5, 0), 1e-6F);
        assertEquals(1F, ThermalMath.insulation(10, 0, 10));
        assertEquals(0.2F, ThermalMath.insulation(10, 10, 0), 1e-6F);
        assertEquals(0.8F, ThermalMath.insulation(0, 0, 0));
        assertEquals(8F, ThermalMath.windChill(0F, 1F), 1e-6F);
        assertEquals(8F * 0.2F, ThermalMath.windChill(30F, 2F), 1e-6F);
    }

    @Test
    void heatSourcesComeFromTheDataMapAndBurnOnlyWhenLit() {
        var campfire = Blocks.CAMPFIRE.defaultBlockState();
        var unlit = campfire.setValue(BlockStateProperties.LIT, false);
        assertEquals(10F, ThermalSource.degrees(campfire));
        assertEquals(0F, ThermalSource.degrees(unlit));
        assertTrue(ThermalSource.LISTED.test(unlit));
        assertEquals(12F, ThermalSource.degrees(Blocks.FIRE.defaultBlockState()));
        assertEquals(20F, ThermalSource.degrees(Blocks.LAVA.defaultBlockState()));
        assertEquals(0F, ThermalSource.degrees(Blocks.STONE.defaultBlockState()));
        assertFalse(ThermalSource.LISTED.test(Blocks.STONE.defaultBlockState()));
        assertEquals(0F, ThermalSource.degrees(Blocks.AIR.defaultBlockState()));
    }
}
