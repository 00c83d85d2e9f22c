// Stand-in for Common Protection API: asks every registered protection provider; no provider means allowed.
package eu.pb4.common.protection.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class CommonProtection {
    private static final Map<Identifier, ProtectionProvider> PROVIDERS = new LinkedHashMap<>();

    private CommonProtection() {}

    /** Registers (or replaces, for the same id) a provider. */
    public static synchronized void register(Identifier id, ProtectionProvider provider) {
        PROVIDERS.put(id, provider);
    }

    private static synchronized List<ProtectionProvider> providers() {
        return new ArrayList<>(PROVIDERS.values());
    }

    public static boolean isProtected(Level level, BlockPos pos) {
        for (ProtectionProvider provider : providers()) if (provider.isProtected(level, pos)) return true;
        return false;
    }

    public static boolean canInteractBlock(Level level, BlockPos pos, NameAndId profile, @Nullable Player player) {
        for (ProtectionProvider provider : providers()) if (!provider.canInteractBlock(level, pos, profile, player)) return false;
        return true;
    }
}
