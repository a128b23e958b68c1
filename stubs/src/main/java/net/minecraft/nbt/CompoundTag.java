// Stand-in for Minecraft's CompoundTag: named NBT tags; its CODEC carries it through any DynamicOps format.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

public final class CompoundTag implements Tag {

	public static final Codec<CompoundTag> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
			return DataResult.success(NbtOps.INSTANCE.convertTo(ops, value));
		}

		@Override
		public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
			return ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag tag
					? DataResult.success(tag)
					: DataResult.error(() -> "Not a compound tag: " + input);
		}

		@Override
		public String toString() {
			return "CompoundTag";
		}
	};

	/**
	 * Keeps insertion order, while the game's CompoundTag stores its tags in a HashMap with no set
	 * order.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	/** Sets key to tag; returns the tag it replaced, if any. */
	public @Nullable Tag put(String key, Tag tag) {
		return tags.put(key, tag);
	}

	public @Nullable Tag get(String key) {
		return tags.get(key);
	}

	public Set<String> keySet() {
		return tags.keySet();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag other && tags.equals(other.tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
	}
}
