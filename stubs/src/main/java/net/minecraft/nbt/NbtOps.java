// Stand-in for Minecraft (NBT): DynamicOps over NBT tags (maps as CompoundTag, lists as ListTag, booleans as bytes).
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public Tag emptyMap() { return new CompoundTag(); }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        return switch (input) {
            case EndTag end -> outOps.empty();
            case ByteTag t -> outOps.createByte(t.value());
            case ShortTag t -> outOps.createShort(t.value());
            case IntTag t -> outOps.createInt(t.value());
            case LongTag t -> outOps.createLong(t.value());
            case FloatTag t -> outOps.createFloat(t.value());
            case DoubleTag t -> outOps.createDouble(t.value());
            case StringTag t -> outOps.createString(t.value());
            case IntArrayTag t -> outOps.createIntList(Arrays.stream(t.getAsIntArray()));
            case ListTag t -> convertList(outOps, t);
            case CompoundTag t -> convertMap(outOps, t);
            default -> throw new IllegalStateException("Unknown tag type: " + input);
        };
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public Tag createNumeric(Number i) { return DoubleTag.valueOf(i.doubleValue()); }

    @Override
    public Tag createByte(byte value) { return ByteTag.valueOf(value); }

    @Override
    public Tag createShort(short value) { return ShortTag.valueOf(value); }

    @Override
    public Tag createInt(int value) { return IntTag.valueOf(value); }

    @Override
    public Tag createLong(long value) { return LongTag.valueOf(value); }

    @Override
    public Tag createFloat(float value) { return FloatTag.valueOf(value); }

    @Override
    public Tag createDouble(double value) { return DoubleTag.valueOf(value); }

    @Override
    public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag(String value) ? DataResult.success(value) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) { return mergeToList(list, List.of(value)); }

    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        ListTag result = new ListTag();
        switch (list) {
            case EndTag end -> { }
            case ListTag existing -> existing.forEach(t -> result.add(t.copy()));
            // An int array with values appended becomes a ListTag of IntTags here, even when every
            // new value is an IntTag; the game keeps an IntArrayTag in that case.
            case IntArrayTag existing -> Arrays.stream(existing.getAsIntArray()).forEach(i -> result.add(IntTag.valueOf(i)));
            default -> { return DataResult.error(() -> "mergeToList called with not a list: " + list, list); }
        }
        result.addAll(values);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag(String name))) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag result = map instanceof CompoundTag compound ? compound.shallowCopy() : new CompoundTag();
        result.put(name, value);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, MapLike<Tag> values) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        CompoundTag result = map instanceof CompoundTag compound ? compound.shallowCopy() : new CompoundTag();
        List<Tag> missed = new ArrayList<>();
        values.entries().forEach(entry -> {
            if (entry.getFirst() instanceof StringTag(String name)) result.put(name, entry.getSecond());
            else missed.add(entry.getFirst());
        });
        if (!missed.isEmpty()) return DataResult.error(() -> "some keys are not strings: " + missed, result);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(compound.entrySet().stream().map(e -> Pair.of(createString(e.getKey()), e.getValue())));
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(new MapLike<>() {
            // A key that is not a string gives null here, where the game's MapLike throws an
            // UnsupportedOperationException.
            public Tag get(Tag key) { return key instanceof StringTag(String name) ? compound.get(name) : null; }
            public Tag get(String key) { return compound.get(key); }
            public Stream<Pair<Tag, Tag>> entries() { return getMapValues(compound).getOrThrow(); }
            public String toString() { return "MapLike[" + compound + "]"; }
        });
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag result = new CompoundTag();
        map.forEach(p -> {
            if (!(p.getFirst() instanceof StringTag(String name))) throw new UnsupportedOperationException("Cannot create map with non-string key: " + p.getFirst());
            result.put(name, p.getSecond());
        });
        return result;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag list -> DataResult.success(new ArrayList<>(list).stream());
            case IntArrayTag array -> DataResult.success(Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public Tag createList(Stream<Tag> input) { return new ListTag(new ArrayList<>(input.toList())); }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag array) return DataResult.success(Arrays.stream(array.getAsIntArray()));
        return DynamicOps.super.getIntStream(input);
    }

    /**
     * Only int streams become an array tag here: byte and long lists fall back to the DynamicOps
     * defaults and become ListTags, where the game's NbtOps writes a ByteArrayTag or a
     * LongArrayTag.
     */
    @Override
    public Tag createIntList(IntStream input) { return new IntArrayTag(input.toArray()); }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag compound) {
            CompoundTag result = compound.shallowCopy();
            result.remove(key);
            return result;
        }
        return input;
    }

    @Override
    public String toString() { return "NBT"; }
}
