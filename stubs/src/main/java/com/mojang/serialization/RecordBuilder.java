// Stand-in for Mojang DataFixerUpper: accumulates map entries (and errors) before merging them into a prefix.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    RecordBuilder<T> mapError(UnaryOperator<String> onError);

    DataResult<T> build(T prefix);

    default DataResult<T> build(DataResult<T> prefix) { return prefix.flatMap(this::build); }

    default RecordBuilder<T> add(String key, T value) { return add(ops().createString(key), value); }

    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }

    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) { return add(key, encoder.encodeStart(ops(), value)); }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private DataResult<Map<T, T>> builder = DataResult.success(new LinkedHashMap<>());

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        public DynamicOps<T> ops() { return ops; }

        private static <T> Map<T, T> with(Map<T, T> map, T key, T value) {
            Map<T, T> copy = new LinkedHashMap<>(map);
            copy.put(key, value);
            return copy;
        }

        public RecordBuilder<T> add(T key, T value) {
            builder = builder.map(m -> with(m, key, value));
            return this;
        }

        public RecordBuilder<T> add(T key, DataResult<T> value) {
            builder = builder.apply2((m, v) -> with(m, key, v), value);
            return this;
        }

        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            builder = builder.apply2((m, kv) -> with(m, kv.getFirst(), kv.getSecond()), key.apply2(Pair::of, value));
            return this;
        }

        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            builder = builder.flatMap(m -> result.map(r -> m).setPartial(m));
            return this;
        }

        public RecordBuilder<T> mapError(UnaryOperator<String> onError) {
            builder = builder.mapError(onError);
            return this;
        }

        public DataResult<T> build(T prefix) {
            DataResult<T> result = builder.flatMap(m -> ops.mergeToMap(prefix, m));
            builder = DataResult.success(new LinkedHashMap<>());
            return result;
        }
    }
}
