// Stand-in for Minecraft's ByteBufCodecs: StreamCodecs for primitives on a netty ByteBuf (var-ints as 7-bit groups).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public interface ByteBufCodecs {

	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
	StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> writeVarLong(buf, value & 0xFFFFFFFFL), buf -> (int) readVarLong(buf, 5));
	StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, buf -> readVarLong(buf, 10));

	/** A value written as the VAR_INT id toId gives it, read back through byId. */
	static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
		return StreamCodec.of((buf, value) -> VAR_INT.encode(buf, toId.applyAsInt(value)), buf -> byId.apply(VAR_INT.decode(buf)));
	}

	private static void writeVarLong(ByteBuf buf, long value) {
		while ((value & ~0x7FL) != 0) {
			buf.writeByte((int) (value & 0x7F) | 0x80);
			value >>>= 7;
		}
		buf.writeByte((int) value);
	}

	private static long readVarLong(ByteBuf buf, int maxBytes) {
		long value = 0;
		for (int i = 0; i < maxBytes; i++) {
			byte b = buf.readByte();
			value |= (long) (b & 0x7F) << (7 * i);
			if ((b & 0x80) == 0) return value;
		}
		// In this stub, a var-number that is too long throws IllegalStateException. Minecraft's
		// VarInt and VarLong readers throw a plain RuntimeException, "VarInt too big" or "VarLong
		// too big".
		throw new IllegalStateException("Var-number longer than " + maxBytes + " bytes");
	}
}
