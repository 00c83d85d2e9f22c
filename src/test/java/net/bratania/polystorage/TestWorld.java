/*
 * Boots the mod once per JVM and gives each test a fresh server, overworld and one player at (0.5,
 * 1, 3.5). The helpers act as a client would, through the player's connection handlers: place and
 * use send block clicks, click sends menu clicks, and tick runs server ticks. inventorySlot and
 * lastMessage read back the open menu and the message logs for assertions.
 */
package net.bratania.polystorage;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Test host: the mod starts once per JVM; each test gets a fresh server with its overworld and one player. */
public final class TestWorld {
    /**
     * Static initialization runs startMod the first time the class is used, so every later
     * create() reuses the one launched mod and its temporary game directory.
     */
    public static final Path GAME_DIR = startMod();

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    private TestWorld() {
        server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Tester"));
        server.getPlayerList().placeNewPlayer(player);
        // Yaw 180 faces north (negative z), so blocks at z = 0 lie in front of the player, and
        // use() hits their south face, the one facing the player.
        player.snapTo(0.5, 1, 3.5, 180, 0);
    }

    public static TestWorld create() {
        return new TestWorld();
    }

    private static Path startMod() {
        try {
            Path dir = Files.createTempDirectory("polystorage-test");
            new MinecraftServer();
            FabricLoaderImpl.launch(dir);
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Item item(String name) {
        return BuiltInRegistries.ITEM.getValue(PolyStorage.id(name));
    }

    /** Places {@code item} at {@code pos} as a player clicking the top of the block below (stone is put there first). */
    public void place(Item item, BlockPos pos) {
        BlockPos below = pos.below();
        if (level.getBlockState(below).isAir()) level.setBlock(below, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit point is the top face centre of the block below: pos (0, 1, 0) gives below (0,
        // 0, 0) and hit (0.5, 1.0, 0.5). A block already below is kept.
        player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false));
    }

    /** Right-clicks the block's south face holding {@code held}. */
    public void use(BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit point is the south face centre: (1, 1, 0) gives (1.5, 1.5, 1.0). Whatever was in
        // the main hand is replaced.
        player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0, 0.5), Direction.SOUTH, pos, false));
    }

    public void use(BlockPos pos) {
        use(pos, ItemStack.EMPTY);
    }

    public void click(int slot, int button, ContainerInput input) {
        player.connection.handleContainerClick(slot, button, input);
    }

    /** The open screen's menu slot that shows inventory slot {@code index} (hotbar 0-8, main 9-35). */
    public int inventorySlot(int index) {
        // This assumes the player's 36 inventory slots are the last in the open menu, main rows
        // first, then the hotbar. With 90 slots, screen is 54, so index 9 maps to 54 and hotbar
        // index 0 maps to 81.
        int screen = player.containerMenu.slots.size() - 36;
        return index < 9 ? screen + 27 + index : screen + index - 9;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /** The newest chat or action-bar line. */
    public String lastMessage() {
        var lines = new java.util.ArrayList<Component>(player.chatLog());
        lines.addAll(player.actionBarLog());
        // Action-bar lines are appended after chat, so any action-bar line is returned ahead of
        // chat. With both logs empty the result is the empty string.
        return lines.isEmpty() ? "" : lines.getLast().getString();
    }
}
