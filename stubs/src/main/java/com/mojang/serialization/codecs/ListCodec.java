// Stand-in for Mojang DataFixerUpper: codec for lists; bad elements are dropped into a partial result.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public record ListCodec<E>(Codec<E> elementCodec, int minSize, int maxSize) implements Codec<List<E>> {

    @Override
    public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
        if (input.size() < minSize) return DataResult.error(() -> "List is too short: " + input.size() + ", expected range [" + minSize + "-" + maxSize + "]");
        if (input.size() > maxSize) return DataResult.error(() -> "List is too long: " + input.size() + ", expected range [" + minSize + "-" + maxSize + "]");
        DataResult<List<T>> elements = DataResult.success(new ArrayList<>(input.size()));
        for (E e : input) {
            elements = elements.apply2((list, t) -> { list.add(t); return list; }, elementCodec.encodeStart(ops, e));
        }
        return elements.flatMap(list -> ops.mergeToList(prefix, list));
    }

    @Override
    public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<E> elements = new ArrayList<>();
            List<T> failed = new ArrayList<>();
            DataResult<Boolean> result = DataResult.success(true);
            int total = 0;
            int overflow = 0;
            for (T value : (Iterable<T>) stream::iterator) {
                if (total >= maxSize) {
                    failed.add(value);
                    overflow++;
                    continue;
                }
                total++;
                DataResult<Pair<E, T>> element = elementCodec.decode(ops, value);
                if (element.isError()) failed.add(value);
                element.resultOrPartial().ifPresent(p -> elements.add(p.getFirst()));
                result = result.apply2((r, p) -> r, element);
            }
            if (overflow > 0) {
                int size = total + overflow;
                result = result.apply2((r, x) -> r, DataResult.error(() -> "List is too long: " + size + ", expected range [" + minSize + "-" + maxSize + "]"));
            }
            if (elements.size() < minSize) {
                int size = elements.size();
                result = result.apply2((r, x) -> r, DataResult.error(() -> "List is too short: " + size + ", expected range [" + minSize + "-" + maxSize + "]"));
            }
            Pair<List<E>, T> pair = Pair.of(Collections.unmodifiableList(elements), ops.createList(failed.stream()));
            return result.map(ignored -> pair).setPartial(pair);
        });
    }

    @Override
    public String toString() { return "ListCodec[" + elementCodec + "]"; }
}
