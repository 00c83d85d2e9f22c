// Stand-in for Minecraft: a connected player on the server: game mode, network handler, chat/action-bar log, menus and ticking.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private boolean disconnected;
    private int containerCounter;
    private final List<Component> chatLog = new ArrayList<>();
    private final List<Component> actionBarLog = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public MinecraftServer getServer() { return server; }

    /** One server tick for this player: an invalid menu is closed, then the open menu broadcasts (sgui screens tick here). */
    public void tick() {
        gameMode.tick();
        if (hasContainerOpen() && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }

    // ---- chat ----
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** Chat lines and action-bar lines are recorded; read them with {@link #chatLog()} / {@link #actionBarLog()}. */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBarLog : chatLog).add(message);
    }

    public List<Component> chatLog() { return Collections.unmodifiableList(chatLog); }
    public List<Component> actionBarLog() { return Collections.unmodifiableList(actionBarLog); }

    // ---- connection ----
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    // ---- menus ----
    /** Stand-in for the private container counter step: the id for the next opened menu (1..100). */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public void initMenu(AbstractContainerMenu menu) { menu.sendAllDataToRemote(); }

    @Override public void closeContainer() { doCloseContainer(); }

    /** The open menu is removed (its carried stack returns, sgui screens run their close hooks) and the inventory menu takes over. */
    @Override
    public void doCloseContainer() {
        AbstractContainerMenu menu = containerMenu;
        menu.removed(this);
        if (containerMenu == menu) containerMenu = inventoryMenu;
    }

}
