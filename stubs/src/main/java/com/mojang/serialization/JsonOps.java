// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {

	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {}

	@Override public JsonElement empty() { return JsonNull.INSTANCE; }
	@Override public JsonElement createInt(int value) { return new JsonPrimitive(value); }
	@Override public JsonElement createLong(long value) { return new JsonPrimitive(value); }
	@Override public JsonElement createFloat(float value) { return new JsonPrimitive(value); }
	@Override public JsonElement createDouble(double value) { return new JsonPrimitive(value); }
	@Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
	@Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

	@Override
	public JsonElement createList(List<JsonElement> values) {
		JsonArray array = new JsonArray(values.size());
		values.forEach(array::add);
		return array;
	}

	@Override
	public JsonElement createMap(Map<String, JsonElement> entries) {
		JsonObject object = new JsonObject();
		entries.forEach(object::add);
		return object;
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isNumber()) return DataResult.success(primitive.getAsNumber());
			if (primitive.isBoolean()) return DataResult.success(primitive.getAsBoolean() ? 1 : 0);
		}
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isBoolean()) return DataResult.success(primitive.getAsBoolean());
			if (primitive.isNumber()) return DataResult.success(primitive.getAsNumber().intValue() != 0);
		}
		return DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive && primitive.isString()) return DataResult.success(primitive.getAsString());
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<List<JsonElement>> getList(JsonElement input) {
		if (input instanceof JsonArray array) return DataResult.success(array.asList());
		return DataResult.error(() -> "Not a json array: " + input);
	}

	@Override
	public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
		if (input instanceof JsonObject object) return DataResult.success(object.asMap());
		return DataResult.error(() -> "Not a json object: " + input);
	}

	@Override
	public <U> U convertTo(DynamicOps<U> target, JsonElement input) {
		if (input instanceof JsonObject object) {
			Map<String, U> entries = new LinkedHashMap<>();
			object.entrySet().forEach(e -> {
				if (!e.getValue().isJsonNull()) entries.put(e.getKey(), convertTo(target, e.getValue()));
			});
			return target.createMap(entries);
		}
		if (input instanceof JsonArray array) {
			List<U> values = new ArrayList<>();
			array.forEach(e -> {
				if (!e.isJsonNull()) values.add(convertTo(target, e));
			});
			return target.createList(values);
		}
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isBoolean()) return target.createBoolean(primitive.getAsBoolean());
			if (primitive.isString()) return target.createString(primitive.getAsString());
			// Whole numbers become int or long, the rest double.
			BigDecimal number = primitive.getAsBigDecimal();
			try {
				long whole = number.longValueExact();
				// Whole numbers become only int or long here. DataFixerUpper's JsonOps instead
				// picks the narrowest of byte, short, int and long that holds the value exactly.
				return (int) whole == whole ? target.createInt((int) whole) : target.createLong(whole);
			} catch (ArithmeticException fractional) {
				// Fractional numbers always become double here. DataFixerUpper's JsonOps makes a
				// float when the value comes back unchanged from a round trip through float.
				return target.createDouble(number.doubleValue());
			}
		}
		return target.empty();
	}
}
