/*
 * Serves a server-side 9x3 chest screen for an assembler block. The first slots are real slots
 * over the block's pattern container and accept only encoded crafting patterns; the row from slot
 * 9 shows keep-stocked rules, where a click removes one, and the row from slot 18 shows queued
 * jobs, where a click cancels one. Both status rows are rebuilt after a successful click and on
 * every tenth tick when a text signature of the rules and jobs has changed. Status items are
 * tagged display-only so the click, drop and purge handling can strip any that reach the player,
 * and a removed assembler closes the screen from ticks, clicks and shift-clicks.
 */
package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;
import java.util.Locale;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.entity.AssemblerBlockEntity;
import net.bratania.polystorage.item.CraftingPatternItem;
import net.bratania.polystorage.storage.StockRule;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The assembler's screen: a single SGUI chest with three banks of state:
 *   - encoded-pattern slots over the block's own pattern inventory;
 *   - one row mirroring the keep-stocked rules, where a click removes an entry;
 *   - one row for the job queue, where a click cancels a job.
 */
public class AssemblerGui extends SimpleGui {
    /**
     * Slot indices run row by row in a 9-wide chest, so 9 and 18 are the first slots of the second
     * and third rows; rule i is drawn at 9 + i and job i at 18 + i.
     */
    private static final int RULE_ROW = 9;
    private static final int JOB_ROW = 18;

    private final AssemblerBlockEntity assembler;
    private final Container patterns;
    /**
     * Counts onTick calls; only every tenth one purges display items and compares signatures.
     */
    private int tickCounter;
    /**
     * Holds the signature of what the rows currently show; drawStatusRows sets it right after
     * drawing, so onTick compares live state against the drawn state.
     */
    private String lastSignature = "";

    public static void open(ServerPlayer player, AssemblerBlockEntity assembler) {
        var gui = new AssemblerGui(player, assembler);
        gui.open();
    }

    private AssemblerGui(ServerPlayer player, AssemblerBlockEntity assembler) {
        super(MenuType.GENERIC_9x3, player, false);
        this.assembler = assembler;
        this.patterns = assembler.patterns();
        setTitle(Component.literal("Crafting Assembler"));

        // The pattern slots are real slots backed straight by the block's own
        // storage, so contents survive the GUI. Shift-clicks into them route
        // through quickMove().
        for (int i = 0; i < patterns.getContainerSize(); i++) setSlot(i, new PatternSlot(assembler, patterns, i));
        // Drawn after the pattern slots so the status rows are filled before the screen opens.
        drawStatusRows();
    }

    private void drawStatusRows() {
        drawRules();
        drawJobs();
        // Taken after both rows are drawn, from the same assembler state, so the next tick check
        // does not redraw the same content again.
        lastSignature = signature();
    }

    /**
     * Each rule position shows either a rule item or an empty pane; the callback captures the
     * position at drawing time, and a redraw rebinds every position after the rule list changes.
     */
    private void drawRules() {
        var rules = assembler.rules();
        for (int i = 0; i < PolyStorage.ASSEMBLER_RULE_SLOTS; i++) {

            int slot = RULE_ROW + i;
            if (i >= rules.size()) {

                setSlot(slot, emptyRuleSlot().build());
            } else {

                final StockRule rule = rules.get(i);
                // The tag lets onAnyClick, the drop check and purgeDisplayOnly recognise this
                // stack if it ever reaches the cursor or the player's inventory.
                final var stack = UiAssets.markDisplayOnly(rule.target().toStack(1));

                final int index = i;
                setSlot(slot, GuiElementBuilder.from(stack)
                    .setItemName(Component.literal("Keep " + formatCount(rule.amount()) + " × ")
                        .append(stack.getHoverName())
                        .withStyle(ChatFormatting.AQUA))
                    .setLore(List.of(
                        Component.literal("Crafted automatically when stock runs low")
                            .withStyle(ChatFormatting.GRAY),
                        Component.literal("Click to remove").withStyle(ChatFormatting.DARK_GRAY)))
                    .setCallback((idx, type, action, gui) -> onRuleClick(type, index))
                    .build());
            }
        }
    }

    private void drawJobs() {
        var jobs = assembler.jobsView();
        // RULE_ROW's value of 9 is used as the row width here, so all nine slots 18 to 26 are
        // drawn.
        for (int i = 0; i < RULE_ROW; i++) {

            int slot = JOB_ROW + i;
            if (i >= jobs.size()) {

                // The first five positions show an idle job slot, the rest plain filler.
                setSlot(slot, (i < PolyStorage.ASSEMBLER_QUEUE_SLOTS ? emptyJobSlot() : filler()).build());
            } else {

                final var view = jobs.get(i);
                final var stack = UiAssets.markDisplayOnly(view.target().toStack(1));

                // An active running job reads "Crafting", an active job not yet running reads
                // "Starting", and an inactive one reads "Queued".
                final String state = view.active() ? (view.running() ? "Crafting" : "Starting") : "Queued";
                final int index = i;
                final var element = GuiElementBuilder.from(stack)
                    .setItemName(Component.literal(state + ": " + formatCount(view.amount()) + " × ")
                        .append(stack.getHoverName())
                        .withStyle(view.active() ? ChatFormatting.GREEN : ChatFormatting.YELLOW))
                    .setLore(List.of(
                        Component.literal(view.active() ? "Running now" : "Waiting for the assembler")
                            .withStyle(ChatFormatting.GRAY),
                        Component.literal("Click to cancel").withStyle(ChatFormatting.DARK_GRAY)))
                    .setCallback((idx, type, action, gui) -> onJobClick(type, index));
                // Glow marks the active job only.
                if (view.active()) element.glow();

                setSlot(slot, element.build());
            }
        }
    }

    private GuiElementBuilder emptyRuleSlot() {

        // Returns the builder unbuilt; the caller calls build().
        return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.LIGHT_GRAY)))
            .setItemName(Component.literal("No rule").withStyle(ChatFormatting.DARK_GRAY))
            .setLore(List.of(
                Component.literal("Set one from a terminal: request a craft").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("and press Keep Stocked").withStyle(ChatFormatting.DARK_GRAY)));
    }

    private GuiElementBuilder emptyJobSlot() {
        return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
            .setItemName(Component.literal("Idle").withStyle(ChatFormatting.DARK_GRAY));
    }

    private GuiElementBuilder filler() {
        return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
            .setItemName(Component.empty());
    }

    private static String formatCount(long count) {
        // Locale.ROOT with %,d groups thousands with commas regardless of server locale, so 12345
        // becomes "12,345".
        return String.format(Locale.ROOT, "%,d", count);
    }

    /** Everything the rows display, so {@link #onTick} redraws only on real changes. */
    private String signature() {
        var sb = new StringBuilder();
        // Each rule adds target hash, 'x', amount and '|', and '/' separates rules from jobs; one
        // rule with hash 42 keeping 64 plus one queued, not running job with hash 7 for 3 gives
        // "42x64|/7x3q-|".
        for (var rule : assembler.rules()) sb.append(rule.target().hashCode())
            .append('x').append(rule.amount()).append('|');

        sb.append('/');
        for (var job : assembler.jobsView()) sb.append(job.target().hashCode())
            .append('x').append(job.amount())
            .append(job.active() ? 'A' : 'q').append(job.running() ? 'R' : '-').append('|');

        return sb.toString();
    }

    private void onRuleClick(ClickType type, int index) {
        // Only plain left or right clicks act, never drags, and nothing happens once the block is
        // removed.
        if (!isActivate(type) || assembler.isRemoved()) return;

        // The rows are redrawn only when removeRule reports that it removed something.
        if (assembler.removeRule(index)) {

            drawStatusRows();
            UiAssets.resyncIfBedrock(getPlayer());
        }
    }

    private void onJobClick(ClickType type, int index) {
        if (!isActivate(type) || assembler.isRemoved()) return;

        // Same pattern as rule clicks: redraw and resync only when cancelJob reports success.
        if (assembler.cancelJob(index)) {

            drawStatusRows();
            UiAssets.resyncIfBedrock(getPlayer());
        }
    }

    private static boolean isActivate(ClickType type) {
        return !type.isDragging && (type.isLeft || type.isRight);
    }

    @Override
    public ItemStack quickMove(int index) {
        if (assembler.isRemoved()) {
            close();
            return ItemStack.EMPTY;
        }

        // Indices at or past the virtual size belong to the player's inventory slots in the open
        // menu.
        if (index >= getVirtualSize()) {
            // Player inventory slot: only encoded patterns belong in this GUI.
            var player = getPlayer();
            var slot = player.containerMenu.getSlot(index);
            var stack = slot.getItem();
            if (!isEncodedPattern(stack)) return ItemStack.EMPTY;

            for (int i = 0; i < patterns.getContainerSize(); i++) {
                var target = getCustomSlot(i);
                // The whole stack is copied into the first empty slot that accepts it and the
                // source slot is emptied; if no pattern slot is free, nothing moves.
                if (target != null && !target.hasItem() && target.mayPlace(stack)) {

                    target.set(stack.copy());
                    slot.set(ItemStack.EMPTY);
                    break;
                }
            }

            UiAssets.resyncIfBedrock(getPlayer());
            return ItemStack.EMPTY;
        }

        // A shift-click on a filled pattern slot empties it and hands the stack to
        // placeItemBackInInventory; shift-clicks on the status rows fall through and move nothing.
        if (index < patterns.getContainerSize()) {

            var slot = getCustomSlot(index);
            if (slot != null) {

                var stack = slot.getItem();
                if (!stack.isEmpty()) {

                    slot.set(ItemStack.EMPTY);
                    getPlayer().getInventory().placeItemBackInInventory(stack);
                }
            }
        }
        UiAssets.resyncIfBedrock(getPlayer());
        // Empty is returned on every path, since any move was done directly above.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
        if (assembler.isRemoved()) {
            close();
            return false;
        }

        // Keep the transient display elements from ever sticking to the cursor/slot.
        var menu = getPlayer().containerMenu;
        // A display item found on the cursor is discarded and the click is cancelled before any
        // normal handling.
        if (UiAssets.isDisplayOnly(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
            return false;
        }

        // Dropping a display item from a player slot clears that slot instead of throwing the item
        // into the world.
        if ((type == ClickType.DROP || type == ClickType.CTRL_DROP)
            && index >= getVirtualSize() && index < menu.slots.size()) {
            var slot = menu.getSlot(index);
            if (UiAssets.isDisplayOnly(slot.getItem())) {

                slot.set(ItemStack.EMPTY);
                return false;
            }
        }

        // A middle click on one of our slots would put the decorative display item
        // onto the cursor.
        if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < getVirtualSize()) {
            return false;
        }

        return super.onAnyClick(index, type, action);
    }

    @Override
    public boolean stillValid() {
        // The player must be in the assembler's level and within 4.0 blocks of interaction range.
        return !assembler.isRemoved()
            && getPlayer().level() == assembler.getLevel()
            && getPlayer().isWithinBlockInteractionRange(assembler.getBlockPos(), 4.0);
    }

    @Override
    public boolean canSpectatorsClick() {
        return false;
    }

    @Override
    public void handleException(Throwable throwable) {
        // Logs the player's name with the error and closes the screen.
        PolyStorage.LOGGER.error("Assembler GUI error for {}", getPlayer().getName().getString(), throwable);
        close();
    }

    @Override
    public void onTick() {
        if (assembler.isRemoved()) {
            close();
            return;
        }

        tickCounter++;
        if (tickCounter % 10 != 0) return;
        // The purge runs on this ten-tick cadence too, catching display items that slipped past
        // the click checks.
        UiAssets.purgeDisplayOnly(getPlayer());

        // Only redraw the rows when the rules or jobs actually changed.
        if (!signature().equals(lastSignature)) drawStatusRows();
    }

    @Override
    public void onRemoved() {
        // Purges once more on close so no display item stays with the player.
        UiAssets.purgeDisplayOnly(getPlayer());
        super.onRemoved();
    }

    private static boolean isEncodedPattern(ItemStack stack) {
        // The pattern must be a CraftingPatternItem that reports itself as encoded; blank patterns
        // are refused.
        return stack.getItem() instanceof CraftingPatternItem pattern && pattern.isEncoded();
    }

    /**
     * A slot over the assembler's pattern inventory that accepts only encoded patterns,
     * and nothing once the assembler is removed.
     */
    private static class PatternSlot extends Slot {
        private final AssemblerBlockEntity assembler;

        PatternSlot(AssemblerBlockEntity assembler, Container container, int index) {
            super(container, index, 0, 0);
            this.assembler = assembler;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Placement is refused once the assembler is removed, for tagged display items, and
            // for anything that is not an encoded pattern; quickMove relies on this check before
            // filling a slot.
            return !assembler.isRemoved() && !UiAssets.isDisplayOnly(stack) && isEncodedPattern(stack);
        }
    }
}
