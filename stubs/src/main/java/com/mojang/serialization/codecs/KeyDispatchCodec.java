// Stand-in for Mojang DataFixerUpper: picks a sub-codec by a type key stored next to the value's fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.function.Function;

public class KeyDispatchCodec<K, V> extends MapCodec<V> {
    private final String typeKey;
    private final Codec<K> keyCodec;
    private final Function<? super V, ? extends DataResult<? extends K>> type;
    private final Function<? super K, ? extends DataResult<? extends MapCodec<? extends V>>> codec;

    public KeyDispatchCodec(String typeKey, Codec<K> keyCodec, Function<? super V, ? extends DataResult<? extends K>> type,
                            Function<? super K, ? extends DataResult<? extends MapCodec<? extends V>>> codec) {
        this.typeKey = typeKey;
        this.keyCodec = keyCodec;
        this.type = type;
        this.codec = codec;
    }

    @Override
    public <T> DataResult<V> decode(DynamicOps<T> ops, MapLike<T> input) {
        T elementName = input.get(typeKey);
        if (elementName == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
        // The element's fields are always read from the same map as the type key; the library's
        // codec reads them from a separate value entry when the ops compress maps.
        return keyCodec.parse(ops, elementName).flatMap(k -> codec.apply(k).<MapCodec<? extends V>>map(c -> c)
            .flatMap(c -> c.decode(ops, input).<V>map(v -> v)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RecordBuilder<T> encode(V input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        DataResult<? extends K> typeResult = type.apply(input);
        if (typeResult.isError()) return prefix.withErrorsFrom(typeResult);
        K key = typeResult.getOrThrow();
        DataResult<? extends MapCodec<? extends V>> codecResult = codec.apply(key);
        if (codecResult.isError()) return prefix.withErrorsFrom(codecResult);
        MapCodec<V> elementCodec = (MapCodec<V>) codecResult.getOrThrow();
        prefix.add(typeKey, keyCodec.encodeStart(ops, key));
        return elementCodec.encode(input, ops, prefix);
    }

    @Override
    public String toString() { return "KeyDispatchCodec[" + keyCodec + " " + type + " " + codec + "]"; }
}
