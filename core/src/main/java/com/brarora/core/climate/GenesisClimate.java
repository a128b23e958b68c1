package com.brarora.core.climate;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.mixin.BiomeTemperatureInvoker;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * The single injection point for seasonal temperature, and the snapshot each side reports.
 *
 * <p>{@link #temperatureOffset()} is folded into vanilla's per-biome temperature. The server
 * publishes its snapshot; the client holds what it was sent. Where both exist, the server's wins.
 */
public final class GenesisClimate {

    /** Below this biome temperature a warming offset is not applied. */
    public static final float FREEZING_TEMPERATURE = 0.15f;

    /** Biomes that respond only weakly to the seasons; see {@link #TROPICAL_SENSITIVITY}. */
    public static final TagKey<Biome> TROPICAL = TagKey.create(
            Registries.BIOME,
            Identifier.fromNamespaceAndPath("genesis_core", "tropical"));

    /** A tropical biome shifts by this fraction of an otherwise-identical offset. */
    public static final float TROPICAL_SENSITIVITY = 0.25f;

    /**
     * Immutable, so each publish replaces both values in one volatile write. A reader never pairs
     * one publish's offset with another's progress.
     */
    private record Snapshot(float temperatureOffset, float seasonProgress) {
    }

    private static volatile ClimateProvider provider = ClimateProvider.NEUTRAL;

    /** What the server computed, replaced only when it changes. */
    private static volatile @Nullable Snapshot serverSnapshot;

    /** What the client was sent, kept apart from the server's value. */
    private static volatile @Nullable Snapshot clientSnapshot;

    /** Tropical biomes per side, so one side's reload does not replace the other's set. */
    private static volatile Set<Biome> serverTropical = Set.of();
    private static volatile Set<Biome> clientTropical = Set.of();

    private GenesisClimate() {
    }

    public static void setProvider(ClimateProvider climateProvider) {
        provider = Objects.requireNonNull(climateProvider, "climateProvider");
    }

    public static ClimateProvider getProvider() {
        return provider;
    }

    /**
     * The offset this side is reporting, whatever produced it.
     *
     * <p>{@code 0} when nothing has been published.
     */
    public static float temperatureOffset() {
        Snapshot snapshot = current();
        return snapshot != null ? snapshot.temperatureOffset() : 0f;
    }

    /**
     * The provider's offset averaged over all seasons, each sampled at mid-season from the
     * default calendar's epoch.
     */
    public static float meanTemperatureOffset() {
        ClimateProvider provider = getProvider();
        // Time stays at the epoch for every sample; only the season varies.
        GenesisTime time = GenesisTime.epoch(GenesisCalendar.DEFAULT);
        float total = 0f;
        Season[] seasons = Season.valuesView();
        for (Season season : seasons) {
            total += provider.temperatureOffset(time, season, 0.5f);
        }
        // An empty season array gives 0f / 0, which is NaN.
        return total / seasons.length;
    }

    /**
     * Where we are in the season this side is reporting, {@code 0} at its start and {@code 1} at its end;
     * {@code 0} when nothing has been published.
     */
    public static float seasonProgress() {
        Snapshot snapshot = current();
        return snapshot != null ? snapshot.seasonProgress() : 0f;
    }

    /** Adjust a temperature value by the current offset. */
    public static float adjustBiomeTemperature(float vanillaTemperature) {
        return applyOffset(vanillaTemperature, temperatureOffset());
    }

    /** Adjust a biome's temperature by the current offset, scaled down for tropical biomes. */
    public static float adjustBiomeTemperature(Biome biome, float vanillaTemperature) {
        float offset = temperatureOffset();
        // A zero offset skips the tag lookup, since scaling it would change nothing.
        if (offset != 0f && isTropical(biome)) {
            offset *= TROPICAL_SENSITIVITY;
        }
        return applyOffset(vanillaTemperature, offset);
    }

    /** The biome temperature at a position, as the biome itself computes it. */
    public static float temperatureAt(LevelReader level, BlockPos pos) {
        Biome biome = level.getBiome(pos).value();
        // The cast goes through Object because the compiler would reject a direct cast from Biome
        // to the interface, which the mixin adds at runtime.
        return ((BiomeTemperatureInvoker) (Object) biome)
                .genesis$getTemperature(pos, level.getSeaLevel());
    }

    private static float applyOffset(float vanillaTemperature, float offset) {
        if (offset == 0f) {
            return vanillaTemperature;
        }
        // Only warming is held back. At 0.1, an offset of +0.3 leaves 0.1, while -0.3 gives -0.2.
        // A biome at exactly 0.15 is warmed.
        if (offset > 0f && vanillaTemperature < FREEZING_TEMPERATURE) {
            // Frozen biomes are not warmed.
            return vanillaTemperature;
        }
        return vanillaTemperature + offset;
    }

    public static boolean isTropical(Biome biome) {
        // A biome found in either side's set counts as tropical.
        return serverTropical.contains(biome) || clientTropical.contains(biome);
    }

    /** @see #TROPICAL */
    public static void refreshClimateZones(HolderLookup.Provider lookup, boolean fromClient) {
        // Biomes are compared by instance.
        Set<Biome> tropical = Collections.newSetFromMap(new IdentityHashMap<>());
        // Throws if the lookup has no biome registry, leaving both sets as they were.
        lookup.lookupOrThrow(Registries.BIOME).listElements()
                .filter(holder -> holder.is(TROPICAL))
                .forEach(holder -> tropical.add(holder.value()));
        // The set is fully built before the volatile write, and readers only ever see the
        // read-only view.
        Set<Biome> frozen = Collections.unmodifiableSet(tropical);
        if (fromClient) {
            clientTropical = frozen;
        } else {
            serverTropical = frozen;
        }
    }

    /** Publish the server's answer; a new snapshot is stored only when a value changed. */
    public static void publishServer(float temperatureOffset, float seasonProgress) {
        Snapshot previous = serverSnapshot;
        // Floats are compared exactly. A NaN never equals itself, so a NaN value stores a new
        // snapshot on every call.
        if (previous == null
                || previous.temperatureOffset() != temperatureOffset
                || previous.seasonProgress() != seasonProgress) {
            serverSnapshot = new Snapshot(temperatureOffset, seasonProgress);
        }
    }

    /** Store the values the client received. */
    public static void publishClient(float temperatureOffset, float seasonProgress) {
        // Unlike publishServer, this always stores a new snapshot.
        clientSnapshot = new Snapshot(temperatureOffset, seasonProgress);
    }

    /** Forget the server's answer. */
    public static void clearServer() {
        serverSnapshot = null;
    }

    /** Forget what the client received. */
    public static void clearClient() {
        clientSnapshot = null;
    }

    /**
     * What this side is actually reporting: the server's snapshot if there is one,
     * otherwise the client's.
     */
    private static @Nullable Snapshot current() {
        // Read once, so the null check and the returned value see the same snapshot.
        Snapshot server = serverSnapshot;
        return server != null ? server : clientSnapshot;
    }
}
