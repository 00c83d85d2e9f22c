// Stand-in for Minecraft: the vanilla creative tabs the mod adds to.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("functional_blocks"));

    static {
        // The game's functional-blocks tab lists many blocks, but this stub's lists only a chest.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, FUNCTIONAL_BLOCKS, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.functional"))
                .icon(() -> new ItemStack(Items.CHEST))
                .displayItems((parameters, output) -> output.accept(Items.CHEST))
                .build());
    }

    private CreativeModeTabs() {}
}
