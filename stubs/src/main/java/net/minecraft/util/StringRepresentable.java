// Stand-in for Minecraft's StringRepresentable: a value with a stable serialized name; enums of them get a codec by name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {

	String getSerializedName();

	static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
		return new EnumCodec<>(values.get());
	}

	/** Reads and writes an enum constant as its serialized name. */
	final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {

		private final Map<String, E> byName = new LinkedHashMap<>();

		EnumCodec(E[] values) {
			for (E value : values) byName.put(value.getSerializedName(), value);
		}

		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E value) {
			return DataResult.success(ops.createString(value.getSerializedName()));
		}

		@Override
		public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input).flatMap(name -> {
				E value = byName.get(name);
				return value != null ? DataResult.success(value)
						: DataResult.error(() -> "Unknown element name: " + name + " (expected one of " + byName.keySet() + ")");
			});
		}

		@Override
		public String toString() {
			return "Enum" + byName.keySet();
		}
	}
}
