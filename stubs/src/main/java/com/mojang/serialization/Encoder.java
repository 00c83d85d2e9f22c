// Stand-in for Mojang DataFixerUpper: turns a value into a serialized form through DynamicOps.
package com.mojang.serialization;

import java.util.function.Function;

public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default <B> Encoder<B> comap(Function<? super B, ? extends A> function) {
        Encoder<A> self = this;
        return new Encoder<>() {
            public <T> DataResult<T> encode(B input, DynamicOps<T> ops, T prefix) { return self.encode(function.apply(input), ops, prefix); }
            public String toString() { return self + "[comapped]"; }
        };
    }

    default <B> Encoder<B> flatComap(Function<? super B, ? extends DataResult<? extends A>> function) {
        Encoder<A> self = this;
        return new Encoder<>() {
            public <T> DataResult<T> encode(B input, DynamicOps<T> ops, T prefix) {
                DataResult<? extends A> a = function.apply(input);
                // On an error this stub drops any partial value and encodes nothing, whereas the
                // library's flatComap flatMaps the result and still encodes a partial value.
                return a.result().isPresent()
                    ? self.encode(a.result().get(), ops, prefix)
                    : DataResult.error(() -> a.error().orElseThrow().message());
            }
            public String toString() { return self + "[flatComapped]"; }
        };
    }
}
