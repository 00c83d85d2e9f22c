// Stand-in for Minecraft: the context (fuel values, registries) slot displays resolve against.
package net.minecraft.world.item.crafting.display;

import net.minecraft.core.HolderLookup;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.FuelValues;

public class SlotDisplayContext {
    public static final ContextKey<FuelValues> FUEL_VALUES = ContextKey.vanilla("fuel_values");
    public static final ContextKey<HolderLookup.Provider> REGISTRIES = ContextKey.vanilla("registries");

    public static ContextMap fromLevel(Level level) {
        // Unlike Minecraft, create takes no key set, so the keys go unchecked.
        return new ContextMap.Builder()
                .withParameter(FUEL_VALUES, level.fuelValues())
                .withParameter(REGISTRIES, level.registryAccess())
                .create();
    }
}
