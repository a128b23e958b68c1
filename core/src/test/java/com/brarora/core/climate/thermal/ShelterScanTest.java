package com.brarora.core.climate.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.climate.thermal.ShelterScan.Shelter;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** The room model's flood fill over plain cells, and the heat-source table. */
class ShelterScanTest {

    /** Walls round a size³ inside from 0, air elsewhere, unless set; sources by position. */
    private static final class Grid implements ShelterScan.Cells {
        final Map<String, Byte> kinds = new HashMap<>();
        final Map<String, Float> sources = new HashMap<>();
        private float last;

        Grid(int size) {
            for (int x = -1; x <= size; x++) {
                for (int y = -1; y <= size; y++) {
                    for (int z = -1; z <= size; z++) {
                        if (Math.min(x, Math.min(y, z)) < 0 || Math.max(x, Math.max(y, z)) >= size) set(x, y, z, ShelterScan.WALL);
                    }
                }
            }
        }

        Grid set(int x, int y, int z, byte kind) {
            kinds.put(x + "," + y + "," + z, kind);
            return this;
        }

        @Override
        public byte kind(int x, int y, int z) {
            last = sources.getOrDefault(x + "," + y + "," + z, 0F);
            return kinds.getOrDefault(x + "," + y + "," + z, ShelterScan.AIR);
        }

        @Override
        public float lastSource() {
            return last;
        }
    }

    private static Shelter scan(ShelterScan scan, Grid grid) {
        return scan.scan(grid, 1, 0, 1, 1, 0, 1F);
    }

    @Test
    void theScanTellsOutdoorsCoveredAndRooms() {
        ShelterScan scan = new ShelterScan();
        assertEquals(Shelter.OUTDOORS, scan(scan, new Grid(0).set(1, 1, 1, ShelterScan.SKY)));
        assertEquals(Shelter.COVERED, scan(scan, new Grid(0).set(1, 0, 1, ShelterScan.SKY).set(1, 1, 1, ShelterScan.UNKNOWN)));

        // A closed room: one glass and one wool face, a heater pillar in the middle touching six cells.
        Grid closed = new Grid(3).set(1, -1, 0, ShelterScan.GLASS).set(0, 3, 0, ShelterScan.WOOL).set(1, 1, 1, ShelterScan.WALL);
        closed.sources.put("1,1,1", 8F);
        assertEquals(Shelter.ENCLOSED, scan(scan, closed));
        assertEquals(26, scan.cells());
        assertEquals(8F, scan.roomPower(), "a source is counted once");
        assertEquals(ThermalMath.insulation(60, 1, 1), scan.insulation());

        // A wall cell open to the sky, facing -x: drafty, and that cell is the first opening.
        assertEquals(Shelter.DRAFTY, scan(scan, new Grid(3).set(-1, 0, 1, ShelterScan.SKY)));
        assertEquals("1 -1 0 1", scan.openings() + " " + scan.openingX() + " " + scan.openingY() + " " + scan.openingZ());
        assertEquals(ThermalMath.openingExchange(-1, 0, 1, 0, 1F), scan.exchange());

        // Two open walls (18 openings), or a hall past the reach, are no rooms.
        Grid open = new Grid(3);
        for (int i = 0; i < 9; i++) {
            open.set(-1, i / 3, i % 3, ShelterScan.SKY).set(3, i / 3, i % 3, ShelterScan.SKY);
        }
        assertEquals(Shelter.COVERED, scan(scan, open));
        assertEquals(Shelter.COVERED, scan(scan, new Grid(25)));
    }

    @Test
    void heatSourcesComeFromTheDataMapAndBurnOnlyWhenLit() {
        var campfire = Blocks.CAMPFIRE.defaultBlockState();
        var unlit = campfire.setValue(BlockStateProperties.LIT, false);
        assertEquals(10F, ThermalSource.degrees(campfire));
        assertEquals(0F, ThermalSource.degrees(unlit));
        assertTrue(ThermalSource.LISTED.test(unlit));
        assertEquals(0F, ThermalSource.degrees(Blocks.STONE.defaultBlockState()));
        assertFalse(ThermalSource.LISTED.test(Blocks.STONE.defaultBlockState()));
    }
}
