// Stand-in helper: builds the primitive Codec constants from two lambdas over an erased DynamicOps.
package com.mojang.serialization;

import java.util.function.BiFunction;

final class Primitive<A> implements Codec<A> {

	private final String name;
	private final BiFunction<DynamicOps<Object>, A, Object> encoder;
	private final BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder;

	private Primitive(String name, BiFunction<DynamicOps<Object>, A, Object> encoder,
	                  BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
		this.name = name;
		this.encoder = encoder;
		this.decoder = decoder;
	}

	static <A> Codec<A> of(String name, BiFunction<DynamicOps<Object>, A, Object> encoder,
	                       BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
		return new Primitive<>(name, encoder, decoder);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
		return DataResult.success((T) encoder.apply((DynamicOps<Object>) ops, value));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decoder.apply((DynamicOps<Object>) ops, input);
	}

	@Override
	public String toString() {
		return name;
	}
}
