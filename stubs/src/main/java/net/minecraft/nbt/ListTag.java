// Stand-in for Minecraft's ListTag: an ordered list of NBT tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {

	private final List<Tag> tags = new ArrayList<>();

	@Override public Tag get(int index) { return tags.get(index); }
	@Override public int size() { return tags.size(); }
	@Override public Tag set(int index, Tag tag) { return tags.set(index, tag); }
	@Override public void add(int index, Tag tag) { tags.add(index, tag); }
	@Override public Tag remove(int index) { return tags.remove(index); }
}
