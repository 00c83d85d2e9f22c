// Stand-in for Mojang DataFixerUpper: writes a value as entries of an enclosing map.
package com.mojang.serialization;

public interface MapEncoder<A> {
    <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);
}
