/*
 * Tests the compactor, which is bound to one compressible item family and keeps all tiers of it in
 * one pool of base units. The terminal can deposit or withdraw any tier of that pool. The tests
 * cover binding and clearing the family from the cursor, the capacity limit and the room an
 * expansion card adds, and the card and priority locked in while items are held. They also check
 * that pool, card and priority survive breaking and placing, that families come from reversible
 * recipes, and how a pool breaks down by tier.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;
import eu.pb4.polymer.virtualentity.impl.HolderHooks;

import java.util.List;

import net.bratania.polystorage.block.entity.CompactorBlockEntity;
import net.bratania.polystorage.storage.CompactFamily;
import net.bratania.polystorage.storage.CompactPool;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CompactorTest {
    /**
     * No crate: the compactor next to the terminal is the network's only storage.
     */
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0), COMPACTOR = new BlockPos(1, 1, 0);

    private static TestWorld network() {
        TestWorld world = TestWorld.create();
        world.place(TestWorld.item("storage_terminal"), TERMINAL);
        world.place(TestWorld.item("compactor"), COMPACTOR);
        return world;
    }

    /** Left-clicks a screen slot holding {@code carried} on the cursor, then lets a tick pass. */
    private static void clickWith(TestWorld world, int slot, ItemStack carried) {
        // The cursor is set directly, so the player inventory is not touched; the tick lets the
        // result apply.
        world.player.containerMenu.setCarried(carried);
        world.click(slot, 0, ContainerInput.PICKUP);
        world.tick(1);
    }

    /** In the terminal: deposits {@code stacks} stacks of 64 {@code item} through the first entry slot. */
    private static void deposit(TestWorld world, Item item, int stacks) {
        // Each click on entry slot 0 with 64 items on the cursor hands them to the network.
        world.use(TERMINAL);
        for (int i = 0; i < stacks; i++) clickWith(world, 0, new ItemStack(item, 64));
    }

    private static List<String> text(List<StoredEntry> entries) {
        // Turns entries into "path count" strings, e.g. "iron_block 1".
        return entries.stream().map(e -> BuiltInRegistries.ITEM.getKey(e.variant().getItem()).getPath() + " " + e.count()).toList();
    }

    private static CompactorBlockEntity compactor(TestWorld world) {
        return (CompactorBlockEntity) world.level.getBlockEntity(COMPACTOR);
    }

    @Test
    void compactorBindsFromTheCursorPoolsEveryTierTakesCardsAndKeepsAllWhenMoved() {
        TestWorld world = network();
        world.use(COMPACTOR);
        // Stone has no compress family and is refused; the iron ingot binds the compactor to the
        // iron family.
        clickWith(world, 0, new ItemStack(Items.STONE));
        assertEquals("Stone does not compress", world.lastMessage());
        clickWith(world, 0, new ItemStack(Items.IRON_INGOT));
        assertEquals("Compactor set to Iron Ingot", world.lastMessage());
        assertEquals(Items.IRON_INGOT, world.player.containerMenu.getCarried().getItem()); // only read
        world.player.containerMenu.setCarried(ItemStack.EMPTY);
        // The expansion card is quick-moved in from player slot 5.
        world.player.getInventory().setItem(5, new ItemStack(TestWorld.item("expansion_card")));
        world.click(world.inventorySlot(5), 0, ContainerInput.QUICK_MOVE);
        world.click(7, 0, ContainerInput.PICKUP); // priority +1
        world.player.connection.handleContainerClose();

        // 81 nuggets in, one block out of the same pool.
        world.use(TERMINAL);
        // 64 + 17 = 81 nuggets, which is 81 base units. The entries are listed by count, so slot 2
        // is the block, and picking it up takes all 81 units out.
        clickWith(world, 0, new ItemStack(Items.IRON_NUGGET, 64));
        clickWith(world, 0, new ItemStack(Items.IRON_NUGGET, 17));
        world.click(2, 0, ContainerInput.PICKUP); // count order: 81 nuggets, 9 ingots, 1 block
        assertEquals(Items.IRON_BLOCK, world.player.containerMenu.getCarried().getItem());
        assertEquals(1, world.player.containerMenu.getCarried().getCount());
        assertEquals(0, compactor(world).units());

        // One card doubles the room: 320 blocks = 25,920 nuggets fit, and the card may not leave.
        world.player.containerMenu.setCarried(ItemStack.EMPTY);
        // 5 stacks of 64 = 320 blocks.
        deposit(world, Items.IRON_BLOCK, 5);
        assertEquals(25_920, compactor(world).units());
        world.player.connection.handleContainerClose();
        world.use(COMPACTOR);
        // Neither quick-move nor pickup on the card slot removes the card while the compactor
        // holds items.
        world.click(3, 0, ContainerInput.QUICK_MOVE);
        world.click(3, 0, ContainerInput.PICKUP);
        assertEquals(1, compactor(world).cardCount());
        assertTrue(world.player.containerMenu.getCarried().isEmpty());
        // An empty-cursor click on the bind slot, which clears the binding, is refused while units
        // are stored.
        clickWith(world, 0, ItemStack.EMPTY);
        assertEquals("Empty the compactor first", world.lastMessage());
        world.player.connection.handleContainerClose();

        // Broken and placed again: pool, card and priority come back; the model shows ingots.
        world.player.connection.handleDestroyBlock(COMPACTOR);
        ItemStack dropped = world.level.droppedItems().getFirst().getItem();
        world.player.setItemInHand(InteractionHand.MAIN_HAND, dropped);
        world.player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(COMPACTOR.below()).add(0, 0.5, 0), Direction.UP, COMPACTOR.below(), false));
        assertEquals(25_920, compactor(world).units());
        assertEquals(1, compactor(world).cardCount());
        assertEquals(1, compactor(world).priority());
        // After a tick the display shows the bound tier, ingots, and 25,920 / 9 = 2,880 of them.
        world.tick(1);
        var elements = HolderHooks.holderAt(world.level, COMPACTOR).getElements();
        assertEquals(Items.IRON_INGOT, ((ItemDisplayElement) elements.get(0)).getItem().getItem());
        assertEquals("2880", ((TextDisplayElement) elements.get(1)).getText().getString());
    }

    @Test
    void familiesComeFromReversibleRecipesAndPoolsBreakDownByTier() {
        TestWorld world = network();
        List<StoredVariant> iron = List.of(StoredVariant.of(new ItemStack(Items.IRON_NUGGET)),
                StoredVariant.of(new ItemStack(Items.IRON_INGOT)), StoredVariant.of(new ItemStack(Items.IRON_BLOCK)));
        // The family found from the block lists its tiers from low to high, and the multipliers
        // give each tier's worth in nuggets.
        assertEquals(iron, CompactFamily.of(world.level, iron.get(2)).tiers());
        assertEquals(List.of(1L, 9L, 81L), CompactFamily.of(world.level, iron.get(0)).multipliers());
        assertTrue(CompactFamily.of(world.level, StoredVariant.of(new ItemStack(Items.STONE))).isEmpty());
        // A custom name changes the components, so the named ingot belongs to no family.
        ItemStack named = new ItemStack(Items.IRON_INGOT);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Shiny"));
        assertTrue(CompactFamily.of(world.level, StoredVariant.of(named)).isEmpty());

        // 100 units split greedily into 1 block (81), 2 ingots (18) and 1 nugget, which is 4 items
        // in all. The display view gives each tier's whole amount instead: 100 / 81 = 1, 100 / 9 =
        // 11, and 100 nuggets.
        CompactPool pool = new CompactPool(iron, 100);
        assertEquals(List.of("iron_block 1", "iron_ingot 2", "iron_nugget 1"), text(pool.entries()));
        assertEquals(List.of("iron_block 1", "iron_ingot 11", "iron_nugget 100"), text(pool.displayEntries()));
        assertEquals(4, pool.totalStored());
    }

    @Test
    void fullCompactorRefusesMoreAndClearsOnceEmptied() {
        TestWorld world = network();
        world.use(COMPACTOR);
        // Binding the same item again is only reported.
        clickWith(world, 0, new ItemStack(Items.IRON_BLOCK));
        clickWith(world, 0, new ItemStack(Items.IRON_BLOCK));
        assertEquals("Already set to Iron Block", world.lastMessage());
        world.player.connection.handleContainerClose();

        deposit(world, Items.IRON_BLOCK, 4); // 256 blocks fill the 20,736 base units exactly
        // The pool is already full, so the 5 nuggets stay on the cursor and the units do not
        // change.
        clickWith(world, 0, new ItemStack(Items.IRON_NUGGET, 5));
        assertEquals(5, world.player.containerMenu.getCarried().getCount());
        assertEquals(20_736, compactor(world).units());
        world.player.containerMenu.setCarried(ItemStack.EMPTY);
        // Quick-moving the block entry takes out every unit.
        world.click(2, 0, ContainerInput.QUICK_MOVE); // count order: nuggets, ingots, blocks
        assertEquals(0, compactor(world).units());
        world.player.connection.handleContainerClose();
        world.use(COMPACTOR);
        // With the compactor empty, an empty-cursor click clears the binding back to the blank
        // variant.
        clickWith(world, 0, ItemStack.EMPTY);
        assertEquals("Compactor cleared", world.lastMessage());
        assertTrue(compactor(world).boundVariant().isBlank());
    }
}
