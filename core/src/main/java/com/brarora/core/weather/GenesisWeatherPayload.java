package com.brarora.core.weather;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Weather state sent from the server to clients.
 *
 * @param intensity  the weather intensity, 0 to 1.
 * @param wind       the wind strength, 0 to 1.
 * @param dryDays    the length of the current dry spell in days.
 */
public record GenesisWeatherPayload(float intensity, float wind, float dryDays) implements CustomPacketPayload {
    /**
     * This id matches the saved-data id, but the two live in separate registries.
     */
    public static final Type<GenesisWeatherPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("genesis_core", "weather")
    );

    /**
     * The composite order is the wire order: intensity, wind, dryDays. Both sides must agree on
     * it. No range checks happen here; acceptClient clamps on arrival.
     */
    public static final StreamCodec<ByteBuf, GenesisWeatherPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, GenesisWeatherPayload::intensity,
            ByteBufCodecs.FLOAT, GenesisWeatherPayload::wind,
            ByteBufCodecs.FLOAT, GenesisWeatherPayload::dryDays,
            GenesisWeatherPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
