// Stand-in for Mojang DataFixerUpper: reads a required value from one named key of a map.
package com.mojang.serialization.codecs;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.MapLike;

public class FieldDecoder<A> implements MapDecoder<A> {
    private final String name;
    private final Decoder<A> elementCodec;

    public FieldDecoder(String name, Decoder<A> elementCodec) {
        this.name = name;
        this.elementCodec = elementCodec;
    }

    @Override
    public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
        T value = input.get(name);
        if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
        return elementCodec.parse(ops, value);
    }

    @Override
    public String toString() { return "FieldDecoder[" + name + ": " + elementCodec + "]"; }
}
