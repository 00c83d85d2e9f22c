// Stand-in for sgui (server-side GUI library): screen geometry per menu kind and resync helpers.
package eu.pb4.sgui.api;

import eu.pb4.sgui.api.gui.GuiInterface;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import org.jetbrains.annotations.Nullable;

public final class GuiHelpers {
    private GuiHelpers() { }

    public static int getWidth(MenuType<?> type) {
        if (type == MenuType.GENERIC_3x3 || type == MenuType.CRAFTER_3x3) return 3;
        if (type == MenuType.HOPPER || type == MenuType.BREWING_STAND) return 5;
        if (type == MenuType.ANVIL || type == MenuType.FURNACE || type == MenuType.SMOKER || type == MenuType.BLAST_FURNACE) return 3;
        if (type == MenuType.CRAFTING) return 10;
        return 9;
    }

    public static int getHeight(MenuType<?> type) {
        int width = getWidth(type);
        return Math.max(1, type.slotCount() / width);
    }
}
