// Stand-in for Polymer: the server resource pack (which mods' assets go in, whether it is required, which clients loaded it; the flag lives on the connection).
package eu.pb4.polymer.resourcepack.api;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

public final class PolymerResourcePackUtils {
    private static final Set<String> MOD_ASSETS = new LinkedHashSet<>();
    private static boolean required;

    private PolymerResourcePackUtils() {}

    /** Adds a mod's assets folder to the main pack; false when no such mod is loaded. */
    public static synchronized boolean addModAssets(String modId) {
        if (!FabricLoader.getInstance().isModLoaded(modId)) return false;
        MOD_ASSETS.add(modId);
        return true;
    }

    /** Clients must accept the pack; ones that decline are disconnected, so every client still playing has it. */
    public static synchronized void markAsRequired() {
        required = true;
    }

    public static synchronized boolean isRequired() {
        return required;
    }

    public static synchronized boolean hasMainPack(@Nullable ServerGamePacketListenerImpl connection) {
        if (connection == null) return required;
        return connection.hasMainPack();
    }

    public static boolean hasMainPack(@Nullable ServerPlayer player) {
        return player != null && hasMainPack(player.connection);
    }

    /** Pack state for a packet's client; without a known client (null context or none recorded) the pack counts as present only when required. */
    public static boolean hasMainPack(@Nullable PacketContext context) {
        if (context == null) return isRequired();
        ServerGamePacketListenerImpl connection = context.get(PacketContext.PACKET_LISTENER);
        if (connection != null) return hasMainPack(connection);
        Boolean flag = context.get(PacketContext.MAIN_PACK);
        return flag != null ? flag : isRequired();
    }
}
