// Stand-in for sgui (server-side GUI library): a chest-like (or hopper/anvil...) screen of GUI elements shown to one player.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;

public class SimpleGui extends BaseSlotGui {
    protected final MenuType<?> type;
    protected final int width;
    protected final int height;
    private final int sizeCont;
    private final boolean includePlayer;
    protected Component title = Component.empty();

    /**
     * @param manipulatePlayerSlots when true the player's 36 inventory slots are GUI slots too;
     *                              otherwise they show the real inventory.
     */
    public SimpleGui(MenuType<?> type, ServerPlayer player, boolean manipulatePlayerSlots) {
        super(player, type.slotCount() + (manipulatePlayerSlots ? 36 : 0));
        this.type = type;
        this.width = eu.pb4.sgui.api.GuiHelpers.getWidth(type);
        this.height = eu.pb4.sgui.api.GuiHelpers.getHeight(type);
        this.sizeCont = type.slotCount();
        this.includePlayer = manipulatePlayerSlots;
    }

    @Override public MenuType<?> getType() { return type; }
    @Override public int getVirtualSize() { return sizeCont; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public boolean isIncludingPlayer() { return includePlayer; }

    @Override public Component getTitle() { return title; }

    /** Changing the title of an open screen re-sends it to the client (same menu, nothing closes). */
    @Override public void setTitle(Component title) { this.title = title == null ? Component.empty() : title; }

    /**
     * Shows the screen: any other open screen is closed first (its close hooks run), then a fresh menu with this
     * GUI's slots followed by the player's inventory becomes the player's open menu.
     */
    @Override
    public boolean open() {
        if (player.hasDisconnected() || isOpen()) return false;
        if (!sendGui()) return false;
        onOpen();
        return isOpen();
    }

    protected boolean sendGui() {
        reOpen = true;
        try {
            if (player.containerMenu != player.inventoryMenu && player.containerMenu != screenHandler) player.closeContainer();
            if (player.hasDisconnected()) return false;
            VirtualScreenHandler handler = new VirtualScreenHandler(type, player.nextContainerCounter(), this, player);
            screenHandler = handler;
            open = true;
            player.containerMenu = handler;
            player.initMenu(handler);
            return true;
        } finally {
            reOpen = false;
        }
    }

    @Override
    public void close(boolean screenHandlerIsClosed) {
        if (!open) return;
        if (!screenHandlerIsClosed && screenHandler != null && player.containerMenu == screenHandler) {
            player.closeContainer(); // the menu's removal runs the close hooks
            if (open) markClosed();
        } else {
            markClosed();
        }
    }
}
