// Stand-in for Minecraft's DoubleTag: an NBT double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
	@Override public Number box() { return value; }
	@Override public String toString() { return value + "d"; }
}
