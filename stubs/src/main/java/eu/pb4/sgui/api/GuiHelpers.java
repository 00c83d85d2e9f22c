// Stand-in for sgui (server-side GUI library): screen geometry per menu kind.
package eu.pb4.sgui.api;

import net.minecraft.world.inventory.MenuType;

public final class GuiHelpers {
    private GuiHelpers() { }

    public static int getWidth(MenuType<?> type) {
        if (type == MenuType.HOPPER) return 5;
        if (type == MenuType.ANVIL) return 3;
        // Every menu kind other than hopper and anvil counts as 9 wide in this stub; sgui gives 3
        // for the 3x3 dispenser screen.
        return 9;
    }

    public static int getHeight(MenuType<?> type) {
        int width = getWidth(type);
        return Math.max(1, type.slotCount() / width);
    }
}
