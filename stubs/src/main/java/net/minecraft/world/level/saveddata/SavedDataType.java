// Stand-in for Minecraft: how a kind of SavedData is named, created fresh and (de)serialized.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, DataFixTypes dataFixType) {
    @Override
    public boolean equals(Object o) { return o instanceof SavedDataType<?> other && id.equals(other.id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return "SavedDataType[" + id + "]"; }
}
