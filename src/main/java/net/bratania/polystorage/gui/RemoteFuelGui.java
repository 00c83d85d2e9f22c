package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.item.StorageRemoteItem;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;

/**
 * Fuel screen for the storage remote: a hopper menu with a readout in the
 * first slot and a single fuel slot in the middle. Furnace fuel placed there
 * is converted straight into remote uses (200 burn ticks = 1 use, capped at
 * 1,000,000 uses); crafting remainders of the consumed items are handed back.
 * Conversion only happens while the opened remote is still held.
 */
public class RemoteFuelGui extends SimpleGui {
	/**
	 * The hopper menu has five slots: 0 is the readout, 2 is the fuel slot and 1, 3, 4 are filler.
	 */
	private static final int SLOT_READOUT = 0;
	private static final int SLOT_FUEL = 2;
	private static final int[] FILLER_SLOTS = {1, 3, 4};

	private final InteractionHand hand;
	private final ItemStack remote;
	/**
	 * Every change to this one-slot container, from a click, shift-click or setItem, runs a
	 * conversion pass through onFuelChanged.
	 */
	private final SimpleContainer fuelSlot = new SimpleContainer(1) {
		@Override
		public void setChanged() {
			super.setChanged();
			onFuelChanged();
		}
	};

	/** Re-entrancy latch: the remainder give-backs below write the slot back
	 * through setItem — that must not recurse into another conversion pass. */
	private boolean converting;
	/**
	 * Latch so the fuel slot is emptied into the inventory only once.
	 */
	private boolean returned;
	private int tickCounter;

	/**
	 * The fuel count and hand state last drawn; onTick compares against them and redraws only on a
	 * difference.
	 */
	private int shownFuel = -1;
	private boolean shownInHand;

	public static void open(ServerPlayer player, InteractionHand hand) {
		new RemoteFuelGui(player, hand).open();
	}

	private RemoteFuelGui(ServerPlayer player, InteractionHand hand) {
		super(MenuType.HOPPER, player, false);
		this.hand = hand;
		// Kept by reference: holdingOpenedRemote compares identity, so switching to another remote
		// stack, even an identical one, stops conversion.
		this.remote = player.getItemInHand(hand);

		setTitle(Component.literal("Storage Remote"));
		setSlot(SLOT_FUEL, new Slot(fuelSlot, 0, 0, 0) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// Only real items with a positive burn time can be placed; GUI display items are
				// refused.
				return !UiAssets.isDisplayOnly(stack) && burnDuration(stack) > 0;
			}
		});
		for (int slot : FILLER_SLOTS) {
			setSlot(slot, filler().build());
		}
		updateReadout();
	}

	private GuiElementBuilder filler() {
		return UiAssets.markDisplayOnly(
				new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
				.setItemName(Component.empty());
	}

	private int burnDuration(ItemStack stack) {
		return getPlayer().level().fuelValues().burnDuration(stack);
	}

	private void onFuelChanged() {
		if (converting) {
			return;
		}
		converting = true;
		try {
			convert();
		} finally {
			converting = false;
		}
		updateReadout();
	}

	/** Convert as many whole items into uses as the cap leaves room for. */
	private void convert() {
		ItemStack stack = fuelSlot.getItem(0);
		if (stack.isEmpty() || !holdingOpenedRemote()) {
			return;
		}
		// Integer division, e.g. a 1600-tick fuel gives 1600 / 200 = 8 uses; anything under 200
		// ticks gives 0 and stays in the slot unconverted.
		int perItem = burnDuration(stack) / StorageRemoteItem.BURN_TICKS_PER_USE;
		if (perItem <= 0) {
			return;
		}
		int fuel = StorageRemoteItem.fuel(remote);
		// Only as many items as still fit under the cap; the rest stays in the slot.
		int take = Math.min(stack.getCount(), (StorageRemoteItem.MAX_FUEL - fuel) / perItem);
		if (take <= 0) {
			return;
		}
		// Read before shrinking, because an emptied stack no longer reports its item.
		ItemStackTemplate remainder = stack.getItem().getCraftingRemainder();
		StorageRemoteItem.setFuel(remote, fuel + take * perItem);
		stack.shrink(take);
		if (stack.isEmpty()) {
			// This setItem re-enters setChanged, but the converting latch turns it into a no-op.
			fuelSlot.setItem(0, ItemStack.EMPTY);
		}
		if (remainder != null) {
			// Every consumed item hands back its crafting remainder.
			int left = take;
			while (left > 0) {
				ItemStack piece = remainder.create();
				if (piece.isEmpty()) {
					break;
				}
				// Stacks are split by the remainder's max stack size, e.g. 20 items with a
				// 16-stack remainder give 16 then 4; the floor of 1 guarantees the loop ends.
				int count = Math.max(1, Math.min(left, piece.getMaxStackSize()));
				piece.setCount(count);
				left -= count;
				// The first remainder stack refills the emptied fuel slot; any further ones go to
				// the inventory.
				if (fuelSlot.getItem(0).isEmpty()) {
					fuelSlot.setItem(0, piece);
				} else {
					giveOrDrop(piece);
				}
			}
		}
		ServerPlayer player = getPlayer();
		player.level().playSound(null, player.blockPosition(),
				SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.4f, 1.6f);
		// Pushes the changed slot contents to the client at once.
		player.containerMenu.broadcastChanges();
	}

	private boolean holdingOpenedRemote() {
		ItemStack held = getPlayer().getItemInHand(hand);
		// Identity, not equality: the remote must be the very stack the screen was opened with,
		// still in the same hand.
		return held == remote && held.getItem() instanceof StorageRemoteItem;
	}

	private void giveOrDrop(ItemStack stack) {
		if (stack.isEmpty()) {
			return;
		}
		getPlayer().getInventory().placeItemBackInInventory(stack);
		UiAssets.resyncIfBedrock(getPlayer());
	}

	private void updateReadout() {
		int fuel = StorageRemoteItem.fuel(remote);
		boolean inHand = holdingOpenedRemote();
		List<Component> lore = new ArrayList<>(4);
		lore.add(Component.literal("Insert furnace fuel in the middle slot").withStyle(ChatFormatting.GRAY));
		lore.add(Component.literal("200 burn ticks = 1 use").withStyle(ChatFormatting.DARK_GRAY));
		lore.add(Component.literal("Coal 8 \u00b7 Blaze rod 12 \u00b7 Coal block 80").withStyle(ChatFormatting.DARK_GRAY));
		if (!inHand) {
			lore.add(Component.literal("Hold the remote to charge it").withStyle(ChatFormatting.RED));
		} else {
			lore.add(Component.literal("Opening the terminal costs 1 use").withStyle(ChatFormatting.DARK_GRAY));
		}
		// Lime pane while the remote is held, red otherwise.
		setSlot(SLOT_READOUT, UiAssets.markDisplayOnly(
						new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(inHand ? DyeColor.LIME : DyeColor.RED)))
				.setItemName(Component.literal("Fuel: " + String.format(Locale.ROOT, "%,d", fuel) + " uses")
						.withStyle(fuel > 0 ? ChatFormatting.GREEN : ChatFormatting.RED))
				.setLore(lore)
				.build());
		shownFuel = fuel;
		shownInHand = inHand;
	}

	@Override
	public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
		// no middle-click cloning of the GUI's own slots
		if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < getVirtualSize()) {
			return false;
		}
		return super.onAnyClick(index, type, action);
	}

	public boolean canSpectatorsClick() {
		return false;
	}

	public void handleException(Throwable throwable) {
		PolyStorage.LOGGER.error("Remote fuel GUI error for {}", getPlayer().getName().getString(), throwable);
		// A failing screen is closed; returnContents then runs through onRemoved.
		close();
	}

	// Shift-click from the inventory moves a fuel stack into the empty fuel
	// slot, which runs the conversion through the container's setChanged hook.
	public ItemStack quickMove(int index) {
		// Indices at or past the virtual size belong to the player's inventory.
		if (index >= getVirtualSize()) {
			Slot slot = getPlayer().containerMenu.getSlot(index);
			ItemStack stack = slot.getItem();
			if (UiAssets.isDisplayOnly(stack)) {
				// display-only items in the inventory are removed, never inserted
				slot.set(ItemStack.EMPTY);
				return ItemStack.EMPTY;
			}
			Slot target = getCustomSlot(SLOT_FUEL);
			// Moves the whole stack only into an empty fuel slot; the copy lets the source slot be
			// cleared separately.
			if (!stack.isEmpty() && target != null && !target.hasItem() && target.mayPlace(stack)) {
				target.set(stack.copy());
				slot.set(ItemStack.EMPTY);
			}
			// resync Bedrock clients, which may have predicted a different result
			UiAssets.resyncIfBedrock(getPlayer());
			return ItemStack.EMPTY;
		}
		// shift-clicking the fuel slot gives its contents back to the player
		if (index == SLOT_FUEL) {
			// removeItemNoUpdate skips setChanged, so no conversion runs and the readout has to be
			// refreshed here.
			ItemStack stack = fuelSlot.removeItemNoUpdate(0);
			if (!stack.isEmpty()) {
				giveOrDrop(stack);
				updateReadout();
			}
		}
		return ItemStack.EMPTY;
	}

	public void onTick() {
		tickCounter++;
		// Work runs only every 10th tick.
		if (tickCounter % 10 != 0) {
			return;
		}
		UiAssets.purgeDisplayOnly(getPlayer());
		// Catches fuel spent elsewhere and the remote leaving the hand while the screen is open.
		if (StorageRemoteItem.fuel(remote) != shownFuel || holdingOpenedRemote() != shownInHand) {
			updateReadout();
		}
	}

	@Override
	public void onRemoved() {
		UiAssets.purgeDisplayOnly(getPlayer());
		// Contents go back before the parent teardown.
		returnContents();
		super.onRemoved();
	}

	/** Never strand items in the transient container: they go back to the
	 * inventory (dropped if full). */
	private void returnContents() {
		if (returned) {
			return;
		}
		returned = true;
		// Taken without update so closing never triggers a last conversion.
		ItemStack stack = fuelSlot.removeItemNoUpdate(0);
		if (!stack.isEmpty()) {
			giveOrDrop(stack);
		}
	}
}
