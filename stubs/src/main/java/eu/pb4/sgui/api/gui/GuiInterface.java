// Stand-in for sgui (server-side GUI library): a screen shown to one player, with its lifecycle hooks.
package eu.pb4.sgui.api.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import org.slf4j.LoggerFactory;

public interface GuiInterface {
    void setTitle(Component title);
    Component getTitle();
    MenuType<?> getType();
    ServerPlayer getPlayer();
    boolean isOpen();
    boolean open();

    /** Closes the screen; {@code screenHandlerIsClosed} when the menu was already removed from the player. */
    void close(boolean screenHandlerIsClosed);
    default void close() { close(false); }

    default void onOpen() { }
    /** The screen closed for good. */
    default void onClose() { }
    /** The screen's menu left the player (closed or replaced by another screen). */
    default void onRemoved() { }
    /** Every server tick while open (from the menu's broadcastChanges). */
    default void onTick() { }

    /** While false the player's tick closes the screen. */
    default boolean stillValid() { return true; }
    default boolean canSpectatorsClick() { return false; }

    /** A callback or hook threw: logged by default. */
    default void handleException(Throwable throwable) {
        LoggerFactory.getLogger("sgui").error("Exception while handling a gui of {}", getPlayer().getName().getString(), throwable);
    }
}
