// Stand-in for Minecraft: the read side of block-entity/saved-data serialization (1.21.6+ API).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    <T> Optional<T> read(MapCodec<T> codec);

    Optional<ValueInput> child(String key);

    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean defaultValue);
    byte getByteOr(String key, byte defaultValue);
    int getShortOr(String key, short defaultValue);
    Optional<Integer> getInt(String key);
    int getIntOr(String key, int defaultValue);
    long getLongOr(String key, long defaultValue);
    Optional<Long> getLong(String key);
    float getFloatOr(String key, float defaultValue);
    double getDoubleOr(String key, double defaultValue);
    Optional<String> getString(String key);
    String getStringOr(String key, String defaultValue);
    Optional<int[]> getIntArray(String key);

    HolderLookup.Provider lookup();

    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();
        Stream<T> stream();
    }

    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();
        Stream<ValueInput> stream();
    }
}
