// Stand-in for Minecraft's RegistryFriendlyByteBuf: the FriendlyByteBuf payloads are written to (the
// registries it carries in the game are not needed here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

	public RegistryFriendlyByteBuf(ByteBuf source) {
		super(source);
	}
}
