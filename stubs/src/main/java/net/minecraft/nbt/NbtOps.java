// Stand-in for Minecraft's NbtOps: DynamicOps over the NBT Tag classes.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles no short, byte array, int array or long array tags, all of which the game's NbtOps
 * supports.
 */
public final class NbtOps implements DynamicOps<Tag> {

	public static final NbtOps INSTANCE = new NbtOps();

	private NbtOps() {}

	@Override public Tag empty() { return EndTag.INSTANCE; }
	@Override public Tag createInt(int value) { return new IntTag(value); }
	@Override public Tag createLong(long value) { return new LongTag(value); }
	@Override public Tag createFloat(float value) { return new FloatTag(value); }
	@Override public Tag createDouble(double value) { return new DoubleTag(value); }
	@Override public Tag createBoolean(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }
	@Override public Tag createString(String value) { return new StringTag(value); }

	@Override
	public Tag createList(List<Tag> values) {
		ListTag list = new ListTag();
		list.addAll(values);
		return list;
	}

	@Override
	public Tag createMap(Map<String, Tag> entries) {
		CompoundTag compound = new CompoundTag();
		entries.forEach((key, tag) -> {
			if (tag != EndTag.INSTANCE) compound.put(key, tag);
		});
		return compound;
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		if (input instanceof NumericTag number) return DataResult.success(number.box());
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(Tag input) {
		if (input instanceof NumericTag number) return DataResult.success(number.box().intValue() != 0);
		return DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		if (input instanceof StringTag string) return DataResult.success(string.value());
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<List<Tag>> getList(Tag input) {
		if (input instanceof ListTag list) return DataResult.success(List.copyOf(list));
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<String, Tag>> getMap(Tag input) {
		if (input instanceof CompoundTag compound) {
			Map<String, Tag> entries = new LinkedHashMap<>();
			compound.keySet().forEach(key -> entries.put(key, compound.get(key)));
			return DataResult.success(entries);
		}
		return DataResult.error(() -> "Not a compound tag: " + input);
	}

	@Override
	public <U> U convertTo(DynamicOps<U> target, Tag input) {
		return switch (input) {
			case CompoundTag compound -> {
				Map<String, U> entries = new LinkedHashMap<>();
				compound.keySet().forEach(key -> entries.put(key, convertTo(target, compound.get(key))));
				yield target.createMap(entries);
			}
			case ListTag list -> {
				List<U> values = new ArrayList<>(list.size());
				list.forEach(tag -> values.add(convertTo(target, tag)));
				yield target.createList(values);
			}
			case StringTag string -> target.createString(string.value());
			// A byte becomes an int here, where the game's NbtOps calls createByte, so a target
			// format that keeps bytes apart sees another type.
			case ByteTag b -> target.createInt(b.value());
			case IntTag i -> target.createInt(i.value());
			case LongTag l -> target.createLong(l.value());
			case FloatTag f -> target.createFloat(f.value());
			case DoubleTag d -> target.createDouble(d.value());
			default -> target.empty();
		};
	}
}
