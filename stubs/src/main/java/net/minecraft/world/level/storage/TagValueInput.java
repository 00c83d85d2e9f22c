// Stand-in for Minecraft: a ValueInput reading from a CompoundTag through codecs and NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider lookup, DynamicOps<Tag> ops, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.lookup = lookup;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(problemReporter, lookup, lookup.createSerializationContext(NbtOps.INSTANCE), tag);
    }

    public static ValueInputList create(ProblemReporter problemReporter, HolderLookup.Provider lookup, List<CompoundTag> tags) {
        DynamicOps<Tag> ops = lookup.createSerializationContext(NbtOps.INSTANCE);
        List<ValueInput> inputs = new ArrayList<>();
        for (CompoundTag tag : tags) inputs.add(new TagValueInput(problemReporter, lookup, ops, tag));
        return listOf(inputs);
    }

    private static ValueInputList listOf(List<ValueInput> inputs) {
        return new ValueInputList() {
            @Override public boolean isEmpty() { return inputs.isEmpty(); }
            @Override public Stream<ValueInput> stream() { return inputs.stream(); }
            @Override public Iterator<ValueInput> iterator() { return inputs.iterator(); }
        };
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        DataResult<T> result = codec.parse(ops, tag);
        if (result.result().isEmpty()) {
            problemReporter.report("Failed to decode value '" + tag + "' from field '" + key + "': " + result.error().map(e -> e.message()).orElse("?"));
        }
        return result.result();
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        DataResult<T> result = codec.codec().parse(ops, input);
        if (result.result().isEmpty()) problemReporter.report("Failed to decode value '" + input + "' as a map");
        return result.result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        // Each child reader reuses this reporter as it is, so problems found under the child carry
        // no field path. Minecraft instead passes problemReporter.forChild with a path element for
        // the key.
        return input.getCompound(key).map(tag -> new TagValueInput(problemReporter, lookup, ops, tag));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> decodeList(key, list, codec));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> decodeList(key, new ListTag(), codec));
    }

    private <T> TypedInputList<T> decodeList(String key, ListTag list, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            DataResult<T> result = codec.parse(ops, list.get(i));
            if (result.result().isPresent()) values.add(result.result().get());
            else problemReporter.report("Failed to decode element " + i + " of list '" + key + "'");
        }
        return new TypedInputList<>() {
            @Override public boolean isEmpty() { return values.isEmpty(); }
            @Override public Stream<T> stream() { return values.stream(); }
            @Override public Iterator<T> iterator() { return values.iterator(); }
        };
    }

    @Override public boolean getBooleanOr(String key, boolean defaultValue) { return input.getBooleanOr(key, defaultValue); }
    @Override public byte getByteOr(String key, byte defaultValue) { return input.getByteOr(key, defaultValue); }
    @Override public int getShortOr(String key, short defaultValue) { return input.getShortOr(key, defaultValue); }
    @Override public Optional<Integer> getInt(String key) { return input.getInt(key); }
    @Override public int getIntOr(String key, int defaultValue) { return input.getIntOr(key, defaultValue); }
    @Override public long getLongOr(String key, long defaultValue) { return input.getLongOr(key, defaultValue); }
    @Override public Optional<Long> getLong(String key) { return input.getLong(key); }
    @Override public float getFloatOr(String key, float defaultValue) { return input.getFloatOr(key, defaultValue); }
    @Override public double getDoubleOr(String key, double defaultValue) { return input.getDoubleOr(key, defaultValue); }
    @Override public Optional<String> getString(String key) { return input.getString(key); }
    @Override public String getStringOr(String key, String defaultValue) { return input.getStringOr(key, defaultValue); }
    @Override public Optional<int[]> getIntArray(String key) { return input.getIntArray(key); }
    @Override public HolderLookup.Provider lookup() { return lookup; }
}
