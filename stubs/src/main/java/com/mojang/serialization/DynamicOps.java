// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one serialized format (JSON, NBT).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {

	/** The format's "nothing" value (JSON null, NBT end tag). */
	T empty();

	T createInt(int value);

	T createLong(long value);

	T createFloat(float value);

	T createDouble(double value);

	T createBoolean(boolean value);

	T createString(String value);

	T createList(List<T> values);

	/** A map/object; keys keep their order. */
	T createMap(Map<String, T> entries);

	DataResult<Number> getNumberValue(T input);

	DataResult<Boolean> getBooleanValue(T input);

	DataResult<String> getStringValue(T input);

	DataResult<List<T>> getList(T input);

	/** The entries of a map/object, in order. */
	DataResult<Map<String, T>> getMap(T input);

	/** Rebuilds a value of this format in another format. */
	<U> U convertTo(DynamicOps<U> target, T input);
}
