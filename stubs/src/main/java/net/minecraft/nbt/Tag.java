// Stand-in for Minecraft (NBT): the common interface of all NBT tag values.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    Tag copy();

    default Optional<String> asString() { return Optional.empty(); }

    default Optional<Number> asNumber() { return Optional.empty(); }

    default Optional<Byte> asByte() { return asNumber().map(Number::byteValue); }

    default Optional<Short> asShort() { return asNumber().map(Number::shortValue); }

    default Optional<Integer> asInt() { return asNumber().map(Number::intValue); }

    default Optional<Long> asLong() { return asNumber().map(Number::longValue); }

    default Optional<Float> asFloat() { return asNumber().map(Number::floatValue); }

    default Optional<Double> asDouble() { return asNumber().map(Number::doubleValue); }

    default Optional<Boolean> asBoolean() { return asByte().map(b -> b != 0); }

    default Optional<CompoundTag> asCompound() { return Optional.empty(); }

    default Optional<ListTag> asList() { return Optional.empty(); }

    default Optional<int[]> asIntArray() { return Optional.empty(); }
}
