// Stand-in for Mojang DataFixerUpper: codec for maps with arbitrary keys; bad entries go into a partial result.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record UnboundedMapCodec<K, V>(Codec<K> keyCodec, Codec<V> elementCodec) implements Codec<Map<K, V>> {

    @Override
    public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
        RecordBuilder<T> builder = ops.mapBuilder();
        for (Map.Entry<K, V> entry : input.entrySet()) {
            builder.add(keyCodec.encodeStart(ops, entry.getKey()), elementCodec.encodeStart(ops, entry.getValue()));
        }
        return builder.build(prefix);
    }

    @Override
    public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> decode(ops, map)).map(r -> Pair.of(r, input));
    }

    public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, MapLike<T> input) {
        Map<K, V> read = new LinkedHashMap<>();
        DataResult<Boolean> result = DataResult.success(true);
        for (Pair<T, T> pair : (Iterable<Pair<T, T>>) input.entries()::iterator) {
            DataResult<K> key = keyCodec.parse(ops, pair.getFirst());
            DataResult<V> value = elementCodec.parse(ops, pair.getSecond());
            DataResult<Pair<K, V>> entry = key.apply2(Pair::of, value);
            var parsed = entry.resultOrPartial();
            if (parsed.isPresent()) {
                K k = parsed.get().getFirst();
                if (read.containsKey(k)) {
                    result = result.apply2((r, x) -> r, DataResult.error(() -> "Duplicate entry for key: '" + k + "'"));
                    continue;
                }
                read.put(k, parsed.get().getSecond());
            }
            result = result.apply2((r, x) -> r, entry);
        }
        Map<K, V> elements = Collections.unmodifiableMap(read);
        // Unlike DataFixerUpper, whose decode error ends with a list of the entries that were
        // missed, an error here carries only the key, value and duplicate messages.
        return result.map(r -> elements).setPartial(elements);
    }

    @Override
    public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]"; }
}
