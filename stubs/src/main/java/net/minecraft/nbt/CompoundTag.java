// Stand-in for Minecraft (NBT): a string-keyed map of tags with the 1.21.5+ Optional-returning getters.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

public final class CompoundTag implements Tag {
    /** Any map value, carried over into NBT as it is (the game's CompoundTag.CODEC). */
    public static final Codec<CompoundTag> CODEC = Codec.of(
            new com.mojang.serialization.Encoder<>() {
                @Override
                public <T> com.mojang.serialization.DataResult<T> encode(CompoundTag tag, DynamicOps<T> ops, T prefix) {
                    return com.mojang.serialization.DataResult.success(NbtOps.INSTANCE.convertTo(ops, tag));
                }
            },
            new com.mojang.serialization.Decoder<>() {
                @Override
                public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
                    Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
                    return tag instanceof CompoundTag compound
                            ? com.mojang.serialization.DataResult.success(com.mojang.datafixers.util.Pair.of(compound, ops.empty()))
                            : com.mojang.serialization.DataResult.error(() -> "Not a compound tag: " + tag);
                }
            });

    private static final Logger LOGGER = LoggerFactory.getLogger(CompoundTag.class);
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    /**
     * Keeps keys in insertion order, so keySet, entrySet, forEach and toString follow the order of
     * put; the game's CompoundTag is backed by a HashMap, whose order is not insertion order.
     */
    public CompoundTag() { this(new LinkedHashMap<>()); }

    private CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    public Set<String> keySet() { return tags.keySet(); }

    public Set<Map.Entry<String, Tag>> entrySet() { return tags.entrySet(); }

    public void forEach(BiConsumer<String, Tag> action) { tags.forEach(action); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }

    public void putShort(String key, short value) { put(key, ShortTag.valueOf(value)); }

    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }

    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }

    public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }

    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf(value)); }

    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Tag remove(String key) { return tags.remove(key); }

    private Optional<Tag> find(String key) { return Optional.ofNullable(tags.get(key)); }

    public Optional<Byte> getByte(String key) { return find(key).flatMap(Tag::asByte); }

    public byte getByteOr(String key, byte defaultValue) { return getByte(key).orElse(defaultValue); }

    public Optional<Short> getShort(String key) { return find(key).flatMap(Tag::asShort); }

    public short getShortOr(String key, short defaultValue) { return getShort(key).orElse(defaultValue); }

    public Optional<Integer> getInt(String key) { return find(key).flatMap(Tag::asInt); }

    public int getIntOr(String key, int defaultValue) { return getInt(key).orElse(defaultValue); }

    public Optional<Long> getLong(String key) { return find(key).flatMap(Tag::asLong); }

    public long getLongOr(String key, long defaultValue) { return getLong(key).orElse(defaultValue); }

    public Optional<Float> getFloat(String key) { return find(key).flatMap(Tag::asFloat); }

    public float getFloatOr(String key, float defaultValue) { return getFloat(key).orElse(defaultValue); }

    public Optional<Double> getDouble(String key) { return find(key).flatMap(Tag::asDouble); }

    public double getDoubleOr(String key, double defaultValue) { return getDouble(key).orElse(defaultValue); }

    public Optional<Boolean> getBoolean(String key) { return find(key).flatMap(Tag::asBoolean); }

    public boolean getBooleanOr(String key, boolean defaultValue) { return getBoolean(key).orElse(defaultValue); }

    public Optional<String> getString(String key) { return find(key).flatMap(Tag::asString); }

    public String getStringOr(String key, String defaultValue) { return getString(key).orElse(defaultValue); }

    public Optional<int[]> getIntArray(String key) { return find(key).flatMap(Tag::asIntArray); }

    public Optional<CompoundTag> getCompound(String key) { return find(key).flatMap(Tag::asCompound); }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(String key) { return find(key).flatMap(Tag::asList); }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    public <T> void store(String key, Codec<T> codec, T value) { store(key, codec, NbtOps.INSTANCE, value); }

    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        put(key, codec.encodeStart(ops, value).getOrThrow());
    }

    public <T> void store(MapCodec<T> codec, T value) { store(codec, NbtOps.INSTANCE, value); }

    public <T> void store(MapCodec<T> codec, DynamicOps<Tag> ops, T value) {
        Tag encoded = codec.codec().encodeStart(ops, value).getOrThrow();
        merge(encoded.asCompound().orElseThrow(() -> new IllegalStateException("Map codec did not produce a compound: " + encoded)));
    }

    public <T> Optional<T> read(String key, Codec<T> codec) { return read(key, codec, NbtOps.INSTANCE); }

    public <T> Optional<T> read(String key, Codec<T> codec, DynamicOps<Tag> ops) {
        Tag tag = get(key);
        if (tag == null) return Optional.empty();
        return codec.parse(ops, tag).resultOrPartial(error -> LOGGER.error("Failed to read field ({}={}): {}", key, tag, error));
    }

    public <T> Optional<T> read(MapCodec<T> codec) { return read(codec, NbtOps.INSTANCE); }

    public <T> Optional<T> read(MapCodec<T> codec, DynamicOps<Tag> ops) {
        return codec.codec().parse(ops, this).resultOrPartial(error -> LOGGER.error("Failed to read value ({}): {}", this, error));
    }

    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag incoming && tags.get(entry.getKey()) instanceof CompoundTag existing) {
                existing.merge(incoming);
            } else {
                put(entry.getKey(), value.copy());
            }
        }
        return this;
    }

    public CompoundTag shallowCopy() { return new CompoundTag(new LinkedHashMap<>(tags)); }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public Optional<CompoundTag> asCompound() { return Optional.of(this); }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof CompoundTag other && tags.equals(other.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (!first) out.append(',');
            first = false;
            String key = entry.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
