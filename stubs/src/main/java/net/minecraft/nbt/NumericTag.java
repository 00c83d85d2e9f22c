// Stand-in for Minecraft (NBT): a tag holding one number, convertible to every numeric type.
package net.minecraft.nbt;

import java.util.Optional;

public interface NumericTag extends PrimitiveTag {
    Number box();

    default byte byteValue() { return box().byteValue(); }

    default short shortValue() { return box().shortValue(); }

    default int intValue() { return box().intValue(); }

    default long longValue() { return box().longValue(); }

    default float floatValue() { return box().floatValue(); }

    default double doubleValue() { return box().doubleValue(); }

    @Override
    default Optional<Number> asNumber() { return Optional.of(box()); }
}
