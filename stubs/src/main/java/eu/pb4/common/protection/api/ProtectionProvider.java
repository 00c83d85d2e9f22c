// Stand-in for Common Protection API: a claim/protection plugin asked whether players may act on blocks.
package eu.pb4.common.protection.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface ProtectionProvider {
    default boolean isProtected(Level level, BlockPos pos) {
        return false;
    }

    default boolean canInteractBlock(Level level, BlockPos pos, NameAndId profile, @Nullable Player player) {
        return true;
    }
}
