package com.brarora.core.climate.thermal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * A block that gives off warmth on its own.
 *
 * <p>The values live in a datapack data map, one entry per block, so adding
 * or changing a heater is an edit to a JSON file rather than a recompile.
 *
 * <p>What the table answers is simply <i>how hot this block runs while it is
 * burning</i>. Whether it is burning is not stored there: {@link #degrees}
 * reads the {@code lit} property a block already owns.
 */
public record ThermalSource(float degrees) {

    /**
     * Degrees are bounded to -40..60 when decoded, so an entry outside that range fails to load.
     * Negative values are allowed, so a listed block can cool instead of heat.
     */
    public static final Codec<ThermalSource> CODEC = RecordCodecBuilder.create(
            inst -> inst.group(
                    Codec.floatRange(-40f, 60f).fieldOf("degrees").forGetter(ThermalSource::degrees))
                    .apply(inst, ThermalSource::new));

    /** Synced to clients, but not required of them. */
    public static final DataMapType<Block, ThermalSource> DATA_MAP = DataMapType.builder(
                    Identifier.fromNamespaceAndPath("genesis_core", "thermal_source"),
                    Registries.BLOCK,
                    CODEC)
            .synced(CODEC, false)
            .build();

    /**
     * The data map type only exists if this listener is on the bus that posts
     * RegisterDataMapTypesEvent before that event fires.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterDataMapTypesEvent.class, e -> e.register(DATA_MAP));
    }

    /**
     * Has anything, in any loaded pack, marked this block a heater at all.
     *
     * This is {@link #degrees} with the {@code lit} property left out.
     */
    public static final Predicate<BlockState> LISTED = state ->
            state.typeHolder().getData(DATA_MAP) != null;

    /**
     * How warm this block runs, in degrees, or {@code 0} for one that does not heat.
     *
     * A block can be in the table and still not be on: if its {@code lit}
     * says no, there is no warmth there. A block without a {@code lit}
     * property counts as lit.
     */
    public static float degrees(BlockState state) {
        // Air is answered before the data map lookup and is never treated as a heater.
        if (state.isAir()) return 0f;
        ThermalSource source = state.typeHolder().getData(DATA_MAP);
        if (source == null) return 0f;
        // A listed block whose lit is false gives 0, the same as an unlisted block. Use LISTED to
        // tell the two apart.
        if (!state.getValueOrElse(BlockStateProperties.LIT, Boolean.TRUE)) return 0f;
        return source.degrees;
    }
}
