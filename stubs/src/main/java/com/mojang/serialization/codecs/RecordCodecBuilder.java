// Stand-in for Mojang DataFixerUpper: builds record codecs from named fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private interface FieldsEncoder<O> {
        <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix);
    }

    private final Function<O, F> getter;
    private final FieldsEncoder<O> encoder;
    private final MapDecoder<F> decoder;

    private RecordCodecBuilder(Function<O, F> getter, FieldsEncoder<O> encoder, MapDecoder<F> decoder) {
        this.getter = getter;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public Function<O, F> getter() { return getter; }

    public static <O> Instance<O> instance() { return new Instance<>(); }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, String name, Codec<F> fieldCodec) {
        return of(getter, fieldCodec.fieldOf(name));
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, new FieldsEncoder<>() {
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return codec.encode(getter.apply(input), ops, prefix);
            }
        }, codec);
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F instance) {
        return new RecordCodecBuilder<>(o -> instance, new FieldsEncoder<>() {
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) { return prefix; }
        }, new MapDecoder<>() {
            public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) { return DataResult.success(instance); }
        });
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return build(builder.apply(instance()));
    }

    public static <O> MapCodec<O> build(RecordCodecBuilder<O, O> builder) {
        return MapCodec.of(builder.encoder::encode, builder.decoder, () -> "RecordCodec[" + builder.decoder + "]");
    }

    private static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], R> function) {
        return new RecordCodecBuilder<>(o -> {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) values[i] = fields.get(i).getter.apply(o);
            return function.apply(values);
        }, new FieldsEncoder<>() {
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                RecordBuilder<T> builder = prefix;
                for (RecordCodecBuilder<O, ?> field : fields) builder = field.encoder.encode(input, ops, builder);
                return builder;
            }
        }, new MapDecoder<>() {
            public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                DataResult<Object[]> values = DataResult.success(new Object[fields.size()]);
                for (int i = 0; i < fields.size(); i++) {
                    int index = i;
                    values = values.apply2((array, value) -> { array[index] = value; return array; }, fields.get(i).decoder.decode(ops, input));
                }
                return values.map(function);
            }

            public String toString() { return fields.stream().map(f -> String.valueOf(f.decoder)).toList().toString(); }
        });
    }

    /**
     * In this stub, Instance offers only point and group, and group takes at most seven fields;
     * the library's Instance accepts up to sixteen and also has stable, deprecated and the
     * applicative map and ap methods.
     */
    public static final class Instance<O> {
        public <A> RecordCodecBuilder<O, A> point(A value) { return RecordCodecBuilder.point(value); }

        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new P1<>(List.of(t1));
        }
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(List.of(t1, t2));
        }
        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new P3<>(List.of(t1, t2, t3));
        }
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new P4<>(List.of(t1, t2, t3, t4));
        }
        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new P5<>(List.of(t1, t2, t3, t4, t5));
        }
        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new P6<>(List.of(t1, t2, t3, t4, t5, t6));
        }
        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            return new P7<>(List.of(t1, t2, t3, t4, t5, t6, t7));
        }
    }

    public static final class P1<O, T1> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P1(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<T1, R> function) {
            return combine(fields, v -> function.apply((T1) v[0]));
        }
    }
    public static final class P2<O, T1, T2> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P2(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<T1, T2, R> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }
    public static final class P3<O, T1, T2, T3> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P3(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function3<T1, T2, T3, R> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }
    public static final class P4<O, T1, T2, T3, T4> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P4(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function4<T1, T2, T3, T4, R> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }
    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P5(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }
    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P6(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }
    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        P7(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return combine(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }
}
