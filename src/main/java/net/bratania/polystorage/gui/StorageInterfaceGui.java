/*
 * Shows a 36-slot chest screen for one storage interface block entity and writes each click
 * straight back to that entity. Every change goes through redraw, which covers all slots with
 * blank panes, draws the mode button, the six face toggles and the five filter slots on top, and
 * then records a signature of the entity's state. Every 10 ticks onTick builds a fresh signature
 * and redraws if it differs, so changes made to the entity outside this screen also show up. The
 * screen closes itself once the block entity is removed.
 */
package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.CableBlock;
import net.bratania.polystorage.block.StorageInterfaceBlock;
import net.bratania.polystorage.block.entity.StorageInterfaceBlockEntity;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Configuration screen for a Storage Interface (9x4 chest): a mode button
 * switching between import and export, six face toggles that enable or sever
 * each side, and five filter slots set from the cursor stack. With no filter
 * set, export mode exports nothing and import mode imports everything.
 */
public class StorageInterfaceGui extends SimpleGui {
	/**
	 * Equals the 9x4 menu's 9 columns times 4 rows, so redraw's fill loop reaches every slot.
	 */
	private static final int SIZE = 36;
	private static final int SLOT_MODE = 0;
	/**
	 * Array position is the filter index: slot 4 is filter 0 and slot 6 is filter 2. filterIndexOf
	 * and signature both depend on this order.
	 */
	private static final int[] FILTER_SLOTS = {4, 5, 6, 7, 8};
	// Face toggles laid out as a compass cross, with Top above and Bottom below it.
	private static final SideButton[] SIDES = {
			new SideButton(2, Direction.UP, "Top"),
			new SideButton(11, Direction.NORTH, "North"),
			new SideButton(10, Direction.WEST, "West"),
			new SideButton(12, Direction.EAST, "East"),
			new SideButton(20, Direction.SOUTH, "South"),
			new SideButton(29, Direction.DOWN, "Bottom"),
	};

	/**
	 * Links a menu slot to the face it toggles and to the label shown in the button's name.
	 */
	private record SideButton(int slot, Direction face, String label) {
	}

	/**
	 * level and pos are captured once at construction. getLevel() can return null, which is why
	 * click and the side callback check for it, and why stillValid fails on a null level, since
	 * the player's level never equals null.
	 */
	private final StorageInterfaceBlockEntity be;
	private final Level level;
	private final BlockPos pos;

	private int tickCounter;
	/**
	 * Starts empty, but the constructor's redraw sets it before onTick first compares against it.
	 */
	private String lastSignature = "";

	public static void open(ServerPlayer player, StorageInterfaceBlockEntity be) {
		new StorageInterfaceGui(player, be).open();
	}

	private StorageInterfaceGui(ServerPlayer player, StorageInterfaceBlockEntity be) {
		super(MenuType.GENERIC_9x4, player, false);
		this.be = be;
		this.level = be.getLevel();
		this.pos = be.getBlockPos();

		setTitle(Component.literal("Storage Interface"));
		// Drawing here means the slots are already filled when open() shows the screen.
		redraw();
	}

	private void redraw() {
		// A removed entity is closed over rather than drawn from, because its mode, faces and
		// filters no longer describe a block in the world.
		if (be.isRemoved()) {
			close();
			return;
		}
		// Filler goes down first; the buttons and filter slots below overwrite their slots, and
		// every remaining slot stays a blank gray pane.
		for (int i = 0; i < SIZE; i++) {
			setSlot(i, filler());
		}
		drawMode();
		for (SideButton side : SIDES) {
			drawSide(side);
		}
		drawFilterArea();
		lastSignature = signature();
	}

	private void drawMode() {
		boolean export = be.mode() == StorageInterfaceBlockEntity.Mode.EXPORT;
		Item icon = export ? Items.DROPPER : Items.HOPPER;
		setSlot(SLOT_MODE, UiAssets.markDisplayOnly(new GuiElementBuilder(icon))
				.setItemName(Component.literal("Mode: " + (export ? "Export" : "Import"))
						.withStyle(export ? ChatFormatting.AQUA : ChatFormatting.GREEN))
				.setLore(List.of(
						export
								? Component.literal("Pushes filtered items into the neighbour")
								.withStyle(ChatFormatting.GRAY)
								: Component.literal("Pulls filtered items (or all, if unfiltered)")
								.withStyle(ChatFormatting.GRAY),
						Component.literal("Click to switch").withStyle(ChatFormatting.DARK_GRAY)))
				.setCallback((index, type, action, gui) -> {
					if (!isActivate(type)) return;
					// A redraw follows the flip because the filter slots' lore depends on the mode
					// as well as the button.
					be.setMode(be.mode().flip());
					click();
					redraw();
				})
				.build());
	}

	private void drawSide(SideButton side) {
		boolean enabled = !be.isSevered(side.face());
		Item pane = Items.STAINED_GLASS_PANE.pick(enabled ? DyeColor.LIME : DyeColor.RED);
		setSlot(side.slot(), UiAssets.markDisplayOnly(new GuiElementBuilder(pane))
				.setItemName(Component.literal(side.label() + ": " + (enabled ? "Enabled" : "Disabled"))
						.withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED))
				.setLore(List.of(
						enabled
								? Component.literal("Items and network flow through this face")
								.withStyle(ChatFormatting.GRAY)
								: Component.literal("This face is severed - no items, no network")
								.withStyle(ChatFormatting.GRAY),
						Component.literal("Click to toggle").withStyle(ChatFormatting.DARK_GRAY)))
				.setCallback((index, type, action, gui) -> {
					if (!isActivate(type)) return;
					// setChanged marks the block entity dirty so the toggled face is kept when the
					// chunk is saved.
					be.toggleSevered(side.face());
					be.setChanged();
					// let the cable network react to the changed face
					if (level != null) {
						CableBlock.onConductorSeverChanged(level, pos);
					}
					click();
					redraw();
				})
				.build());
	}

	private void drawFilterArea() {
		boolean export = be.mode() == StorageInterfaceBlockEntity.Mode.EXPORT;
		for (int i = 0; i < FILTER_SLOTS.length; i++) {
			final int slot = FILTER_SLOTS[i];
			StoredVariant variant = be.filterAt(i);
			if (variant.isBlank()) {
				setSlot(slot, UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.LIGHT_GRAY)))
						.setItemName(Component.literal("Empty Filter Slot").withStyle(ChatFormatting.GRAY))
						.setLore(List.of(
								export
										? Component.literal("No filter set: exports nothing").withStyle(ChatFormatting.GRAY)
										: Component.literal("No filter set: imports everything").withStyle(ChatFormatting.GRAY),
								Component.literal("Click with an item on the cursor").withStyle(ChatFormatting.DARK_GRAY),
								Component.literal("to filter it (not consumed)").withStyle(ChatFormatting.DARK_GRAY)))
						.setCallback((index, type, action, gui) -> onFilterClick(index, type, slot))
						.build());
			} else {
				// Shows a single item of the variant. It is marked display-only so the periodic
				// purge removes it if it ever reaches the player's inventory.
				ItemStack display = UiAssets.markDisplayOnly(variant.toStack(1));
				setSlot(slot, GuiElementBuilder.from(display)
						.setItemName(display.getHoverName().copy().withStyle(ChatFormatting.AQUA))
						.setLore(List.of(
								export
										? Component.literal("Exported when the network has it").withStyle(ChatFormatting.GRAY)
										: Component.literal("Only this is imported").withStyle(ChatFormatting.GRAY),
								Component.literal("Click to remove").withStyle(ChatFormatting.DARK_GRAY)))
						.setCallback((index, type, action, gui) -> onFilterClick(index, type, slot))
						.build());
			}
		}
	}

	/**
	 * A filled filter slot is cleared whatever the cursor holds. An empty one copies the cursor
	 * stack as its filter. The sound and redraw happen only when setFilterAt reports success, so a
	 * refused filter leaves the screen unchanged.
	 */
	private void onFilterClick(int index, ClickType type, int slot) {
		if (!isActivate(type)) return;
		int filterIndex = filterIndexOf(slot);
		if (filterIndex < 0) return;
		if (!be.filterAt(filterIndex).isBlank()) {
			be.clearFilterAt(filterIndex);
			click();
			redraw();
			return;
		}
		// empty slot: the cursor stack becomes the filter; it is not consumed
		ItemStack carried = getPlayer().containerMenu.getCarried();
		// Display-only items are rejected so that this GUI's own icons cannot become filters.
		if (!carried.isEmpty() && !UiAssets.isDisplayOnly(carried)
				&& be.setFilterAt(filterIndex, StoredVariant.of(carried))) {
			click();
			redraw();
		}
	}

	/**
	 * Returns -1 for a slot that is not a filter slot; onFilterClick then ignores the click.
	 */
	private static int filterIndexOf(int slot) {
		for (int i = 0; i < FILTER_SLOTS.length; i++) {
			if (FILTER_SLOTS[i] == slot) return i;
		}
		return -1;
	}

	private GuiElementBuilder filler() {
		return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
				.setItemName(Component.empty());
	}

	/**
	 * Accepts only left or right clicks that are not part of a drag, so dragging a stack across
	 * the buttons does not fire them.
	 */
	private static boolean isActivate(ClickType type) {
		return !type.isDragging && (type.isLeft || type.isRight);
	}

	/**
	 * Joins the mode name, one '1' or '0' per face in Direction.values() order, and "|" plus each
	 * filter's hash. For example, an exporting interface with only the first listed face severed
	 * starts "EXPORT100000" and then has five "|hash" parts.
	 */
	private String signature() {
		StringBuilder sb = new StringBuilder(be.mode().name());
		for (Direction face : Direction.values()) {
			sb.append(be.isSevered(face) ? '1' : '0');
		}
		for (int i = 0; i < FILTER_SLOTS.length; i++) {
			sb.append('|').append(be.filterAt(i).hashCode());
		}
		return sb.toString();
	}

	/**
	 * Passing a null player sends the sound to everyone nearby, including the clicker.
	 */
	private void click() {
		if (level != null) {
			level.playSound(null, getPlayer().blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
					SoundSource.PLAYERS, 0.3f, 1.0f);
		}
	}

	// A carried display-only stack is discarded, display-only items can't be
	// dropped from the inventory, and the GUI's slots can't be middle-click cloned.
	@Override
	public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
		AbstractContainerMenu menu = getPlayer().containerMenu;
		// A display-only stack on the cursor is cleared before anything else, and returning false
		// cancels the click.
		if (UiAssets.isDisplayOnly(menu.getCarried())) {
			menu.setCarried(ItemStack.EMPTY);
			return false;
		}
		// The index bounds limit this to the player's own slots, which come after the GUI's
		// virtual slots.
		if ((type == ClickType.DROP || type == ClickType.CTRL_DROP)
				&& index >= getVirtualSize() && index < menu.slots.size()) {
			Slot slot = menu.getSlot(index);
			if (UiAssets.isDisplayOnly(slot.getItem())) {
				slot.set(ItemStack.EMPTY);
				return false;
			}
		}
		if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < getVirtualSize()) {
			return false;
		}
		return super.onAnyClick(index, type, action);
	}

	/**
	 * The screen stays valid only while the entity exists, the player is in the same level, the
	 * block is still a storage interface, and the player is within interaction range.
	 */
	public boolean stillValid() {
		return !be.isRemoved() && getPlayer().level() == level
				&& level.getBlockState(pos).getBlock() instanceof StorageInterfaceBlock
				&& getPlayer().isWithinBlockInteractionRange(pos, 4.0);
	}

	public boolean canSpectatorsClick() {
		return false;
	}

	public void handleException(Throwable throwable) {
		PolyStorage.LOGGER.error("Storage interface GUI error for {}", getPlayer().getName().getString(), throwable);
		close();
	}

	public void onTick() {
		// Removal is checked on every tick, before the 10-tick throttle, so breaking the block
		// closes the screen on the next tick.
		if (be.isRemoved()) {
			close();
			return;
		}
		tickCounter++;
		if (tickCounter % 10 != 0) {
			return;
		}
		UiAssets.purgeDisplayOnly(getPlayer());
		// The screen redraws only when the state changed, which avoids rebuilding all 36 slots
		// every half second.
		if (!signature().equals(lastSignature)) {
			redraw();
		}
	}

	@Override
	public void onRemoved() {
		// Purges on close as well, so display-only icons picked up during the session do not stay
		// in the inventory.
		UiAssets.purgeDisplayOnly(getPlayer());
		super.onRemoved();
	}
}
