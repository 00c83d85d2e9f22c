// Stand-in for Mojang DataFixerUpper: reads a value (plus the unread rest) from a serialized form.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;
import java.util.function.Function;

public interface Decoder<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default <B> Decoder<B> map(Function<? super A, ? extends B> function) {
        Decoder<A> self = this;
        return new Decoder<>() {
            public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of(function.apply(p.getFirst()), p.getSecond()));
            }
            public String toString() { return self + "[mapped]"; }
        };
    }

    default <B> Decoder<B> flatMap(Function<? super A, ? extends DataResult<? extends B>> function) {
        Decoder<A> self = this;
        return new Decoder<>() {
            public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> function.apply(p.getFirst()).map(r -> Pair.<B, T>of(r, p.getSecond())));
            }
            public String toString() { return self + "[flatMapped]"; }
        };
    }

    default Decoder<A> promotePartial(Consumer<String> onError) {
        Decoder<A> self = this;
        return new Decoder<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return self.decode(ops, input).promotePartial(onError); }
            public String toString() { return self + "[promotePartial]"; }
        };
    }
}
