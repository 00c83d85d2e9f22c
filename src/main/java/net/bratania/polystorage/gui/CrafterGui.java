/*
 * Shows a 9x3 chest menu over a crafter block entity. The first slots are real slots backed by the
 * crafter's pattern container, and the rest of the menu is a bench of display elements drawn from
 * the crafter's ghost input, ghost fuel and attached machine. Clicks on a ghost element store or
 * clear a variant on the crafter. The Encode element derives a ProcessPattern from those three
 * values, takes a blank pattern from the player and hands over the encoded item. Every tenth tick
 * the GUI purges display-only copies and redraws the bench if a signature of machine and ghosts no
 * longer matches the last draw.
 */
package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.entity.CrafterBlockEntity;
import net.bratania.polystorage.item.CraftingPatternItem;
import net.bratania.polystorage.item.ProcessPatternItem;
import net.bratania.polystorage.storage.MachineKind;
import net.bratania.polystorage.storage.ProcessPattern;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The crafter's GUI: two ghost slots to SET an input and a fuel (click with an item on your cursor;
 * nothing is consumed), the output derived automatically for the attached machine, and an Encode button
 * that commits the setup as a process pattern, consuming a Blank Pattern. Encoded patterns live in the
 * pattern slots at the start of the menu. Only derivable outputs encode at all.
 */
public class CrafterGui extends SimpleGui {

    // Bench slots in the bottom row.
    private static final int SLOT_GHOST_INPUT = 18;
    private static final int SLOT_GHOST_FUEL = 20;
    private static final int SLOT_OUTPUT = 22;
    private static final int SLOT_ENCODE = 24;
    /**
     * Index 26 is the last slot of the 27-slot menu. The pattern slots fill indices from 0 up to
     * the pattern container size, so that container must stay below 18 slots. Otherwise the bench
     * elements at 18 to 26 would replace pattern slots.
     */
    private static final int SLOT_STATUS = 26;

    private final CrafterBlockEntity crafter;
    private final Container patterns;
    private final boolean skinned;
    private final boolean mappedIcons;

    /**
     * Counts every tick so onTick does its work only on multiples of 10.
     */
    private int tickCounter;
    /**
     * Set at the end of each drawBench. onTick compares a fresh signature() against it to decide
     * whether the bench is stale.
     */
    private String lastSignature = "";

    /** Opens the GUI for the player. */
    public static void open(ServerPlayer player, CrafterBlockEntity crafter) {
        var gui = new CrafterGui(player, crafter);
        gui.open();
    }

    /**
     * The false flag keeps the player's inventory rows as ordinary slots. quickMove and onAnyClick
     * reach them through indices at or past getVirtualSize().
     */
    private CrafterGui(ServerPlayer player, CrafterBlockEntity crafter) {
        super(MenuType.GENERIC_9x3, player, false);
        this.crafter = crafter;
        this.patterns = crafter.patterns();
        this.skinned = UiAssets.hasPack(player);
        this.mappedIcons = UiAssets.mappedIcons(player);
        setTitle(Component.literal("Crafter"));
        // Pattern slots go first and are never redrawn. drawBench only touches indices from the
        // container size onward.
        for (int i = 0; i < patterns.getContainerSize(); i++) {
            setSlot(i, new PatternSlot(crafter, patterns, i));
        }
        drawBench();
    }

    // ---- static bench (redrawn only when the inputs change) --------------------------------------------

    private void drawBench() {
        // Every bench index is reset to filler before the five elements are drawn over it. This
        // makes each redraw start from a known state rather than layering on the previous one.
        for (int slot = patterns.getContainerSize(); slot < getSize(); slot++) {
            setSlot(slot, filler());
        }

        // A missing machine counts as non-brewing, so the ghosts keep the furnace labels. Only the
        // labels and hints change here, not the slots or the click handling.
        boolean brewing = crafter.attachedMachine() != null && crafter.attachedMachine().isBrewing();
        drawGhost(SLOT_GHOST_INPUT, crafter.ghostInput(), brewing ? "Base Potion" : "Input",
                brewing ? "The potion in the bottles" : "The item to cook");
        drawGhost(SLOT_GHOST_FUEL, crafter.ghostFuel(), brewing ? "Ingredient" : "Fuel",
                brewing ? "What it brews with (blaze powder is automatic)" : "What burns to cook it");
        drawOutput();
        drawEncode();
        drawStatus();
        // Recording the signature here means that any redraw, whether from a click or from onTick,
        // stops onTick from redrawing again until the inputs change.
        lastSignature = signature();
    }

    /**
     * Both branches install the same callback. onGhostClick decides between setting and clearing
     * from the crafter's current ghost, not from which element happens to be shown.
     */
    private void drawGhost(int slot, StoredVariant ghost, String label, String hint) {
        if (ghost.isBlank()) {
            setSlot(slot, UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.LIGHT_GRAY)))
                    .setItemName(Component.literal("Set " + label).withStyle(ChatFormatting.GRAY))
                    .setLore(List.of(
                            Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY),
                            Component.literal("Click with an item on the cursor").withStyle(ChatFormatting.DARK_GRAY),
                            Component.literal("to set it (not consumed)").withStyle(ChatFormatting.DARK_GRAY)))
                    .setCallback((index, type, action, g) -> onGhostClick(type, slot))
                    .build());
        } else {
            // A display-only copy of the stored ghost variant.
            ItemStack shown = UiAssets.markDisplayOnly(ghost.toStack(1));
            // The element keeps the ghost item's look, and its name is prefixed with the label,
            // such as "Fuel: " followed by the item's hover name.
            setSlot(slot, GuiElementBuilder.from(shown)
                    .setItemName(Component.literal(label + ": ").append(shown.getHoverName()).withStyle(ChatFormatting.AQUA))
                    .setLore(List.of(
                            Component.literal(hint).withStyle(ChatFormatting.GRAY),
                            Component.literal("Click to clear").withStyle(ChatFormatting.DARK_GRAY)))
                    .setCallback((index, type, action, g) -> onGhostClick(type, slot))
                    .build());
        }
    }

    /**
     * Calls derive() on every draw, and drawEncode calls it again. So each bench redraw runs the
     * pattern encoding twice.
     */
    private void drawOutput() {
        ProcessPattern derived = derive();
        if (derived == null) {
            setSlot(SLOT_OUTPUT, UiAssets.markDisplayOnly(new GuiElementBuilder(Items.BARRIER))
                    .setItemName(Component.literal("No recipe").withStyle(ChatFormatting.RED))
                    .setLore(List.of(
                            Component.literal("Set an input and a fuel this machine").withStyle(ChatFormatting.GRAY),
                            Component.literal("can actually cook").withStyle(ChatFormatting.GRAY))).build());
            return;
        }
        // The icon is always a single item. The real yield appears only as a suffix, so a pattern
        // with resultCount 3 shows its item name followed by " ×3".
        ItemStack result = derived.result().toStack(1);
        setSlot(SLOT_OUTPUT, UiAssets.markDisplayOnly(GuiElementBuilder.from(result).glow())
                .setItemName(result.getHoverName().copy()
                        .append(Component.literal(" ×" + derived.resultCount()).withStyle(ChatFormatting.GRAY)))
                .setLore(List.of(
                        Component.literal("Makes: " + result.getHoverName().getString() + " ×" + derived.resultCount())
                                .withStyle(ChatFormatting.GREEN),
                        derived.machine().isBrewing()
                                ? Component.literal("3 bottles per brew · 1 blaze powder per 20")
                                .withStyle(ChatFormatting.DARK_GRAY)
                                : Component.literal("Fuel burns " + derived.fuelBurnTicks() + " ticks")
                                .withStyle(ChatFormatting.DARK_GRAY))).build());
    }

    /**
     * The button gets a callback even when nothing derives. onEncodeClick re-derives on click, so
     * a stale button face can never encode an invalid setup.
     */
    private void drawEncode() {
        ProcessPattern derived = derive();
        GuiElementBuilder button = new GuiElementBuilder(UiAssets.icon("encode", mappedIcons))
                .setItemName(Component.literal("Encode Pattern"));
        if (derived != null) {
            button.glow()
                    .addLoreLine(Component.literal("Encode this recipe onto a Blank Pattern").withStyle(ChatFormatting.GRAY))
                    .addLoreLine(Component.literal("Consumes 1 Blank Pattern").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            button.addLoreLine(Component.literal("Set a valid input and fuel first").withStyle(ChatFormatting.GRAY));
        }
        setSlot(SLOT_ENCODE, button.setCallback((index, type, action, g) -> onEncodeClick(type)).build());
    }

    /**
     * Without an attached machine the status shows a barrier. With one, it lists the machine's
     * display name plus setup hints, and adds three extra lines for brewing stands.
     */
    private void drawStatus() {
        MachineKind machine = crafter.attachedMachine();
        if (machine == null) {
            setSlot(SLOT_STATUS, UiAssets.markDisplayOnly(new GuiElementBuilder(Items.BARRIER))
                    .setItemName(Component.literal("Not attached").withStyle(ChatFormatting.RED))
                    .setLore(List.of(
                            Component.literal("Place against a furnace, smoker,").withStyle(ChatFormatting.GRAY),
                            Component.literal("blast furnace or brewing stand").withStyle(ChatFormatting.GRAY))).build());
            return;
        }
        ArrayList<Component> lore = new ArrayList<>(List.of(
                Component.literal("Patterns here become craftable").withStyle(ChatFormatting.GRAY),
                Component.literal("Put an Importer under the machine").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("to return outputs to the network").withStyle(ChatFormatting.DARK_GRAY)));
        if (machine.isBrewing()) {
            lore.add(Component.literal("Filter that Importer to the finished").withStyle(ChatFormatting.YELLOW));
            lore.add(Component.literal("potion, or it pulls bottles mid-brew").withStyle(ChatFormatting.YELLOW));
            lore.add(Component.literal("One stand per step of a chain").withStyle(ChatFormatting.DARK_GRAY));
        }
        setSlot(SLOT_STATUS, UiAssets.markDisplayOnly(new GuiElementBuilder(UiAssets.icon("info", mappedIcons)))
                .setItemName(Component.literal("Attached: " + machine.displayName()).withStyle(ChatFormatting.GREEN))
                .setLore(lore).build());
    }

    // ---- logic -----------------------------------------------------------------------------------------

    /** The pattern the current setup would encode, or null if it wouldn't derive. */
    private ProcessPattern derive() {
        // Both ghosts must be set even for brewing, where the fuel slot holds the ingredient. Any
        // missing piece returns null before ProcessPattern.encode is tried, and an empty Optional
        // from encode also becomes null.
        MachineKind machine = crafter.attachedMachine();
        if (machine == null || crafter.ghostInput().isBlank() || crafter.ghostFuel().isBlank()) {
            return null;
        }
        return ProcessPattern.encode(machine, crafter.ghostInput().toStack(1),
                crafter.ghostFuel().toStack(1), getPlayer().level()).orElse(null);
    }

    /**
     * A gray pane marked display-only with an empty name. It is used for every bench index without
     * its own element.
     */
    private GuiElementBuilder filler() {
        return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
                .setItemName(Component.empty());
    }

    // Ghosts SET from the cursor without consuming: the cursor stack is copied in. Click again to clear.
    private void onGhostClick(ClickType type, int slot) {
        // Drags and any click that is neither left nor right, for example a middle-click, do
        // nothing.
        if (!isActivate(type)) {
            return;
        }
        boolean isInput = slot == SLOT_GHOST_INPUT;
        StoredVariant current = isInput ? crafter.ghostInput() : crafter.ghostFuel();
        // Clearing takes priority. A set ghost is cleared no matter what is on the cursor, so
        // replacing a ghost takes two clicks.
        if (!current.isBlank()) {
            if (isInput) {
                crafter.setGhostInput(StoredVariant.blank());
            } else {
                crafter.setGhostFuel(StoredVariant.blank());
            }
            click();
            drawBench();
            return;
        }
        // The carried stack is only read and stays on the cursor, so setting a ghost costs the
        // player nothing.
        ItemStack carried = getPlayer().containerMenu.getCarried();
        // Display-only copies are never accepted as a ghost.
        if (carried.isEmpty() || UiAssets.isDisplayOnly(carried)) {
            return;
        }
        if (isInput) {
            crafter.setGhostInput(StoredVariant.of(carried));
        } else {
            crafter.setGhostFuel(StoredVariant.of(carried));
        }
        click();
        // Redrawing right away also refreshes lastSignature, so the next onTick check does not
        // redraw a second time.
        drawBench();
    }

    // Encode only commits a pattern that derives, and consumes one Blank Pattern from the player.
    private void onEncodeClick(ClickType type) {
        // Same activation test as isActivate, plus a check that the crafter still exists.
        if (type.isDragging || !(type.isLeft || type.isRight) || crafter.isRemoved()) {
            return;
        }
        ProcessPattern encoded = derive();
        if (encoded == null) {
            return;
        }
        // The blank is taken only after derive() succeeds. If the player has none, nothing is
        // encoded and an action-bar message is shown instead.
        if (!CraftingPatternItem.consumeOneBlank(getPlayer())) {
            getPlayer().sendSystemMessage(
                    Component.literal("Need a Blank Pattern").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        AbstractContainerMenu menu = getPlayer().containerMenu;
        ItemStack pattern = ProcessPatternItem.encoded(encoded);
        // The encoded pattern goes onto an empty cursor. Otherwise it is placed back into the
        // inventory so that whatever the player is holding is not overwritten.
        if (menu.getCarried().isEmpty()) {
            menu.setCarried(pattern);
        } else {
            getPlayer().getInventory().placeItemBackInInventory(pattern);
        }
        click();
        // Pushes the cursor and inventory change to the client before the bench is redrawn.
        menu.broadcastChanges();
        drawBench();
        // Force a full resync for Bedrock clients.
        UiAssets.resyncIfBedrock(getPlayer());
    }

    /**
     * True only for a plain left or right click that is not part of a drag.
     */
    private static boolean isActivate(ClickType type) {
        return !type.isDragging && (type.isLeft || type.isRight);
    }

    /**
     * Joins the machine's serialized name (or "-" when none is attached) with both ghost hash
     * codes, giving a string such as "-|h1|h2". onTick redraws whenever this string differs from
     * lastSignature.
     */
    private String signature() {
        MachineKind machine = crafter.attachedMachine();
        return (machine == null ? "-" : machine.getSerializedName())
                + "|" + crafter.ghostInput().hashCode()
                + "|" + crafter.ghostFuel().hashCode();
    }

    /**
     * A null player in playSound makes the sound play for everyone nearby, the clicking player
     * included. There is no sound when the crafter has no level.
     */
    private void click() {
        Level level = crafter.getLevel();
        if (level != null) {
            level.playSound(null, getPlayer().blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
                    SoundSource.PLAYERS, 0.3f, 1.0f);
        }
    }

    // ---- move handlings ---------------------------------------------------------------------------------

    public ItemStack quickMove(int index) {
        // Every path returns EMPTY, so each shift-click moves at most one stack.
        if (crafter.isRemoved()) {
            close();
            return ItemStack.EMPTY;
        }
        // Indices at or past the virtual size are the player's own slots. Only decodable process
        // patterns move, as a whole stack, into the first empty pattern slot that accepts them. If
        // none is free, nothing moves.
        if (index >= getVirtualSize()) {
            Slot slot = getPlayer().containerMenu.getSlot(index);
            ItemStack stack = slot.getItem();
            if (!isProcessPattern(stack)) {
                return ItemStack.EMPTY;
            }
            for (int i = 0; i < patterns.getContainerSize(); i++) {
                Slot pattern = getCustomSlot(i);
                if (pattern != null && !pattern.hasItem() && pattern.mayPlace(stack)) {
                    pattern.set(stack.copy());
                    slot.set(ItemStack.EMPTY);
                    break;
                }
            }
            UiAssets.resyncIfBedrock(getPlayer());
            return ItemStack.EMPTY;
        }
        // A shift-click on a filled pattern slot empties it into the player's inventory. Bench
        // indices fall through and only trigger the resync.
        if (index < patterns.getContainerSize()) {
            Slot slot = getCustomSlot(index);
            if (slot != null) {
                ItemStack stack = slot.getItem();
                if (!stack.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                    getPlayer().getInventory().placeItemBackInInventory(stack);
                }
            }
        }
        // Force a full resync for Bedrock clients.
        UiAssets.resyncIfBedrock(getPlayer());
        return ItemStack.EMPTY;
    }

    /**
     * The checks run in order: removal, cursor copy, dropped copy, middle-click. Returning false
     * stops the click before super handles it.
     */
    @Override
    public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
        if (crafter.isRemoved()) {
            close();
            return false;
        }
        // A display-only copy on the cursor is discarded instead of being placed anywhere.
        AbstractContainerMenu menu = getPlayer().containerMenu;
        if (UiAssets.isDisplayOnly(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
            return false;
        }
        if ((type == ClickType.DROP || type == ClickType.CTRL_DROP) && index >= getVirtualSize()
                && index < menu.slots.size()) {
            // Dropping a display-only copy from the player's inventory discards it instead.
            Slot slot = menu.getSlot(index);
            if (UiAssets.isDisplayOnly(slot.getItem())) {
                slot.set(ItemStack.EMPTY);
                return false;
            }
        }
        // Middle-click (clone) is blocked on every slot of this GUI.
        if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < getVirtualSize()) {
            return false;
        }
        return super.onAnyClick(index, type, action);
    }

    /**
     * The GUI stays open only while the crafter exists, shares the player's level and is within 4
     * blocks of interaction range.
     */
    public boolean stillValid() {
        return !crafter.isRemoved()
                && getPlayer().level() == crafter.getLevel()
                && getPlayer().isWithinBlockInteractionRange(crafter.getBlockPos(), 4.0);
    }

    public boolean canSpectatorsClick() {
        return false;
    }

    /**
     * Logs the failure together with the player's name and closes the GUI, so a broken state does
     * not stay open.
     */
    public void handleException(Throwable exception) {
        PolyStorage.LOGGER.error("Crafter GUI error for {}", getPlayer().getName().getString(), exception);
        close();
    }

    /**
     * Removal is checked on every tick. Purging and the signature check run only on ticks 10, 20,
     * 30 and so on.
     */
    public void onTick() {
        if (crafter.isRemoved()) {
            close();
            return;
        }
        if (++tickCounter % 10 != 0) {
            return;
        }
        UiAssets.purgeDisplayOnly(getPlayer());
        // Redraw when the attached machine or the ghosts change.
        if (!signature().equals(lastSignature)) {
            drawBench();
        }
    }

    /** Purges display-only copies from the player when the GUI is removed. */
    @Override
    public void onRemoved() {
        UiAssets.purgeDisplayOnly(getPlayer());
        super.onRemoved();
    }

    // ---- slots -----------------------------------------------------------------------------------------

    private static boolean isProcessPattern(ItemStack stack) {
        // Needs both the right item class and a pattern that decodes. A ProcessPatternItem whose
        // pattern reads as null is refused by quickMove and by PatternSlot alike.
        return stack.getItem() instanceof ProcessPatternItem && ProcessPatternItem.patternOf(stack) != null;
    }

    /** Accepts an encoded process pattern; goes inert once the crafter is removed. */
    private static class PatternSlot extends Slot {
        /**
         * Held only so mayPlace can refuse items once the block entity has been removed.
         */
        private final CrafterBlockEntity crafter;

        PatternSlot(CrafterBlockEntity crafter, Container container, int index) {
            // The 0, 0 screen position is not used for layout, since the GUI places slots by
            // index.
            super(container, index, 0, 0);
            this.crafter = crafter;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Checks removal first, so after removal nothing can be placed, whatever the item.
            return !crafter.isRemoved() && isProcessPattern(stack);
        }
    }
}
