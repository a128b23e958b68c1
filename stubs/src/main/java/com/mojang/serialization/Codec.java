// Stand-in for DataFixerUpper's Codec: encodes a value into any DynamicOps format and parses it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Here Codec is one interface with only encodeStart and parse. In DataFixerUpper it extends
 * Encoder and Decoder and also has decode, which returns the value paired with the input left
 * over.
 */
public interface Codec<A> {

	<T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	// ---- primitives

	Codec<Integer> INT = Primitive.of("int",
			(ops, value) -> ops.createInt(value),
			(ops, input) -> ops.getNumberValue(input).map(Number::intValue));
	Codec<Long> LONG = Primitive.of("long",
			(ops, value) -> ops.createLong(value),
			(ops, input) -> ops.getNumberValue(input).map(Number::longValue));
	Codec<Float> FLOAT = Primitive.of("float",
			(ops, value) -> ops.createFloat(value),
			(ops, input) -> ops.getNumberValue(input).map(Number::floatValue));
	Codec<Double> DOUBLE = Primitive.of("double",
			(ops, value) -> ops.createDouble(value),
			(ops, input) -> ops.getNumberValue(input).map(Number::doubleValue));
	Codec<Boolean> BOOL = Primitive.of("bool",
			(ops, value) -> ops.createBoolean(value),
			(ops, input) -> ops.getBooleanValue(input));
	Codec<String> STRING = Primitive.of("string",
			(ops, value) -> ops.createString(value),
			(ops, input) -> ops.getStringValue(input));

	static Codec<Integer> intRange(int min, int max) {
		return INT.validate(range(min, max));
	}

	static Codec<Float> floatRange(float min, float max) {
		return FLOAT.validate(range(min, max));
	}

	static Codec<Double> doubleRange(double min, double max) {
		return DOUBLE.validate(range(min, max));
	}

	private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> range(N min, N max) {
		return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
				? DataResult.success(value)
				: DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
	}

	// ---- combinators

	default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
	                              Function<? super S, ? extends DataResult<? extends A>> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
				return from.apply(value).<A>map(a -> a).flatMap(a -> self.encodeStart(ops, a));
			}

			@Override
			public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
				return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> s));
			}

			@Override
			public String toString() {
				return self + "[mapped]";
			}
		};
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
	                                  Function<? super S, ? extends A> from) {
		return flatXmap(to, s -> DataResult.success(from.apply(s)));
	}

	/** Checks every value both when it is parsed and when it is encoded. */
	default Codec<A> validate(Function<A, DataResult<A>> check) {
		return flatXmap(check, check);
	}

	default Codec<List<A>> listOf() {
		Codec<A> element = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> values) {
				List<T> out = new ArrayList<>(values.size());
				for (A value : values) {
					DataResult<T> encoded = element.encodeStart(ops, value);
					if (encoded instanceof DataResult.Error<T> error) return DataResult.error(error.messageSupplier());
					out.add(encoded.getOrThrow());
				}
				return DataResult.success(ops.createList(out));
			}

			@Override
			public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
				return ops.getList(input).flatMap(items -> {
					// Elements that fail are reported and left out of the partial result.
					List<A> good = new ArrayList<>(items.size());
					List<String> errors = new ArrayList<>();
					for (T item : items) {
						element.parse(ops, item).ifSuccess(good::add).ifError(e -> errors.add(e.message()));
					}
					List<A> result = Collections.unmodifiableList(good);
					return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
				});
			}

			@Override
			public String toString() {
				return "List[" + element + "]";
			}
		};
	}

	/** A map whose keys are written as the strings keyCodec produces. */
	static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> map) {
				Map<String, T> out = new LinkedHashMap<>();
				for (Map.Entry<K, V> entry : map.entrySet()) {
					DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
					DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
					if (key instanceof DataResult.Error<String> error) return DataResult.error(error.messageSupplier());
					if (value instanceof DataResult.Error<T> error) return DataResult.error(error.messageSupplier());
					out.put(key.getOrThrow(), value.getOrThrow());
				}
				return DataResult.success(ops.createMap(out));
			}

			@Override
			public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
				return ops.getMap(input).flatMap(entries -> {
					Map<K, V> good = new LinkedHashMap<>();
					List<String> errors = new ArrayList<>();
					entries.forEach((name, raw) -> {
						DataResult<K> key = keyCodec.parse(ops, ops.createString(name));
						DataResult<V> value = valueCodec.parse(ops, raw);
						key.ifError(e -> errors.add(e.message()));
						value.ifError(e -> errors.add(name + ": " + e.message()));
						if (key.isSuccess() && value.isSuccess()) good.put(key.getOrThrow(), value.getOrThrow());
					});
					Map<K, V> result = Collections.unmodifiableMap(good);
					return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
				});
			}

			@Override
			public String toString() {
				return "UnboundedMap[" + keyCodec + " -> " + valueCodec + "]";
			}
		};
	}

	/** Parses with the first codec, falling back to the second. */
	static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Either<F, S> value) {
				return value.map(f -> first.encodeStart(ops, f), s -> second.encodeStart(ops, s));
			}

			@Override
			public <T> DataResult<Either<F, S>> parse(DynamicOps<T> ops, T input) {
				DataResult<F> left = first.parse(ops, input);
				if (left.isSuccess()) return left.map(Either::left);
				DataResult<S> right = second.parse(ops, input);
				if (right.isSuccess()) return right.map(Either::right);
				return DataResult.error(() -> "Failed to parse either. First: " + left.error().orElseThrow().message()
						+ "; Second: " + right.error().orElseThrow().message());
			}

			@Override
			public String toString() {
				return "Either[" + first + ", " + second + "]";
			}
		};
	}

	// ---- fields

	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T raw = input.get(name);
				if (raw == null) return DataResult.error(() -> "No key " + name + " in " + input);
				return self.parse(ops, raw).mapError(message -> name + ": " + message);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
				return self.encodeStart(ops, value).map(encoded -> {
					out.put(name, encoded);
					return out;
				});
			}

			@Override
			public String toString() {
				return "Field[" + name + ": " + self + "]";
			}
		};
	}

	/** A field that may be missing (empty); a present but malformed value is an error. Empty is not written. */
	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
				T raw = input.get(name);
				if (raw == null) return DataResult.success(Optional.empty());
				return self.parse(ops, raw).<Optional<A>>map(Optional::of).mapError(message -> name + ": " + message);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
				if (value.isEmpty()) return DataResult.success(out);
				return self.encodeStart(ops, value.get()).map(encoded -> {
					out.put(name, encoded);
					return out;
				});
			}

			@Override
			public String toString() {
				return "OptionalField[" + name + ": " + self + "]";
			}
		};
	}

	/** A missing field reads as defaultValue; a value equal to the default is not written. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return optionalFieldOf(name).xmap(
				value -> value.orElse(defaultValue),
				value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
	}
}
