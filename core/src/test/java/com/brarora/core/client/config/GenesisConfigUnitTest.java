/*
 * Checks how each unit prints a slider value and which unit guess picks from a setting's key, its
 * upper bound and whether it is whole-numbered. Every case calls a static or enum method directly
 * and compares the result.
 */
package com.brarora.core.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** How a slider's number reads, and which unit a setting's key and range suggest. */
class GenesisConfigUnitTest {

    @Test
    void formatScalesPercentsAndKeepsADecimalOnMultipliersAndTemperatures() {
        // Percents are scaled by 100, so 0.35 reads 35%.
        assertEquals("35%", GenesisConfigUnit.PERCENT.format(0.35, 2).getString());
        // Multipliers print one decimal even when zero decimals are asked for.
        assertEquals("1.4×", GenesisConfigUnit.MULTIPLIER.format(1.4, 0).getString());
        // Celsius also keeps one decimal and adds its suffix after a space.
        assertEquals("10.0 °C", GenesisConfigUnit.CELSIUS.format(10, 0).getString());
        assertEquals("14400 ticks", GenesisConfigUnit.TICKS.format(14400, 0).getString());
        // Decimals are capped at three.
        assertEquals("2.500", GenesisConfigUnit.PLAIN.format(2.5, 6).getString());
    }

    @Test
    void guessReadsTheKeyMostSpecificFirst() {
        // The key is matched without regard to case, and a fraction capped at 1.0 reads as a
        // percent.
        assertEquals(GenesisConfigUnit.PERCENT, GenesisConfigUnit.guess("Fog_Intensity", 1.0, false));
        // A fraction that can pass 1 is no percentage, and a whole number never is.
        assertEquals(GenesisConfigUnit.PLAIN, GenesisConfigUnit.guess("fog_intensity", 2.0, false));
        assertEquals(GenesisConfigUnit.PLAIN, GenesisConfigUnit.guess("spawn_chance", 1.0, true));
        // Ticks per day is guessed as ticks, yet delay_ticks stays plain, so where ticks appears
        // in the key matters.
        assertEquals(GenesisConfigUnit.TICKS, GenesisConfigUnit.guess("ticks_per_day", 1e8, true));
        assertEquals(GenesisConfigUnit.PLAIN, GenesisConfigUnit.guess("delay_ticks", 100, false));
        assertEquals(GenesisConfigUnit.SECONDS, GenesisConfigUnit.guess("fade_seconds", 10, false));
        assertEquals(GenesisConfigUnit.MINUTES, GenesisConfigUnit.guess("minutes", 60, true));
        // The key also contains day, but its _hours ending is more specific and wins.
        assertEquals(GenesisConfigUnit.HOURS, GenesisConfigUnit.guess("day_length_swing_hours", 6, false));
        assertEquals(GenesisConfigUnit.DAYS, GenesisConfigUnit.guess("cycle_days", 120, true));
        assertEquals(GenesisConfigUnit.BLOCKS, GenesisConfigUnit.guess("radius", 64, true));
        // A density that can be fractional is a multiplier, while a whole-numbered one stays
        // plain.
        assertEquals(GenesisConfigUnit.MULTIPLIER, GenesisConfigUnit.guess("tree_density", 4, false));
        assertEquals(GenesisConfigUnit.PLAIN, GenesisConfigUnit.guess("tree_density", 4, true));
    }
}
