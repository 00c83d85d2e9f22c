/*
 * Handles the wrench's server-side use on a NetworkNode block entity: after a protection check it
 * toggles the severed state of the clicked face, or on sneak clears every severed face. Each
 * change marks the entity changed, calls CableBlock.onConductorSeverChanged and reports back with
 * an action-bar message, a click sound and particles. Clients are sent a vanilla brush, with a
 * bridged model only when UiAssets allows pack visuals.
 */
package net.bratania.polystorage.item;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.CableBlock;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.NetworkNode;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Toggles a network node's connection on the clicked face; using it while sneaking reconnects
 * every face of the node.
 */
public class WrenchItem extends Item implements PolymerItem {
    public static final String NAME = "wrench";

    /**
     * Built once per item instance and returned by getPolymerItemModel only when pack visuals
     * apply; otherwise that method returns null.
     */
    private final Identifier model = ResourcePackExtras.bridgeModel(PolyStorage.id("item/wrench"));

    public WrenchItem(Properties properties) {
        // Forces a stack size of one, whatever the passed properties say.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Anything but a server player gets PASS, so every state change and message happens on the
        // server only.
        if (!(context.getPlayer() instanceof ServerPlayer player)) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof NetworkNode node)) return InteractionResult.PASS;
        // A denied use still returns SUCCESS_SERVER, consuming the click instead of passing it on.
        if (!ProtectionGate.canUse(player, level, pos)) { ProtectionGate.denied(player); return InteractionResult.SUCCESS_SERVER; }
        BlockEntity blockEntity = (BlockEntity) node;

        // The sneak path changes nothing unless some face is severed; if none is, it only sends a
        // gray notice, with no save, sound or particles.
        if (context.isSecondaryUseActive()) {
            if (node.hasSeveredFaces()) {
                node.clearSeveredFaces();
                blockEntity.setChanged();
                CableBlock.onConductorSeverChanged(level, pos);
                message(player, "Reconnected every side", ChatFormatting.GREEN);
                feedback(level, pos, context.getClickedFace(), true);
            } else {
                message(player, "Every side already connected", ChatFormatting.GRAY);
            }
            return InteractionResult.SUCCESS_SERVER;
        }

        Direction face = context.getClickedFace();
        boolean isNowSevered = node.toggleSevered(face);
        // Marks the block entity dirty so the new severed state is saved, before the cable block
        // is told the sever state changed.
        blockEntity.setChanged();
        CableBlock.onConductorSeverChanged(level, pos);
        message(player,
                (isNowSevered ? "Disconnected the " : "Reconnected the ") + capitalize(face.getName()) + " side",
                isNowSevered ? ChatFormatting.YELLOW : ChatFormatting.GREEN);
        // Passes connected as the inverse of the new state, so a reconnect clicks at pitch 1.2 and
        // a disconnect at 0.8.
        feedback(level, pos, face, !isNowSevered);
        return InteractionResult.SUCCESS_SERVER;
    }

    private static void feedback(Level level, BlockPos pos, Direction face, boolean connected) {
        // A null player sends the sound to every nearby player, including the one using the
        // wrench.
        level.playSound(null, pos, SoundEvents.COMPARATOR_CLICK, SoundSource.BLOCKS, 0.6f, connected ? 1.2f : 0.8f);
        if (level instanceof ServerLevel serverLevel) {
            // Block centre pushed half a block along the face normal, e.g. the north face of a
            // block at z=10 gives 10 + 0.5 - 0.5 = 10.0, the face plane.
            double x = pos.getX() + 0.5 + face.getStepX() * 0.5;
            double y = pos.getY() + 0.5 + face.getStepY() * 0.5;
            double z = pos.getZ() + 0.5 + face.getStepZ() * 0.5;
            serverLevel.sendParticles(ParticleTypes.CRIT, x, y, z, 6, 0.15, 0.15, 0.15, 0);
        }
    }

    private static void message(ServerPlayer player, String text, ChatFormatting color) {
        player.sendSystemMessage(Component.literal(text).withStyle(color), true);
    }

    private static String capitalize(String text) {
        // Upper-cases only the first letter, so "north" becomes "North"; an empty string is
        // returned unchanged.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    @Override
    public Item getPolymerItem(ItemStack itemStack, PacketContext context) {
        return Items.BRUSH;
    }

    @Override
    public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        return UiAssets.packItemVisuals(context) ? model : null;
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                Item.TooltipContext context,
                                TooltipDisplay display,
                                Consumer<Component> tooltip,
                                TooltipFlag type) {
        tooltip.accept(Component.translatable("tooltip.polystorage.wrench"));
    }
}
