// Stand-in for Minecraft's NumericTag: an NBT number of some width.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
	Number box();
}
