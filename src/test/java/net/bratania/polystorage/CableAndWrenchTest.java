/*
 * Tests how cables connect storage and how the wrench cuts and restores their sides. network()
 * links a terminal to a crate through one cable and puts a chest beside the cable. wrench() plays
 * a wrench use on one face of a block and returns the chat reply. arms() turns a cable state into
 * letters, so the arms can be compared as strings. Reading the terminal's first entry shows
 * whether the crate is still reachable; display element counts show the drawn arms; and rotation
 * and mirroring are checked on a bare block state.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import eu.pb4.polymer.core.api.block.PolymerBlockUtils;
import eu.pb4.polymer.virtualentity.impl.HolderHooks;
import net.bratania.polystorage.block.entity.StorageCrateBlockEntity;
import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CableAndWrenchTest {
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0), CABLE = TERMINAL.north(), CRATE = CABLE.north(),
            CHEST = CABLE.east();

    /** Terminal, cable north of it, a crate with 5 cobblestone north of the cable, a chest east of the cable. */
    private static TestWorld network() {
        TestWorld world = TestWorld.create();
        world.place(TestWorld.item("storage_terminal"), TERMINAL);
        world.place(TestWorld.item("storage_crate"), CRATE);
        world.place(TestWorld.item("cable"), CABLE);
        world.place(Items.CHEST, CHEST);
        // The crate is filled through its block entity rather than a screen: one cell, then 5
        // cobblestone.
        StorageCrateBlockEntity crate = (StorageCrateBlockEntity) world.level.getBlockEntity(CRATE);
        crate.cells().setItem(0, new ItemStack(TestWorld.item("storage_cell_1")));
        crate.insert(new ItemStack(Items.COBBLESTONE, 5), true);
        return world;
    }

    /** Uses the wrench on {@code face} of the block at {@code pos}, sneaking or not. */
    private static String wrench(TestWorld world, BlockPos pos, Direction face, boolean sneak) {
        // Sneaking is switched off again afterwards, so later calls start without it.
        world.player.setShiftKeyDown(sneak);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TestWorld.item("wrench")));
        // The hit point is the block centre moved half a block toward the face, which puts it on
        // that face: for NORTH, z - 0.5.
        world.player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false));
        world.player.setShiftKeyDown(false);
        return world.lastMessage();
    }

    /** The arms of a cable state in N, E, S, W, U, D order, e.g. "NE". */
    private static String arms(BlockState state) {
        StringBuilder out = new StringBuilder();
        // A fixed order lets results be compared as strings; hasProperty skips arms a state lacks,
        // such as up and down on vanilla iron bars.
        for (Direction d : new Direction[] { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN }) {
            BooleanProperty arm = switch (d) {
                case NORTH -> BlockStateProperties.NORTH; case EAST -> BlockStateProperties.EAST;
                case SOUTH -> BlockStateProperties.SOUTH; case WEST -> BlockStateProperties.WEST;
                case UP -> BlockStateProperties.UP; case DOWN -> BlockStateProperties.DOWN;
            };
            if (state.hasProperty(arm) && state.getValue(arm)) out.append(d.getName().toUpperCase().charAt(0));
        }
        return out.toString();
    }

    private static String firstTerminalEntry(TestWorld world) {
        // Ten ticks let the open terminal refresh; an empty slot 0 reads as air.
        world.tick(10);
        return world.player.containerMenu.getSlot(0).getItem().getItem().toString();
    }

    @Test
    void wrenchSplitsAndRejoinsTheNetworkSeenInTheTerminal() {
        TestWorld world = network();
        world.use(TERMINAL);
        assertEquals(Items.COBBLESTONE.toString(), firstTerminalEntry(world));

        // Wrenching the cable's north face cuts the crate off: that arm goes, leaving east to the
        // chest and south to the terminal, and the terminal lists nothing.
        assertEquals("Disconnected the North side", wrench(world, CABLE, Direction.NORTH, false));
        assertEquals("ES", arms(world.level.getBlockState(CABLE)));
        assertEquals(Items.AIR.toString(), firstTerminalEntry(world));

        // The same click on the same face turns that side back on.
        assertEquals("Reconnected the North side", wrench(world, CABLE, Direction.NORTH, false));
        assertEquals("NES", arms(world.level.getBlockState(CABLE)));
        assertEquals(Items.COBBLESTONE.toString(), firstTerminalEntry(world));
        // One model element for the node, one brace per arm.
        assertEquals(4, HolderHooks.holderAt(world.level, CABLE).getElements().size());
    }

    @Test
    void armsFollowNeighboursAndEitherSeveredSide() {
        TestWorld world = network();
        // Terminal (south), crate (north), chest (east); not air (west, up) nor stone (down).
        assertEquals("NES", arms(world.level.getBlockState(CABLE)));
        // A client without the pack is sent iron bars with the same horizontal arms.
        BlockState bars = PolymerBlockUtils.getPolymerBlockState(world.level.getBlockState(CABLE),
                PacketContext.of(new GameProfile(UUID.randomUUID(), "Vanilla"), false));
        assertEquals(Blocks.IRON_BARS, bars.getBlock());
        assertEquals("NES", arms(bars));

        // A second cable to the west: cutting its east side drops the arms on both sides of the cut.
        BlockPos west = CABLE.west();
        // The new cable is west of the first, so the first gains a west arm.
        world.place(TestWorld.item("cable"), west);
        assertEquals("NESW", arms(world.level.getBlockState(CABLE)));
        // Cutting from the west cable's side drops the arm of both cables at the cut, leaving the
        // west cable with none.
        assertEquals("Disconnected the East side", wrench(world, west, Direction.EAST, false));
        assertEquals("NES", arms(world.level.getBlockState(CABLE)));
        assertEquals("", arms(world.level.getBlockState(west)));
        // Sneaking restores every cut side of that cable, whatever face is hit; trying again
        // reports nothing to do.
        assertEquals("Reconnected every side", wrench(world, west, Direction.UP, true));
        assertEquals("NESW", arms(world.level.getBlockState(CABLE)));
        assertEquals("E", arms(world.level.getBlockState(west)));
        assertEquals("Every side already connected", wrench(world, west, Direction.UP, true));
        // The node plus four arms.
        assertEquals(5, HolderHooks.holderAt(world.level, CABLE).getElements().size());
        // Breaking the chest drops the east arm.
        world.player.connection.handleDestroyBlock(CHEST);
        assertEquals("NSW", arms(world.level.getBlockState(CABLE)));
    }

    @Test
    void rotateAndMirrorMoveTheHorizontalArms() {
        // North, east and up arms. Rotation turns the horizontal arms (90° clockwise maps N to E
        // and E to S) and keeps up; LEFT_RIGHT swaps north and south, and FRONT_BACK swaps east
        // and west.
        BlockState ne = ((BlockItem) TestWorld.item("cable")).getBlock().defaultBlockState()
                .setValue(BlockStateProperties.NORTH, true).setValue(BlockStateProperties.EAST, true).setValue(BlockStateProperties.UP, true);
        assertEquals("ESU", arms(ne.rotate(Rotation.CLOCKWISE_90)));
        assertEquals("SWU", arms(ne.rotate(Rotation.CLOCKWISE_180)));
        assertEquals("NWU", arms(ne.rotate(Rotation.COUNTERCLOCKWISE_90)));
        assertEquals("ESU", arms(ne.mirror(Mirror.LEFT_RIGHT)));
        assertEquals("NWU", arms(ne.mirror(Mirror.FRONT_BACK)));
    }
}
