// Stand-in for Mojang DataFixerUpper: a map field that may be absent (decodes to Optional.empty()).
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.Optional;

public class OptionalFieldCodec<A> extends MapCodec<Optional<A>> {
    private final String name;
    private final Codec<A> elementCodec;

    public OptionalFieldCodec(String name, Codec<A> elementCodec) {
        this.name = name;
        this.elementCodec = elementCodec;
    }

    @Override
    public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
        T value = input.get(name);
        if (value == null) return DataResult.success(Optional.empty());
        // This stub has no lenient mode: a present but unparsable value stays an error, as in the
        // library's optionalFieldOf, and never becomes Optional.empty().
        DataResult<A> parsed = elementCodec.parse(ops, value);
        return parsed.map(Optional::of).setPartial(parsed.resultOrPartial());
    }

    @Override
    public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        return input.isPresent() ? prefix.add(name, elementCodec.encodeStart(ops, input.get())) : prefix;
    }

    @Override
    public String toString() { return "OptionalFieldCodec[" + name + ": " + elementCodec + "]"; }
}
