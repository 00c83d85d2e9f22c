// Example host run (not part of any stood-in program): starts the stand-in server with the mod, builds a
// small network as a player would and prints the terminal's screen and the player's chat.
package example;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ExampleServer {
    private ExampleServer() {}

    public static void main(String[] args) {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        MinecraftServer server = new MinecraftServer();
        FabricLoaderImpl.launch(gameDir);

        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level,
                new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8)), "Steve"));
        server.getPlayerList().placeNewPlayer(player);
        // Standing south of the row, looking north at it.
        player.snapTo(1.5, 1, 3.5, 180, 0);
        for (int x = -1; x <= 3; x++) level.setBlock(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);

        place(player, item("storage_terminal"), new BlockPos(0, 0, 0));
        place(player, item("cable"), new BlockPos(1, 0, 0));
        place(player, item("storage_crate"), new BlockPos(2, 0, 0));

        // A tier-1 cell into the crate: pick it up from the inventory, click it into the crate's first slot.
        player.getInventory().setItem(9, new ItemStack(item("storage_cell_1")));
        use(player, new BlockPos(2, 1, 0));
        AbstractContainerMenu crate = player.containerMenu;
        player.connection.handleContainerClick(inventorySlot(crate, 9), 0, ContainerInput.PICKUP);
        player.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        player.connection.handleContainerClose();

        // A stack deposited through the terminal: carried onto an empty entry slot.
        player.getInventory().setItem(10, new ItemStack(Items.COBBLESTONE, 64));
        use(player, new BlockPos(0, 1, 0));
        AbstractContainerMenu terminal = player.containerMenu;
        player.connection.handleContainerClick(inventorySlot(terminal, 10), 0, ContainerInput.PICKUP);
        player.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        for (int i = 0; i < 20; i++) server.tickServer(() -> true);

        System.out.println("Terminal screen:");
        for (int slot = 0; slot < 54; slot++) {
            ItemStack stack = terminal.getSlot(slot).getItem();
            if (!stack.isEmpty()) {
                System.out.printf("  slot %2d: %s x%d  (%s)%n", slot, BuiltInRegistries.ITEM.getKey(stack.getItem()),
                        stack.getCount(), stack.getHoverName().getString());
            }
        }
        System.out.println("Chat:");
        for (Component line : player.chatLog()) System.out.println("  " + line.getString());
        for (Component line : player.actionBarLog()) System.out.println("  [action bar] " + line.getString());
        server.stopServer();
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("polystorage", name));
    }

    /** Right-clicks the top of {@code below} with {@code item} in the main hand, as a player placing a block. */
    private static void place(ServerPlayer player, Item item, BlockPos below) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false));
    }

    /** Right-clicks a block's south face with an empty hand. */
    private static void use(ServerPlayer player, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0, 0.5), Direction.SOUTH, pos, false));
    }

    /** The menu slot showing inventory slot {@code index}: the screen's slots come first, then 27 main and 9 hotbar slots. */
    private static int inventorySlot(AbstractContainerMenu menu, int index) {
        int screen = menu.slots.size() - 36;
        return index < 9 ? screen + 27 + index : screen + index - 9;
    }
}
