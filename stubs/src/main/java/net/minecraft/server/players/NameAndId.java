// Stand-in for Minecraft: a player's id and name pair (what permission and protection checks receive).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) { this(profile.id(), profile.name()); }
}
