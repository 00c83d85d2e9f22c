// Stand-in for Mojang DataFixerUpper: a paired encoder and decoder with the usual combinators.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.FieldDecoder;
import com.mojang.serialization.codecs.FieldEncoder;
import com.mojang.serialization.codecs.KeyDispatchCodec;
import com.mojang.serialization.codecs.ListCodec;
import com.mojang.serialization.codecs.OptionalFieldCodec;
import com.mojang.serialization.codecs.PrimitiveCodec;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]");
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return encoder.encode(input, ops, prefix); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return decoder.decode(ops, input); }
            public String toString() { return name; }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    /**
     * The supplier is called once, when the codec is built, so every decode returns that same
     * value; the library's unit calls the supplier again on each decode.
     */
    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value.get()).codec(); }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) { return list(elementCodec, 0, Integer.MAX_VALUE); }

    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) { return new ListCodec<>(elementCodec, minSize, maxSize); }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N minInclusive, N maxInclusive) {
        return value -> value.compareTo(minInclusive) >= 0 && value.compareTo(maxInclusive) <= 0
            ? DataResult.success(value)
            : DataResult.error(() -> "Value " + value + " outside of range [" + minInclusive + ":" + maxInclusive + "]", value);
    }

    static Codec<Integer> intRange(int minInclusive, int maxInclusive) { return INT.validate(checkRange(minInclusive, maxInclusive)); }

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
        public <T> T write(DynamicOps<T> ops, Boolean value) { return ops.createBoolean(value); }
        public String toString() { return "Bool"; }
    };

    PrimitiveCodec<Byte> BYTE = new PrimitiveCodec<>() {
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::byteValue); }
        public <T> T write(DynamicOps<T> ops, Byte value) { return ops.createByte(value); }
        public String toString() { return "Byte"; }
    };

    PrimitiveCodec<Short> SHORT = new PrimitiveCodec<>() {
        public <T> DataResult<Short> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::shortValue); }
        public <T> T write(DynamicOps<T> ops, Short value) { return ops.createShort(value); }
        public String toString() { return "Short"; }
    };

    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
        public <T> T write(DynamicOps<T> ops, Integer value) { return ops.createInt(value); }
        public String toString() { return "Int"; }
    };

    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::longValue); }
        public <T> T write(DynamicOps<T> ops, Long value) { return ops.createLong(value); }
        public String toString() { return "Long"; }
    };

    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::floatValue); }
        public <T> T write(DynamicOps<T> ops, Float value) { return ops.createFloat(value); }
        public String toString() { return "Float"; }
    };

    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::doubleValue); }
        public <T> T write(DynamicOps<T> ops, Double value) { return ops.createDouble(value); }
        public String toString() { return "Double"; }
    };

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        public <T> T write(DynamicOps<T> ops, String value) { return ops.createString(value); }
        public String toString() { return "String"; }
    };

    default Codec<List<A>> listOf() { return list(this); }

    default Codec<List<A>> listOf(int minSize, int maxSize) { return list(this, minSize, maxSize); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(comap(from), map(to), this + "[xmapped]");
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(comap(from), flatMap(to), this + "[comapFlatMapped]");
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return of(flatComap(from), flatMap(to), this + "[flatXmapped]");
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) { return flatXmap(checker, checker); }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(new FieldEncoder<>(name, this), new FieldDecoder<>(name, this), () -> "Field[" + name + ": " + this + "]");
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return new OptionalFieldCodec<>(name, this); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<A> promotePartial(Consumer<String> onError) {
        return of(this, Decoder.super.promotePartial(onError), this + "[promotePartial]");
    }

    default Codec<A> orElse(A value) { return orElse(e -> {}, value); }

    default Codec<A> orElse(Consumer<String> onError, A value) { return orElseGet(onError, () -> value); }

    default Codec<A> orElseGet(Consumer<String> onError, Supplier<? extends A> value) {
        Codec<A> self = this;
        return of(this, new Decoder<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                result.error().ifPresent(e -> onError.accept(e.message()));
                return DataResult.success(result.result().orElseGet(() -> Pair.of(value.get(), input)));
            }
        }, this + "[orElse]");
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return new KeyDispatchCodec<A, E>(typeKey, this, e -> DataResult.success(type.apply(e)), a -> DataResult.success(codec.apply(a)));
    }

}
