// Stand-in for Minecraft: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Six sounds are made directly and never registered, and the button click uses a direct holder.
 */
public final class SoundEvents {
    public static final SoundEvent COMPARATOR_CLICK = create("block.comparator.click");
    public static final SoundEvent ITEM_PICKUP = create("entity.item.pickup");
    public static final SoundEvent LAVA_EXTINGUISH = create("block.lava.extinguish");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(create("ui.button.click"));
    public static final SoundEvent UI_STONECUTTER_SELECT_RECIPE = create("ui.stonecutter.select_recipe");
    public static final SoundEvent UI_STONECUTTER_TAKE_RESULT = create("ui.stonecutter.take_result");

    private SoundEvents() {}

    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }
}
