package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.AnvilInputGui;

import net.bratania.polystorage.PolyStorage;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Terminal search prompt: an anvil screen whose rename field holds the query.
 * The confirm button applies the typed filter, the clear button removes it,
 * and both return to the terminal. Closing the screen also returns to it.
 */
public class SearchGui extends AnvilInputGui {
	private final TerminalGui terminal;
	/**
	 * Both client checks are taken once, when the screen is built.
	 */
	private final boolean skinned;
	private final boolean mappedIcons;
	private boolean returned;
	private int tickCounter;

	SearchGui(TerminalGui terminal) {
		super(terminal.getPlayer(), false);
		this.terminal = terminal;
		this.skinned = UiAssets.hasPack(terminal.getPlayer());
		this.mappedIcons = UiAssets.mappedIcons(terminal.getPlayer());

		setTitle(UiAssets.searchTitle(Component.literal("Search Storage"), skinned));
		// Pre-filled with the current query.
		setDefaultInputValue(terminal.currentQuery());
		// Slot 1 is the anvil's second input, used here as the clear button.
		setSlot(1, new GuiElementBuilder(UiAssets.icon("clear", mappedIcons))
				.setItemName(Component.literal("Clear Filter"))
				.setCallback((slot, type, action, gui) -> {
					// An empty query removes the filter.
					terminal.applySearch("");
					returnToTerminal();
				})
				.build());
		updateConfirm();
	}

	private void updateConfirm() {
		// The input can be null before anything is typed; it is stripped only for the label.
		String query = getInput() == null ? "" : getInput().strip();
		GuiElementBuilder confirm = new GuiElementBuilder(UiAssets.icon("confirm", mappedIcons))
				.setItemName(Component.literal("Search"))
				.addLoreLine(query.isEmpty()
						? Component.literal("Empty filter shows everything").withStyle(ChatFormatting.GRAY)
						: Component.literal("Filter: \"" + query + "\"").withStyle(ChatFormatting.YELLOW))
				.addLoreLine(Component.literal("@mod  #tag  >100  <10  =0")
						.withStyle(ChatFormatting.DARK_GRAY))
				.setCallback((slot, type, action, gui) -> {
					// The unstripped input is passed to the terminal.
					terminal.applySearch(getInput());
					returnToTerminal();
				});
		if (!query.isEmpty()) {
			confirm.glow();
		}
		// Slot 2 is the anvil's result slot, used as the confirm button.
		setSlot(2, confirm.build());
	}

	/**
	 * The anvil rename field starts from this item's custom name, so the input string appears as
	 * editable text; the item is marked display-only so purges remove it.
	 */
	public ItemStack createInputItem(String input) {
		ItemStack stack = Items.PAPER.getDefaultInstance();
		if (skinned) {
			stack.set(DataComponents.ITEM_MODEL, UiAssets.iconModel("search"));
		}
		stack.set(DataComponents.ITEM_NAME, Component.empty());
		stack.set(DataComponents.CUSTOM_NAME, Component.literal(input));
		return UiAssets.markDisplayOnly(stack);
	}

	public void onInput(String input) {
		updateConfirm();
	}

	private void returnToTerminal() {
		// Shared with onRemoved, so the terminal is reopened only once whichever way the screen
		// ends.
		if (returned) {
			return;
		}
		returned = true;
		// keep display-only items out of the inventory
		UiAssets.purgeDisplayOnly(getPlayer());
		terminal.reopenAfterSubGui();
	}

	// A carried display-only stack is discarded, display-only items can't be
	// dropped from the inventory, and the GUI's slots can't be middle-click cloned.
	@Override
	public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
		AbstractContainerMenu menu = getPlayer().containerMenu;
		if (UiAssets.isDisplayOnly(menu.getCarried())) {
			menu.setCarried(ItemStack.EMPTY);
			return false;
		}
		// The range check keeps getSlot inside the menu's real slots.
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

	public void onTick() {
		tickCounter++;
		if (tickCounter % 10 == 0) {
			UiAssets.purgeDisplayOnly(getPlayer());
		}
	}

	public boolean canSpectatorsClick() {
		return false;
	}

	public void handleException(Throwable throwable) {
		PolyStorage.LOGGER.error("Search GUI error for {}", getPlayer().getName().getString(), throwable);
		close();
	}

	// Closing the search screen (other than for a reopen) returns to the terminal.
	@Override
	public void onRemoved() {
		// During a reopen the player stays on this screen, so no return to the terminal is
		// scheduled.
		if (reOpen) {
			super.onRemoved();
			return;
		}
		if (!returned) {
			returned = true;
			UiAssets.purgeDisplayOnly(getPlayer());
			// Reopen the terminal on the next server tick rather than inside
			// the close callback; if the player disconnected in between, only
			// flush the terminal's grid.
			ServerPlayer player = getPlayer();
			player.level().getServer().execute(() -> {
				if (player.hasDisconnected()) {
					terminal.flushGrid();
				} else {
					terminal.reopenAfterSubGui();
				}
			});
		}
		super.onRemoved();
	}
}
