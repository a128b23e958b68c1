// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
	@Override public Number box() { return value; }
	@Override public String toString() { return value + "b"; }
}
