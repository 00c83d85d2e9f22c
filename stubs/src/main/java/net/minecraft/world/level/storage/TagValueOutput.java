// Stand-in for Minecraft: a ValueOutput writing into a CompoundTag through codecs and NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;


public class TagValueOutput implements ValueOutput {
    private final ProblemReporter problemReporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag output;

    TagValueOutput(ProblemReporter problemReporter, DynamicOps<Tag> ops, CompoundTag output) {
        this.problemReporter = problemReporter;
        this.ops = ops;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter problemReporter, HolderLookup.Provider registries) {
        return new TagValueOutput(problemReporter, registries.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        DataResult<Tag> result = codec.encodeStart(ops, value);
        result.result().ifPresentOrElse(tag -> output.put(key, tag),
                () -> problemReporter.report("Failed to encode value '" + value + "' to field '" + key + "': " + result.error().map(e -> e.message()).orElse("?")));
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        DataResult<Tag> result = codec.codec().encodeStart(ops, value);
        result.result().flatMap(Tag::asCompound).ifPresentOrElse(output::merge,
                () -> problemReporter.report("Failed to merge value '" + value + "' to an object"));
    }

    @Override public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }
    @Override public void putByte(String key, byte value) { output.putByte(key, value); }
    @Override public void putShort(String key, short value) { output.putShort(key, value); }
    @Override public void putInt(String key, int value) { output.putInt(key, value); }
    @Override public void putLong(String key, long value) { output.putLong(key, value); }
    @Override public void putFloat(String key, float value) { output.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { output.putDouble(key, value); }
    @Override public void putString(String key, String value) { output.putString(key, value); }
    @Override public void putIntArray(String key, int[] value) { output.putIntArray(key, value); }

    /**
     * The child writer reuses this reporter, so its encode problems carry no field path. Minecraft
     * reports them through problemReporter.forChild for the key.
     */
    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(problemReporter, ops, child);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            @Override public void add(T value) {
                DataResult<Tag> result = codec.encodeStart(ops, value);
                result.result().ifPresentOrElse(list::add,
                        () -> problemReporter.report("Failed to append value '" + value + "' to list '" + key + "'"));
            }
            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }

    @Override public void discard(String key) { output.remove(key); }
    @Override public boolean isEmpty() { return output.isEmpty(); }

    public CompoundTag buildResult() { return output; }
}
