// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf that reads and writes through to the buffer it wraps.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

import java.nio.ByteOrder;

// Netty's public delegating ByteBuf is SwappedByteBuf, which flips byte order; wrapping the source's
// little-endian view flips it back, so every call lands on the source with its own (big-endian) order.
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {

	public FriendlyByteBuf(ByteBuf source) {
		super(source.order(ByteOrder.LITTLE_ENDIAN));
	}
}
