package net.bratania.polystorage.item;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.StorageTerminalBlock;
import net.bratania.polystorage.gui.RemoteFuelGui;
import net.bratania.polystorage.gui.TerminalGui;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.StorageNetwork;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A remote for a storage terminal: it holds a dimension and position reference and carries no
 * storage of its own, so the GUI it opens shows the bound terminal's network. Sneak-click a
 * storage terminal to bind, use to open the bound terminal; each open spends one use of fuel.
 * While that GUI is open, {@link TerminalGui}'s hold check keeps it
 * open as long as the remote is somewhere in the player's inventory.
 */
public class StorageRemoteItem extends Item implements PolymerItem {

    public static final String NAME = "storage_remote";

    public static final int BURN_TICKS_PER_USE = 200;

    /** Most uses a remote can hold. */
    public static final int MAX_FUEL = 1_000_000;

    private final Identifier model = ResourcePackExtras.bridgeModel(PolyStorage.id("item/storage_remote"));

    public StorageRemoteItem(Properties properties) {
        // One remote per stack. The held check compares stack identity, which a stack holding
        // several remotes would blur.
        super(properties.stacksTo(1));
    }

    /** The bound terminal's dimension and position, or null when unbound. */
    public static GlobalPos binding(ItemStack stack) {
        return stack.get(ModItems.REMOTE_BINDING);
    }

    /** The remaining uses; 0 when unset. */
    public static int fuel(ItemStack stack) {
        // Negative stored values read as 0.
        return Math.max(0, stack.getOrDefault(ModItems.REMOTE_FUEL, 0));
    }

    /** Sets the remaining uses (clamped to {@code [0, MAX_FUEL]}); 0 removes the component. */
    public static void setFuel(ItemStack stack, int uses) {
        int clamped = Math.clamp(uses, 0, MAX_FUEL);
        // At 0 the component is removed, so an empty remote carries no fuel component.
        if (clamped == 0) stack.remove(ModItems.REMOTE_FUEL);
        else stack.set(ModItems.REMOTE_FUEL, clamped);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Client side only reports success. Binding, opening and fuel all happen on the server.
        if (!(context.getPlayer() instanceof ServerPlayer player)) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();

        // Plain click with the remote on a block: open the bound terminal (same as open-in-air).
        if (!context.isSecondaryUseActive()) {
            // A plain click opens the bound terminal even when the clicked block is a terminal or
            // some other block.
            openBound(player, stack);
            return InteractionResult.SUCCESS_SERVER;
        }

        // Sneak-click a storage terminal: bind the remote to it.
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (level.getBlockState(pos).getBlock() instanceof StorageTerminalBlock) {
            bind(player, stack, level, pos);
            return InteractionResult.SUCCESS_SERVER;
        }
        // A sneak-click on anything else opens the fuel screen.
        RemoteFuelGui.open(player, context.getHand());
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
        if (player.isSecondaryUseActive()) {
            RemoteFuelGui.open(serverPlayer, hand);
            return InteractionResult.SUCCESS_SERVER;
        }
        openBound(serverPlayer, player.getItemInHand(hand));
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Binds {@code stack} to the terminal at {@code pos}, replacing any previous binding. */
    private void bind(ServerPlayer player, ItemStack stack, Level level, BlockPos pos) {
        // The position is stored in the component, so an immutable copy is taken first.
        BlockPos target = pos.immutable();
        // Protection is checked before binding, so a remote cannot be bound to a terminal the
        // player may not use.
        if (!ProtectionGate.canUse(player, level, target)) {
            ProtectionGate.denied(player);
            return;
        }
        stack.set(ModItems.REMOTE_BINDING, GlobalPos.of(level.dimension(), target));
        message(player, Component.literal("Bound to terminal at " + coords(target))
                .withStyle(ChatFormatting.GREEN));
        sound(player, SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.4F);
    }

    /** Opens the bound terminal. A binding that can't be opened is kept; the message explains
     * what went wrong. */
    private void openBound(ServerPlayer player, ItemStack stack) {
        GlobalPos binding = binding(stack);
        if (binding == null) {
            message(player, Component.literal("Not bound - sneak-click a Storage Terminal")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        MinecraftServer server = player.level().getServer();
        // A missing server is reported the same way as a missing dimension.
        ServerLevel level = server == null ? null : server.getLevel(binding.dimension());
        if (level == null) {
            message(player, Component.literal("Bound world is gone: "
                            + binding.dimension().identifier())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        BlockPos pos = binding.pos();
        // Never load a chunk to open the terminal.
        if (!level.isLoaded(pos)) {
            message(player, Component.literal("Bound terminal is not loaded: " + coords(pos))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (!(level.getBlockState(pos).getBlock() instanceof StorageTerminalBlock)) {
            message(player, Component.literal("No Storage Terminal at " + coords(pos))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Access is checked again at open time, since it may have changed since binding.
        if (!ProtectionGate.canUse(player, level, pos)) {
            ProtectionGate.denied(player);
            return;
        }

        // Each open spends one use.
        int fuel = fuel(stack);
        if (fuel < 1) {
            message(player, Component.literal("Out of fuel - sneak-use in the air to add fuel")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Fuel is spent only after every check above passes, and before the GUI opens.
        setFuel(stack, fuel - 1);

        openTerminal(player, level, pos, stack);
        sound(player, SoundEvents.UI_BUTTON_CLICK.value(), 0.4F, 1.1F);
    }

    private static void openTerminal(ServerPlayer player, ServerLevel boundLevel,
                                     BlockPos terminalPos, ItemStack remote) {
        TerminalGui.open(player,
                Component.literal("Storage Remote"),
                () -> {
                    // The bound terminal's network, limited to the nodes the player may use.
                    StorageNetwork.Network network = StorageNetwork.findNetwork(boundLevel, terminalPos);
                    return new StorageNetwork.Network(
                            ProtectionGate.accessible(player, boundLevel, network.nodes()),
                            network.assemblers(),
                            network.crafters());
                },
                // Held check: the GUI stays valid only while this remote is in the player's
                // inventory.
                () -> remote.getItem() instanceof StorageRemoteItem
                        && heldSomewhere(player, remote));
    }

    /** True when {@code remote} is the same live stack in the main inventory or offhand slot. */
    private static boolean heldSomewhere(ServerPlayer player, ItemStack remote) {
        // Compares by identity, so an equal copy does not count. Armor slots are not searched.
        NonNullList<ItemStack> main = player.getInventory().getNonEquipmentItems();
        for (int i = 0; i < main.size(); i++) {
            if (main.get(i) == remote) return true;
        }
        return player.getItemBySlot(EquipmentSlot.OFFHAND) == remote;
    }

    /** Shows {@code text} on the player's action bar. */
    private static void message(ServerPlayer player, Component text) {
        player.sendSystemMessage(text, true);
    }

    private static void sound(ServerPlayer player, SoundEvent event, float volume, float pitch) {
        player.level().playSound(null, player.blockPosition(), event,
                SoundSource.PLAYERS, volume, pitch);
    }

    private static String coords(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    @Override
    public Item getPolymerItem(ItemStack stack, PacketContext context) {
        // Every client gets a recovery compass base, with the bridged model added only for clients
        // with the pack's visuals.
        return Items.RECOVERY_COMPASS;
    }

    @Override
    public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        return UiAssets.packItemVisuals(context) ? model : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag type) {
        appendRemoteInfo(stack, tooltip);
    }

    private void appendRemoteInfo(ItemStack stack, Consumer<Component> lines) {
        GlobalPos binding = binding(stack);
        if (binding == null) {
            lines.accept(Component.literal("Unbound").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            lines.accept(Component.literal("Bound: " + coords(binding.pos()) + " (" + binding.dimension().identifier() + ")")
                    .withStyle(ChatFormatting.AQUA));
        }
        int fuel = fuel(stack);
        // Fuel shows red when it reaches 0, the point where opening the terminal fails.
        lines.accept(Component.literal("Fuel: " + String.format(Locale.ROOT, "%,d", fuel) + " uses")
                .withStyle(fuel > 0 ? ChatFormatting.GRAY : ChatFormatting.RED));
    }
}
