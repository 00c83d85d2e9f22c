// Stand-in for Minecraft: the vanilla potion types the brewing stand knows.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * Four potions are kept as direct holders in a name map, not in the game's potion registry, which
 * holds many more.
 */
public class Potions {
    private static final Map<String, Holder<Potion>> BY_NAME = new LinkedHashMap<>();

    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> MUNDANE = register("mundane");
    public static final Holder<Potion> AWKWARD = register("awkward");
    public static final Holder<Potion> STRENGTH = register("strength");

    /** Potions by their name, as item stacks store them. */
    public static final Codec<Holder<Potion>> CODEC = Codec.STRING.comapFlatMap(
            name -> {
                Holder<Potion> potion = BY_NAME.get(name.startsWith("minecraft:") ? name.substring(10) : name);
                return potion == null ? DataResult.error(() -> "Unknown potion " + name) : DataResult.success(potion);
            },
            holder -> "minecraft:" + holder.value().name());

    private static Holder<Potion> register(String name) {
        Holder<Potion> holder = Holder.direct(new Potion(name));
        BY_NAME.put(name, holder);
        return holder;
    }
}
