/*
 * Checks that storage blocks and items obey Common Protection claims. A test provider denies
 * interaction at the positions in the denied set, and only in this test's level. Denied blocks
 * refuse a use with a message and open no screen, and a crate at a denied position is left out of
 * the terminal's listing. Denied wrench, monitor and remote uses change nothing. Each test
 * registers the deny rule first; positions join the denied set only after any setup that needs
 * access to them.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.common.protection.api.CommonProtection;
import eu.pb4.common.protection.api.ProtectionProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.bratania.polystorage.item.ModItems;
import net.bratania.polystorage.storage.NetworkNode;
import net.minecraft.core.BlockPos;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProtectionTest {
    private static final String DENIED = "You can't use storage here";
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0);
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh world and an
     * empty denied set.
     */
    private final TestWorld w = TestWorld.create();
    private final Set<BlockPos> denied = new HashSet<>();

    @AfterEach
    void allowAll() {
        // Registers, under the same id, a provider that overrides no method, so the interface
        // defaults replace this test's deny rule.
        CommonProtection.register(PolyStorage.id("test_claims"), new ProtectionProvider() {});
    }

    @Test
    void deniedBlocksRefuseRightClicksAndTheirCratesStayOutOfTheTerminal() {
        deny();
        w.place(TestWorld.item("storage_terminal"), TERMINAL);
        // The diamond crate is filled before its position is denied; after that, the terminal must
        // hide it.
        crate(TERMINAL.west(), Items.DIAMOND);
        denied.add(TERMINAL.west());
        crate(TERMINAL.east(), Items.IRON_INGOT); // deposited into the allowed crate only
        w.use(TERMINAL);
        assertEquals(Items.IRON_INGOT, w.player.containerMenu.getSlot(0).getItem().getItem());
        // Only the iron entry is listed, and the denied crate's diamonds don't appear in slot 1.
        assertTrue(w.player.containerMenu.getSlot(1).getItem().isEmpty());
        w.player.connection.handleContainerClose();

        List<String> names = List.of("storage_interface", "assembler", "crafter", "monitor", "compactor");
        for (int i = 0; i < names.size(); i++) w.place(TestWorld.item(names.get(i)), new BlockPos(i - 2, 1, 2));
        // The five blocks at z = 2, x from −2 to 2, and then the terminal join the west crate in
        // the denied set.
        for (int i = -2; i <= 2; i++) denied.add(new BlockPos(i, 1, 2));
        denied.add(TERMINAL);
        for (BlockPos pos : denied) {
            // Each denied position must reply with the message and leave the player in the
            // inventory menu.
            w.use(pos);
            assertEquals(DENIED, w.lastMessage(), pos.toString());
            assertSame(w.player.inventoryMenu, w.player.containerMenu, pos.toString());
        }
    }

    @Test
    void deniedWrenchMonitorAndRemoteUsesChangeNothing() {
        deny();
        BlockPos cable = TERMINAL.east(), monitor = TERMINAL.west();
        w.place(TestWorld.item("storage_terminal"), TERMINAL);
        w.place(TestWorld.item("cable"), cable);
        w.place(TestWorld.item("monitor"), monitor);
        denied.addAll(List.of(TERMINAL, cable, monitor));
        w.use(cable, new ItemStack(TestWorld.item("wrench")));
        assertEquals(DENIED, w.lastMessage());
        // The wrench left every face of the cable connected.
        assertFalse(((NetworkNode) w.level.getBlockEntity(cable)).hasSeveredFaces());
        w.use(monitor, new ItemStack(Items.DIAMOND));
        assertEquals(DENIED, w.lastMessage());

        ItemStack remote = new ItemStack(TestWorld.item("storage_remote"));
        w.player.setShiftKeyDown(true);
        // A sneak use of the remote on the terminal is the binding action.
        w.use(TERMINAL, remote);
        assertEquals(DENIED, w.lastMessage());
        assertFalse(remote.has(ModItems.REMOTE_BINDING));
        denied.remove(TERMINAL);
        w.use(TERMINAL, remote);
        // Once the terminal is allowed, the same sneak use binds the remote.
        assertEquals("Bound to terminal at 0, 1, 0", w.lastMessage());
        denied.add(TERMINAL);
        w.player.setShiftKeyDown(false);
        // Uses the bound remote in the air while its terminal is denied again.
        w.player.connection.handleUseItem(InteractionHand.MAIN_HAND);
        assertEquals(DENIED, w.lastMessage()); // before the fuel check
    }

    private void deny() {
        CommonProtection.register(PolyStorage.id("test_claims"), new ProtectionProvider() {
            @Override
            public boolean canInteractBlock(Level level, BlockPos pos, NameAndId profile, Player player) {
                // Only this test's level is restricted; the set is read on every check, so
                // positions added later take effect at once.
                return level != w.level || !denied.contains(pos);
            }
        });
    }

    /** A crate holding a cell, then 5 {@code item} deposited through the terminal. */
    private void crate(BlockPos pos, Item item) {
        w.place(TestWorld.item("storage_crate"), pos);
        // The cell goes through inventory slot 1, which the items reuse after the cell moves into
        // the crate.
        w.player.getInventory().setItem(1, new ItemStack(TestWorld.item("storage_cell_1")));
        w.use(pos);
        w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);
        // The terminal screen is opened here so that the shift-click below deposits the five items
        // through it.
        w.use(TERMINAL);
        w.player.getInventory().setItem(1, new ItemStack(item, 5));
        w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);
        w.player.connection.handleContainerClose();
    }
}
