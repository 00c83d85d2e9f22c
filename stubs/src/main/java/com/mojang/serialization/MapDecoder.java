// Stand-in for Mojang DataFixerUpper: reads a value from entries of an enclosing map.
package com.mojang.serialization;

public interface MapDecoder<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
}
