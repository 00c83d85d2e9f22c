// Stand-in for Minecraft: a player's server-side network handler; the host's click/close/rename/use actions enter here as the game's packets do.
package net.minecraft.server.network;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SlotGuiInterface;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.BlockHitResult;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;
    private boolean hasMainPack;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    /** Whether the client accepted the server's main resource pack (read by Polymer's hasMainPack). */
    public boolean hasMainPack() { return hasMainPack; }
    public void setHasMainPack(boolean hasMainPack) { this.hasMainPack = hasMainPack; }

    /** A container click (ServerboundContainerClickPacket): sgui screens first, then vanilla handling. */
    public void handleContainerClick(int slot, int button, ContainerInput input) {
        if (player.hasDisconnected()) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (!menu.isValidSlotIndex(slot)) return;
        if (menu instanceof VirtualScreenHandler handler) {
            SlotGuiInterface gui = handler.getGui();
            try {
                ClickType type = ClickType.toClickType(input, button, slot);
                // onAnyClick only decides whether a click on a player, outside or redirected slot gets the game's
                // handling; every other click goes to the GUI, whatever onAnyClick answered.
                if (gui.onAnyClick(slot, type, input) && !gui.getLockPlayerInventory()
                        && (slot >= gui.getSize() || slot < 0 || gui.getSlotRedirect(slot) != null)) {
                    vanillaClick(menu, slot, button, input);
                    return;
                }
                if (!gui.click(slot, type, input) && gui.isOpen()) menu.sendAllDataToRemote();
            } catch (Throwable t) {
                gui.handleException(t);
            }
            return;
        }
        if (!menu.stillValid(player)) return;
        vanillaClick(menu, slot, button, input);
    }

    private void vanillaClick(AbstractContainerMenu menu, int slot, int button, ContainerInput input) {
        menu.clicked(slot, button, input, player);
        player.containerMenu.broadcastChanges();
    }

    /** The client closed its screen (ServerboundContainerClosePacket). */
    public void handleContainerClose() { player.doCloseContainer(); }

    /** The client typed in an anvil's name field (ServerboundRenameItemPacket). */
    public void handleRenameItem(String name) {
        if (player.containerMenu instanceof VirtualScreenHandler handler && handler.getGui() instanceof AnvilInputGui anvil) {
            try {
                anvil.input(name);
            } catch (Throwable t) {
                anvil.handleException(t);
            }
        }
    }

    /** Hotbar selection (ServerboundSetCarriedItemPacket). */
    public void handleSetCarriedItem(int slot) {
        if (slot >= 0 && slot < 9) player.getInventory().setSelectedSlot(slot);
    }

    /** Right click on a block (ServerboundUseItemOnPacket), range-checked as the game does. */
    public InteractionResult handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        if (player.hasDisconnected()) return InteractionResult.FAIL;
        BlockPos pos = hit.getBlockPos();
        if (!player.isWithinBlockInteractionRange(pos, 1.0)) return InteractionResult.FAIL;
        return player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
    }

    /** Right click in the air (ServerboundUseItemPacket). */
    public InteractionResult handleUseItem(InteractionHand hand) {
        if (player.hasDisconnected()) return InteractionResult.FAIL;
        return player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
    }

    /** A finished block break (ServerboundPlayerActionPacket STOP_DESTROY_BLOCK), range-checked. */
    public boolean handleDestroyBlock(BlockPos pos) {
        if (player.hasDisconnected() || !player.isWithinBlockInteractionRange(pos, 1.0)) return false;
        return player.gameMode.destroyBlock(pos);
    }

    /** Kicks the player / the connection drops: the player is marked disconnected and leaves the server. */
    public void disconnect(Component reason) {
        if (player.hasDisconnected()) return;
        onDisconnect();
    }

    private void onDisconnect() {
        player.disconnect();
        server.getPlayerList().remove(player);
        if (!player.isRemoved()) player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
}
