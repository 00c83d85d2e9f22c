// Stand-in for Minecraft 26.1: one item per dye colour (dyes, stained glass panes), picked by colour.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

public final class DyedItemSet {
    private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

    DyedItemSet(Function<DyeColor, Item> factory) {
        for (DyeColor color : DyeColor.values()) items.put(color, factory.apply(color));
    }

    public Item pick(DyeColor color) {
        return items.get(color);
    }
}
