package com.brarora.core.climate.thermal;

import com.brarora.core.climate.BodyTemperature;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.GenesisWind;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Computes the thermal reading around an entity: ambient temperature,
 * shelter, radiant heat, wind chill, clothing and wetness. Client and server
 * each keep their own scratch and cached readings.
 */
public final class ThermalEnvironment {

    private static final float COVERED_EXPOSURE = 0.35F;

    /** Ticks a reading is reused while the entity stays in the same block. */
    public static final int REFRESH_TICKS = 20;
    /** Ticks a reading is reused after the entity changed block. */
    public static final int MOVED_REFRESH_TICKS = 5;

    /** One set of scratch and cached readings per side. */
    private static final class Side {

        final ShelterScan scan = new ShelterScan();
        final LevelCells cells = new LevelCells();
        /**
         * Weak keys let readings drop out once an entity is no longer referenced elsewhere.
         */
        final Map<LivingEntity, ThermalReading> readings = new WeakHashMap<>();
    }

    /**
     * Each side has its own scan scratch, so a client scan and a server scan never share buffers.
     */
    private static final Side SERVER = new Side();
    private static final Side CLIENT = new Side();

    private ThermalEnvironment() {}

    /**
     * The reading for an entity: the cached one while it is fresh enough,
     * otherwise a newly computed one.
     */
    public static ThermalReading sample(LivingEntity entity) {
        Level level = entity.level();
        Side side = level.isClientSide() ? CLIENT : SERVER;
        long now = level.getGameTime();
        BlockPos pos = entity.blockPosition();

        ThermalReading last = side.readings.get(entity);
        // If game time is earlier than the stored tick, the reading is recomputed instead of
        // reused.
        if (last != null && now >= last.tick()) {
            long age = now - last.tick();
            boolean moved = last.x() != pos.getX()
                    || last.y() != pos.getY()
                    || last.z() != pos.getZ();
            // Example: an entity standing still reuses its reading for twenty ticks. Once it has
            // moved to another block, the reading is reused for only five.
            if (age < (moved ? MOVED_REFRESH_TICKS : REFRESH_TICKS)) {
                return last;
            }
        }

        ThermalReading reading = compute(side, entity, level, pos, now);
        side.readings.put(entity, reading);

        return reading;
    }

    /** Forgets the cached readings of both sides. */
    public static void clear() {
        SERVER.readings.clear();
        CLIENT.readings.clear();
    }

    private static ThermalReading compute(
            Side side, LivingEntity entity, Level level, BlockPos pos, long now) {

        float ambient = GenesisTemperature.total(level, pos);
        float wind = GenesisWeather.wind(level);
        float outdoor = ambient;
        float indoor = ambient;
        float draft = 0F;
        float insulation = 0F;
        float roomHeat = 0F;
        int openings = 0;
        ShelterScan.Shelter shelter;
        float radiant;
        float air;
        float exposure;

        if (entity instanceof Player) {
            // Radiant heat is sampled at eye height.
            radiant = RadiantHeat.at(level, entity.getX(), entity.getEyeY(), entity.getZ());

            // The finally block releases the level even if the scan throws.
            side.cells.begin(level);
            try {
                shelter = side.scan.scan(
                        side.cells, pos.getX(), pos.getY(), pos.getZ(),
                        GenesisWind.headingX(now), GenesisWind.headingZ(now), wind);
            } finally {
                side.cells.end();
            }
        } else {
            // Other entities get a cheaper estimate: no room scan.
            radiant = BodyTemperature.nearbyHeat(level, pos);
            // Non-players are never rooms, so the room branch below applies only to players.
            shelter = level.canSeeSky(pos) ? ShelterScan.Shelter.OUTDOORS : ShelterScan.Shelter.COVERED;
        }

        if (shelter.isRoom()) {
            ShelterScan scan = side.scan;
            // Indoor air follows the daily mean, without the day cycle.
            GenesisTemperature.Reading parts = GenesisTemperature.breakdown(level, pos);
            // The three parts without the day cycle. The remaining parts of the reading are left
            // out.
            float dailyMean = parts.biomeBase() + parts.altitude() + parts.season();
            insulation = scan.insulation();
            indoor = ThermalMath.indoor(dailyMean, insulation);
            openings = scan.openings();
            if (openings > 0) {
                // The outdoor temperature is taken at the first opening the scan met.
                BlockPos opening = new BlockPos(scan.openingX(), scan.openingY(), scan.openingZ());
                outdoor = GenesisTemperature.total(level, opening);
                draft = ThermalMath.draft(scan.exchange(), scan.cells());
            }
            // Room heat fades with draft: at draft 0.5 half of it remains, and at draft 1 none.
            roomHeat = ThermalMath.roomHeat(scan.roomPower(), scan.cells()) * (1 - draft);
            // Example: draft 0.25 with indoor 12 and outdoor 0 blends to 9, before room heat and
            // radiance.
            air = Mth.lerp(draft, indoor, outdoor) + roomHeat + radiant;
            exposure = draft;
        } else {
            air = ambient + radiant;
            exposure = shelter == ShelterScan.Shelter.OUTDOORS ? 1F : COVERED_EXPOSURE;
        }

        // Chill uses the air after radiant heat, so a fire nearby also softens the wind.
        float chill = ThermalMath.windChill(air, wind) * exposure;
        float armor = BodyTemperature.insulation(entity);
        float wetness = BodyTemperature.wetChill(entity);

        return new ThermalReading(ambient, outdoor, shelter, openings, draft,
                insulation, indoor, roomHeat, radiant, air, chill, armor, wetness,
                now, pos.getX(), pos.getY(), pos.getZ());
    }
}
