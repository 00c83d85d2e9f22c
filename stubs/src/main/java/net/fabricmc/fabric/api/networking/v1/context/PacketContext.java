// Stand-in for Fabric API: what is known about the client a packet is built for (its profile, its connection).
package net.fabricmc.fabric.api.networking.v1.context;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

public interface PacketContext {
    Key<GameProfile> GAME_PROFILE = Key.of("game_profile");
    Key<ServerGamePacketListenerImpl> PACKET_LISTENER = Key.of("packet_listener");
    /** Stand-in key: the main resource pack state for a context not tied to a live connection. */
    Key<Boolean> MAIN_PACK = Key.of("polymer:main_pack");

    @Nullable
    <T> T get(Key<T> key);

    default <T> T getOrDefault(Key<T> key, T fallback) {
        T value = get(key);
        return value != null ? value : fallback;
    }

    /** Host side: the context for packets sent through a player's connection. */
    static PacketContext of(ServerGamePacketListenerImpl connection) {
        ServerPlayer player = connection.getPlayer();
        return new Simple(Map.of(PACKET_LISTENER, connection, GAME_PROFILE, player.getGameProfile()));
    }

    /** Host side: the context for a player's connection. */
    static PacketContext of(ServerPlayer player) {
        return of(player.connection);
    }

    /** Host side: a context for a client with this profile, with or without the main resource pack. */
    static PacketContext of(@Nullable GameProfile profile, boolean hasMainPack) {
        Map<Key<?>, Object> values = new HashMap<>();
        if (profile != null) values.put(GAME_PROFILE, profile);
        values.put(MAIN_PACK, hasMainPack);
        return new Simple(values);
    }

    /** Host side: a context that knows nothing about its client. */
    static PacketContext empty() {
        return new Simple(Map.of());
    }

    final class Key<T> {
        private final String name;

        private Key(String name) {
            this.name = name;
        }

        public static <T> Key<T> of(String name) {
            return new Key<>(Objects.requireNonNull(name));
        }

        @Override
        public String toString() {
            return "PacketContext.Key[" + name + "]";
        }
    }

    record Simple(Map<Key<?>, Object> values) implements PacketContext {
        public Simple {
            values = Map.copyOf(values);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> @Nullable T get(Key<T> key) {
            return (T) values.get(key);
        }
    }
}
