// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
	@Override public Number box() { return value; }
	@Override public String toString() { return value + "f"; }
}
