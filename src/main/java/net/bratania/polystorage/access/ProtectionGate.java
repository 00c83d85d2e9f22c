package net.bratania.polystorage.access;

import eu.pb4.common.protection.api.CommonProtection;

import java.util.ArrayList;
import java.util.List;

import net.bratania.polystorage.storage.StorageNode;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Single gate for storage access checks, backed by {@link CommonProtection}.
 */
public final class ProtectionGate {
    private ProtectionGate() {}

    /** Whether `player` may interact with the block at `pos`, as decided by {@link CommonProtection}. */
    public static boolean canUse(ServerPlayer player, Level level, BlockPos pos) {
        // The player is passed both as an identity and as the acting entity.
        return CommonProtection.canInteractBlock(level, pos, player.nameAndId(), player);
    }

    /** Keeps only the nodes whose storage position the player may use. */
    public static List<StorageNode> accessible(ServerPlayer player, Level level, List<StorageNode> nodes) {
        // Returns a new list in the input order. The list passed in is not modified.
        ArrayList<StorageNode> out = new ArrayList<>(nodes.size());
        for (StorageNode node : nodes) if (canUse(player, level, node.storagePos())) out.add(node);
        return out;
    }

    public static void denied(ServerPlayer player) {
        // Passing true shows the message on the action bar instead of in chat.
        player.sendSystemMessage(Component.literal("You can't use storage here").withStyle(ChatFormatting.RED), true);
    }
}
