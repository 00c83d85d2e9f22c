// Stand-in for Mojang DataFixerUpper: operations to build and read one serialized format (JSON, NBT, ...).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    default T emptyMap() { return createMap(Map.of()); }

    <U> U convertTo(DynamicOps<U> outOps, T input);

    DataResult<Number> getNumberValue(T input);

    default Number getNumberValue(T input, Number defaultValue) { return getNumberValue(input).result().orElse(defaultValue); }

    T createNumeric(Number i);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    DataResult<String> getStringValue(T input);

    T createString(String value);

    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!java.util.Objects.equals(prefix, empty())) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        }
        return DataResult.success(value);
    }

    DataResult<T> mergeToList(T list, T value);

    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> result = DataResult.success(list);
        for (T value : values) result = result.flatMap(r -> mergeToList(r, value));
        return result;
    }

    DataResult<T> mergeToMap(T map, T key, T value);

    default DataResult<T> mergeToMap(T map, Map<T, T> values) { return mergeToMap(map, MapLike.forMap(values, this)); }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Pair<T, T> entry : (Iterable<Pair<T, T>>) values.entries()::iterator) {
            result = result.flatMap(r -> mergeToMap(r, entry.getFirst(), entry.getSecond()));
        }
        return result;
    }

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T createMap(Stream<Pair<T, T>> map);

    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).flatMap(s -> {
            try {
                // Duplicate keys never reach the catch here, because put keeps the last value for
                // a key; the library's getMap collects into a map that throws
                // IllegalStateException on a repeated key and so returns the "Error while building
                // map" error.
                Map<T, T> map = new LinkedHashMap<>();
                s.forEach(p -> map.put(p.getFirst(), p.getSecond()));
                return DataResult.success(MapLike.forMap(map, this));
            } catch (IllegalStateException e) {
                return DataResult.error(() -> "Error while building map: " + e.getMessage());
            }
        });
    }

    DataResult<Stream<T>> getStream(T input);

    default DataResult<Consumer<Consumer<T>>> getList(T input) { return getStream(input).map(s -> s::forEach); }

    T createList(Stream<T> input);

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            if (!list.stream().allMatch(e -> getNumberValue(e).isSuccess())) return DataResult.error(() -> "Some elements are not ints: " + input);
            return DataResult.success(list.stream().mapToInt(e -> getNumberValue(e).getOrThrow().intValue()));
        });
    }

    default T createIntList(IntStream input) { return createList(input.mapToObj(this::createInt)); }

    T remove(T input, String key);

    default DataResult<T> get(T input, String key) { return getGeneric(input, createString(key)); }

    default DataResult<T> getGeneric(T input, T key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No element " + key + " in the map " + input) : DataResult.success(value);
        });
    }

    default T set(T input, String key, T value) { return mergeToMap(input, createString(key), value).result().orElse(input); }

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
    }

    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
            .map(e -> Pair.of(convertTo(outOps, e.getFirst()), convertTo(outOps, e.getSecond()))));
    }
}
