// Stand-in for Minecraft: the server's online players (join/leave and lookup by id or name).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: from now on they are ticked in their level and found by id/name. */
    public void placeNewPlayer(ServerPlayer player) {
        if (playersByUUID.containsKey(player.getUUID())) throw new IllegalStateException("Player " + player.getUUID() + " is already online");
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
    }

    /** A player leaves: they are removed from the world (which closes any open screen) and from the list. */
    public void remove(ServerPlayer player) {
        if (!player.isRemoved()) player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) { return playersByUUID.get(uuid); }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }
    public MinecraftServer getServer() { return server; }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }
}
