/*
 * Runs a one-row chest menu where a player binds a compactor to the item on their cursor, turns
 * its priority dial and moves expansion cards in and out. The constructor installs real card slots
 * backed by the compactor's card container, and drawExtras repaints every other slot from the
 * compactor's current state. Each click handler changes the compactor, then calls drawExtras and
 * resyncs Bedrock clients. onTick also repaints every tenth tick. Display-only icons are removed
 * from the cursor, from drop keys, on the tick timer and on close, so they never stay with the
 * player. Every entry point closes the menu or bails out once the compactor is removed.
 */
package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.entity.CompactorBlockEntity;
import net.bratania.polystorage.item.ExpansionCardItem;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The compactor panel: one chest row with the bind button on the left, the
 * expansion card slots, the priority dial and an info display. The binding is
 * read from the item held on the cursor, which is never taken.
 */
public class CompactorGui extends SimpleGui {

    /**
     * Fixed positions in the nine-wide row. Card slots run from 3 to 3 + container size - 1, so
     * the container must hold at most four slots to stay clear of the priority dial at 7.
     */
    private static final int SLOT_BIND = 0;
    private static final int SLOT_CARDS_START = 3;
    private static final int SLOT_PRIORITY = 7;
    private static final int SLOT_INFO = 8;

    private final CompactorBlockEntity compactor;
    private final Container cards;
    /**
     * Resolved once per player when the menu opens and passed to every UiAssets.icon call, so all
     * icons use the same variant.
     */
    private final boolean mappedIcons;
    /**
     * Counts onTick calls so that periodic work runs only on every tenth tick.
     */
    private int tickCounter;

    public static void open(ServerPlayer player, CompactorBlockEntity compactor) {
        CompactorGui gui = new CompactorGui(player, compactor);
        gui.open();
    }

    /**
     * The false argument leaves the player's own inventory to the vanilla menu, so indices at or
     * past getVirtualSize in quickMove and onAnyClick address real inventory slots.
     */
    private CompactorGui(ServerPlayer player, CompactorBlockEntity compactor) {
        super(MenuType.GENERIC_9x1, player, false);
        this.compactor = compactor;
        this.cards = compactor.cards();
        this.mappedIcons = UiAssets.mappedIcons(player);
        setTitle(Component.literal("Compactor"));

        // Card slots are set once here. drawExtras skips their indices, so repaints never replace
        // the live slots.
        for (int i = 0; i < cards.getContainerSize(); i++) {
            setSlot(SLOT_CARDS_START + i, new CardSlot(compactor, cards, i));
        }
        drawExtras();
    }

    private void drawExtras() {
        // Everything that is not a control or a card slot gets grey filler. With two card slots,
        // for example, indices 1, 2, 5 and 6 are filled.
        for (int index = 0; index < getSize(); index++) {
            if (index == SLOT_BIND || index == SLOT_PRIORITY || index == SLOT_INFO
                    || index >= SLOT_CARDS_START && index < SLOT_CARDS_START + cards.getContainerSize()) {
                continue;
            }
            setSlot(index, filler().build());
        }

        drawBind();

        // Rebuilt on every repaint so the label always shows the current priority.
        setSlot(SLOT_PRIORITY, new GuiElementBuilder(UiAssets.icon("priority", mappedIcons))
                .setItemName(Component.literal("Priority: " + compactor.priority()).withStyle(ChatFormatting.AQUA))
                .setLore(List.of(
                        Component.literal("Higher priority fills and empties first").withStyle(ChatFormatting.GRAY),
                        Component.literal("Left: +1 - Right: -1").withStyle(ChatFormatting.DARK_GRAY)))
                .setCallback((index, type, action, gui) -> onPriorityClick(type))
                .build());

        drawInfo();
    }

    private void drawBind() {
        // An unbound compactor shows a generic prompt. Once bound, the slot shows the bound item
        // itself with its stored count.
        StoredVariant bound = compactor.boundVariant();
        if (bound.isBlank()) {
            setSlot(SLOT_BIND, new GuiElementBuilder(UiAssets.icon("deposit", mappedIcons))
                    .setItemName(Component.literal("Set Item").withStyle(ChatFormatting.AQUA))
                    .setLore(List.of(
                            Component.literal("Click holding an item to set what this holds").withStyle(ChatFormatting.GRAY),
                            Component.literal("It must compress nine-to-one and back").withStyle(ChatFormatting.DARK_GRAY),
                            Component.literal("Your item is only read, never taken").withStyle(ChatFormatting.DARK_GRAY)))
                    .setCallback((index, type, action, gui) -> onBindClick(type))
                    .build());
            return;
        }

        List<Component> lore = new ArrayList<>(List.of(
                Component.literal("Holding " + tierNames()).withStyle(ChatFormatting.GRAY),
                Component.literal("Click empty-handed to clear").withStyle(ChatFormatting.DARK_GRAY)));
        // Shown only while units are stored, because unbinding then returns NOT_EMPTY.
        if (compactor.units() > 0L) {
            lore.add(Component.literal("Empty it first").withStyle(ChatFormatting.DARK_GRAY));
        }
        // The icon is a real item stack, so it is tagged display-only. If it reaches the cursor,
        // the click checks and the tick purge remove it.
        setSlot(SLOT_BIND, UiAssets.markDisplayOnly(GuiElementBuilder.from(bound.toStack(1)))
                .setItemName(bound.toStack(1).getHoverName().copy()
                        .append(Component.literal("  x" + count(compactor.boundCount()))
                                .withStyle(ChatFormatting.GRAY)))
                .setLore(lore)
                .setCallback((index, type, action, gui) -> onBindClick(type))
                .build());
    }

    private void drawInfo() {
        List<Component> lore = new ArrayList<>();
        StoredVariant bound = compactor.boundVariant();
        lore.add(bound.isBlank()
                ? Component.literal("Not set").withStyle(ChatFormatting.GRAY)
                : Component.literal("Set to ").withStyle(ChatFormatting.GRAY)
                        .append(bound.toStack(1).getHoverName().copy().withStyle(ChatFormatting.WHITE)));
        lore.add(Component.literal("Filled: " + count(compactor.units()) + " / " + count(compactor.capacity()))
                .withStyle(ChatFormatting.GRAY));
        lore.add(Component.literal("Cards: " + compactor.cardCount() + " / " + CompactorBlockEntity.CARD_SLOTS).withStyle(ChatFormatting.GRAY));
        lore.add(Component.literal("Counted in " + baseName() + "s; every form comes out of the same pool")
                .withStyle(ChatFormatting.DARK_GRAY));

        setSlot(SLOT_INFO, new GuiElementBuilder(UiAssets.icon("info", mappedIcons))
                .setItemName(Component.literal("Compactor"))
                .setLore(lore)
                .build());
    }

    /**
     * Joins every tier name with " / ", so three tiers give "A / B / C". Returns "nothing" when
     * the compactor has no pool.
     */
    private String tierNames() {
        var pool = compactor.pool();
        if (pool == null) {
            return "nothing";
        }
        StringBuilder builder = new StringBuilder();
        for (StoredVariant variant : pool.tiers()) {
            if (builder.length() > 0) {
                builder.append(" / ");
            }
            builder.append(variant.toStack(1).getHoverName().getString());
        }
        return builder.toString();
    }

    private String baseName() {
        var pool = compactor.pool();
        return pool == null ? "base unit" : pool.base().toStack(1).getHoverName().getString().toLowerCase(Locale.ROOT);
    }

    /**
     * The ROOT locale keeps comma grouping the same on every server, so 1234567 becomes
     * "1,234,567".
     */
    private static String count(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    private GuiElementBuilder filler() {
        return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
                .setItemName(Component.empty());
    }

    private void onPriorityClick(ClickType type) {
        // Only plain left or right clicks count. A left click adds 1 and a right click subtracts
        // 1, with no clamping in this class.
        if (type.isDragging || (!type.isLeft && !type.isRight) || compactor.isRemoved()) {
            return;
        }
        compactor.setPriority(compactor.priority() + (type.isRight ? -1 : 1));
        drawExtras();
        // Resyncs after each change so Bedrock clients see the redrawn slots.
        UiAssets.resyncIfBedrock(getPlayer());
    }

    private void onBindClick(ClickType type) {
        if (type.isDragging || (!type.isLeft && !type.isRight) || compactor.isRemoved()) {
            return;
        }
        // The cursor stack is read through the open menu and left on the cursor. Only a
        // display-only stack is ever cleared.
        AbstractContainerMenu menu = getPlayer().containerMenu;
        ItemStack held = menu.getCarried();
        // A GUI icon picked up onto the cursor is deleted instead of being used as the bind
        // target.
        if (UiAssets.isDisplayOnly(held)) {
            menu.setCarried(ItemStack.EMPTY);
            return;
        }

        // An empty hand means unbind. BOUND reports a successful clear, NOT_EMPTY refuses, and any
        // other result means nothing was bound.
        if (held.isEmpty()) {
            switch (compactor.unbind()) {
                case BOUND -> say("Compactor cleared", ChatFormatting.GRAY);
                case NOT_EMPTY -> say("Empty the compactor first", ChatFormatting.RED);
                default -> say("Nothing set", ChatFormatting.GRAY);
            }
        } else {
            // The held stack only selects the variant. The bind result chooses the message, and
            // any unlisted result stays silent.
            StoredVariant variant = StoredVariant.of(held);
            String name = held.getHoverName().getString();
            switch (compactor.bind(getPlayer().level(), variant)) {
                case BOUND -> {
                    say("Compactor set to " + name, ChatFormatting.GREEN);
                    // The held item is only read - it stays on the cursor
                }
                case NOT_EMPTY -> say("Empty the compactor first", ChatFormatting.RED);
                case NOT_COMPACTABLE -> say(name + " does not compress", ChatFormatting.RED);
                case ALREADY_BOUND -> say("Already set to " + name, ChatFormatting.GRAY);
                default -> { }
            }
        }
        drawExtras();
        UiAssets.resyncIfBedrock(getPlayer());
    }

    private void say(String text, ChatFormatting color) {
        // The true flag shows the message on the action bar rather than in chat.
        getPlayer().sendSystemMessage(Component.literal(text).withStyle(color), true);
    }

    @Override
    public ItemStack quickMove(int index) {
        if (compactor.isRemoved()) {
            close();
            return ItemStack.EMPTY;
        }
        int virtual = getVirtualSize();

        // Shift-click from the player's inventory moves only expansion cards, one into each free
        // card slot. A stack of 3 with two free slots places two cards and leaves one.
        if (index >= virtual) {
            Slot slot = getPlayer().containerMenu.getSlot(index);
            ItemStack stack = slot.getItem();
            if (!(stack.getItem() instanceof ExpansionCardItem)) {
                return ItemStack.EMPTY;
            }
            // Into the free card slots, one card each
            for (int i = 0; i < cards.getContainerSize() && !stack.isEmpty(); i++) {
                Slot target = getCustomSlot(SLOT_CARDS_START + i);
                if (target != null && !target.hasItem() && target.mayPlace(stack)) {
                    target.set(stack.copyWithCount(1));
                    stack.shrink(1);
                }
            }
            // An emptied source slot is cleared outright. Otherwise setChanged syncs the reduced
            // count.
            if (stack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            drawExtras();
            UiAssets.resyncIfBedrock(getPlayer());
            // Returning EMPTY ends the quick-move, because all moving is done by hand above.
            return ItemStack.EMPTY;
        }

        // Converts the menu index to a card index. Shift-clicks on the bind, priority, info or
        // filler slots only resync.
        int card = index - SLOT_CARDS_START;
        if (card < 0 || card >= cards.getContainerSize()) {
            UiAssets.resyncIfBedrock(getPlayer());
            return ItemStack.EMPTY;
        }
        // Out of a card slot and back into the player's inventory
        if (!compactor.canRemoveCard()) {
            say("Too full to remove a card", ChatFormatting.RED);
            return ItemStack.EMPTY;
        }
        Slot slot = getCustomSlot(index);
        if (slot != null) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
                // placeItemBackInInventory drops anything that does not fit at the player's feet.
                getPlayer().getInventory().placeItemBackInInventory(stack);
            }
        }
        drawExtras();
        UiAssets.resyncIfBedrock(getPlayer());
        return ItemStack.EMPTY;
    }

    @Override
    public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
        if (compactor.isRemoved()) {
            close();
            return false;
        }
        AbstractContainerMenu menu = getPlayer().containerMenu;
        // A display-only icon on the cursor is deleted and the click cancelled, whatever slot was
        // clicked.
        if (UiAssets.isDisplayOnly(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
            return false;
        }
        // A drop key on a display-only item in the player's own slots deletes
        // it instead of throwing it.
        if ((type == ClickType.DROP || type == ClickType.CTRL_DROP)
                && index >= getVirtualSize() && index < menu.slots.size()) {
            Slot slot = menu.getSlot(index);
            if (UiAssets.isDisplayOnly(slot.getItem())) {
                slot.set(ItemStack.EMPTY);
                return false;
            }
        }
        // Middle clicks on GUI slots are cancelled, so a creative-mode clone cannot copy a GUI
        // element onto the cursor.
        if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < getVirtualSize()) {
            return false;
        }
        return super.onAnyClick(index, type, action);
    }

    public boolean stillValid() {
        // The menu stays open only while the compactor exists, is in the player's level and is
        // within 4 blocks beyond the normal block interaction range.
        return !compactor.isRemoved() && getPlayer().level() == compactor.getLevel()
                && getPlayer().isWithinBlockInteractionRange(compactor.getBlockPos(), 4.0);
    }

    public boolean canSpectatorsClick() {
        return false;
    }

    public void handleException(Throwable throwable) {
        PolyStorage.LOGGER.error("Compactor GUI error for {}", getPlayer().getName().getString(), throwable);
        close();
    }

    /**
     * Closes once the compactor is removed. Every tenth tick it purges stray icons and repaints,
     * so the fill count and lore follow changes made outside this menu.
     */
    public void onTick() {
        if (compactor.isRemoved()) {
            close();
            return;
        }
        if (++tickCounter % 10 == 0) {
            UiAssets.purgeDisplayOnly(getPlayer());
            drawExtras();
        }
    }

    @Override
    public void onRemoved() {
        // Purges before the base removal so no display-only icon leaves the menu with the player.
        UiAssets.purgeDisplayOnly(getPlayer());
        super.onRemoved();
    }

    /** A card slot backed by the compactor's card container. */
    private static class CardSlot extends Slot {
        private final CompactorBlockEntity compactor;

        CardSlot(CompactorBlockEntity compactor, Container container, int index) {
            super(container, index, 0, 0);
            this.compactor = compactor;
        }

        /**
         * One card per slot, matching the single-card copies that quickMove places.
         */
        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return !compactor.isRemoved() && !UiAssets.isDisplayOnly(stack)
                    && stack.getItem() instanceof ExpansionCardItem;
        }

        /**
         * Uses the same canRemoveCard rule as shift-click removal, so dragging a card out is
         * refused in the same cases.
         */
        @Override
        public boolean mayPickup(Player player) {
            return !compactor.isRemoved() && compactor.canRemoveCard();
        }
    }
}
