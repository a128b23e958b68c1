// Stand-in for Minecraft's Tag: one node of an NBT tree (compound, list, string, number, end).
package net.minecraft.nbt;

public interface Tag {
}
