/*
 * Shows, in a 9x3 chest menu, the recipes that produce one stored item: the vanilla crafting
 * recipes come first and the network's pattern for it, if any, comes last. The viewer pages
 * through them one at a time. Every page change repaints the whole menu from the current index.
 * Grid recipes can be sent to the terminal's grid or encoded onto a pattern item. The shared
 * returned flag makes the button path and the menu-closing path hand control back to the terminal
 * only once. Display-only items are purged from the player every 10 ticks and on leaving.
 */
package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.item.CraftingPatternItem;
import net.bratania.polystorage.storage.CraftingPattern;
import net.bratania.polystorage.storage.NetworkPattern;
import net.bratania.polystorage.storage.ProcessPattern;
import net.bratania.polystorage.storage.RecipeIndex;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * Recipe viewer for a storage stack. Lists the vanilla crafting recipes for the item and the
 * network's pattern for it, paged with arrows. A 3x3 grid shows the current recipe's ingredients
 * with the result beside it; crafting recipes can be laid into the terminal's grid or encoded into
 * a pattern, while machine recipes are viewable but not encodable (encode them at the Crafter).
 */
public class RecipeViewGui extends SimpleGui {

    // 3x3: top row 0-2, second 9-11, third 18-20.
    private static final int[] GRID_SLOTS = {0, 1, 2, 9, 10, 11, 18, 19, 20};
    /**
     * Controls sit to the right of the grid columns: arrows and counter in the top row, the result
     * at 14 in the middle row, actions at 16 and 17, and the back button in slot 26, the last slot
     * of the 27-slot menu.
     */
    private static final int SLOT_PREV = 3;
    private static final int SLOT_COUNTER = 4;
    private static final int SLOT_NEXT = 5;
    private static final int SLOT_RESULT = 14;
    private static final int SLOT_TO_GRID = 16;
    private static final int SLOT_ENCODE = 17;
    private static final int SLOT_BACK = 26;

    /** One recipe to show: a vanilla recipe, a network crafting pattern, or a machine pattern. */
    private record Source(RecipeHolder<CraftingRecipe> recipe, CraftingPattern crafting,
                          ProcessPattern process) {
        /**
         * Only the process component marks a non-grid source, so vanilla recipes and crafting
         * patterns both count as grid recipes. open() always fills exactly one of the three
         * components.
         */
        boolean hasGrid() { return process == null; }
    }

    private final TerminalGui terminal;
    private final StoredVariant target;
    private final List<Source> sources;
    /**
     * Read once when the viewer is built and used for every icon lookup afterwards.
     */
    private final boolean mappedIcons;
    /**
     * Context for resolving slot displays into stacks, both for ingredients and for the vanilla
     * result count.
     */
    private final ContextMap displayContext;
    /**
     * Position in sources of the page being shown; step() keeps it in range with floorMod.
     */
    private int index;
    /**
     * Set on the first return to the terminal; it blocks grid and encode actions and any second
     * reopen.
     */
    private boolean returned;
    /**
     * Counts ticks so the display-only purge runs on every tenth one.
     */
    private int tickCounter;

    /**
     * Opens the viewer for {@code target} if there is any recipe or pattern for it. Returns false
     * when there's nothing to show.
     */
    static boolean open(TerminalGui terminal, StoredVariant target, NetworkPattern networkPattern) {
        ServerPlayer player = terminal.getPlayer();
        var sources = new ArrayList<Source>();
        // Vanilla recipes are added first, so the network pattern, when present, is always the
        // last page.
        for (RecipeHolder<CraftingRecipe> recipe : RecipeIndex.recipesFor(player.level(), target.getItem())) {
            sources.add(new Source(recipe, null, null));
        }
        if (networkPattern instanceof CraftingPattern crafting) {
            sources.add(new Source(null, crafting, null));
        } else if (networkPattern instanceof ProcessPattern process) {
            sources.add(new Source(null, null, process));
        }
        // Nothing is built or opened when there are no recipes; the caller gets false.
        if (sources.isEmpty()) return false;
        // The result is whatever SimpleGui.open() reports.
        return new RecipeViewGui(terminal, target, sources).open();
    }

    private RecipeViewGui(TerminalGui terminal, StoredVariant target, List<Source> sources) {
        super(MenuType.GENERIC_9x3, terminal.getPlayer(), false);
        this.terminal = terminal;
        this.target = target;
        // Copied once, so the page count stays fixed while the viewer is open.
        this.sources = List.copyOf(sources);
        this.mappedIcons = UiAssets.mappedIcons(terminal.getPlayer());
        this.displayContext = SlotDisplayContext.fromLevel(terminal.getPlayer().level());
        setTitle(Component.literal("Recipe: ").append(target.toStack(1).getHoverName()));
        redraw();
    }

    private void redraw() {
        // Every slot is reset to filler first, so slots this page doesn't draw lose stale buttons
        // from the last page. For example, the encode button is cleared when paging to a machine
        // recipe.
        for (int i = 0; i < getSize(); i++) setSlot(i, filler());
        Source source = sources.get(index);
        drawIngredients(source);
        drawResult(source);
        drawNavigation();
        drawActions(source);
    }

    private void drawIngredients(Source source) {
        List<List<ItemStack>> grid = gridOf(source);
        for (int i = 0; i < GRID_SLOTS.length; i++) {
            List<ItemStack> options = grid.get(i);
            if (options.isEmpty()) {
                setSlot(GRID_SLOTS[i], filler());
            } else {
                // Show the first option's name in white; note when more items fit.
                ItemStack first = options.getFirst();
                // Marked display-only so the purge logic can strip it if it ever reaches the
                // player's cursor or inventory.
                GuiElementBuilder builder = UiAssets.markDisplayOnly(GuiElementBuilder.from(first))
                        .setItemName(first.getHoverName().copy().withStyle(ChatFormatting.WHITE));
                if (options.size() > 1) {
                    builder.addLoreLine(Component.literal("any of " + options.size() + " items")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
                setSlot(GRID_SLOTS[i], builder.build());
            }
        }
    }

    private void drawResult(Source source) {
        // The count comes from the process pattern, then the crafting pattern, and otherwise from
        // the stack of the first recipe display's result. A vanilla recipe making 4 items is shown
        // as " ×4".
        int count = source.process() != null ? source.process().resultCount()
                : source.crafting() != null ? source.crafting().resultCount()
                : source.recipe().value().display().getFirst().result().resolveForFirstStack(displayContext).getCount();
        // The icon is always the target item with a single count; the recipe's yield appears only
        // in the name.
        ItemStack stack = target.toStack(1);
        GuiElementBuilder builder = UiAssets.markDisplayOnly(GuiElementBuilder.from(stack))
                .glow()
                .setItemName(stack.getHoverName().copy()
                        .append(Component.literal(" ×" + count).withStyle(ChatFormatting.GRAY)));
        if (source.process() != null) {
            builder.addLoreLine(Component.literal("Machine: " + source.process().machine().displayName())
                    .withStyle(ChatFormatting.AQUA));
            builder.addLoreLine(Component.literal("Fuel: " + source.process().fuel().toStack(1).getHoverName().getString())
                    .withStyle(ChatFormatting.GRAY));
        } else if (source.crafting() != null) {
            builder.addLoreLine(Component.literal("From a pattern on this network")
                    .withStyle(ChatFormatting.AQUA));
        }
        setSlot(SLOT_RESULT, builder.build());
    }

    private void drawNavigation() {
        // Previous and next call step with -1 and +1; step ignores them when there is only one
        // page.
        setSlot(SLOT_PREV, new GuiElementBuilder(UiAssets.icon("arrow_left", mappedIcons))
                .setItemName(Component.literal("Previous recipe"))
                .setCallback((i, type, action, gui) -> step(type, -1)).build());
        setSlot(SLOT_COUNTER, UiAssets.markDisplayOnly(new GuiElementBuilder(UiAssets.icon("page", mappedIcons)))
                .setItemName(Component.literal("Recipe " + (index + 1) + " / " + sources.size())).build());
        setSlot(SLOT_NEXT, new GuiElementBuilder(UiAssets.icon("arrow_right", mappedIcons))
                .setItemName(Component.literal("Next recipe"))
                .setCallback((i, type, action, gui) -> step(type, 1)).build());
    }

    private void drawActions(Source source) {
        // Grid recipes get both action buttons. Machine recipes get only a barrier note in slot
        // 16, and slot 17 stays as filler.
        if (source.hasGrid()) {
            setSlot(SLOT_TO_GRID, new GuiElementBuilder(UiAssets.icon("grid_clear", mappedIcons))
                    .setItemName(Component.literal("Send to Grid").withStyle(ChatFormatting.GREEN))
                    .setLore(List.of(
                            Component.literal("Lays this recipe into the terminal's grid")
                                    .withStyle(ChatFormatting.GRAY),
                            Component.literal("Pulls ingredients from the network only")
                                    .withStyle(ChatFormatting.DARK_GRAY)))
                    .setCallback((i, type, action, gui) -> onToGrid(type, source)).build());
            setSlot(SLOT_ENCODE, new GuiElementBuilder(UiAssets.icon("encode", mappedIcons))
                    .setItemName(Component.literal("Encode Pattern").withStyle(ChatFormatting.AQUA))
                    .setLore(List.of(
                            Component.literal("Writes this recipe onto a Blank Pattern")
                                    .withStyle(ChatFormatting.GRAY),
                            Component.literal("Consumes 1 Blank Pattern")
                                    .withStyle(ChatFormatting.DARK_GRAY)))
                    .setCallback((i, type, action, gui) -> onEncode(type, source)).build());
        } else {
            GuiElementBuilder note = UiAssets.markDisplayOnly(new GuiElementBuilder(Items.BARRIER))
                    .setItemName(Component.literal("Machine recipe").withStyle(ChatFormatting.GRAY))
                    .setLore(List.of(
                            Component.literal("Cooked in a machine, not a grid")
                                    .withStyle(ChatFormatting.DARK_GRAY),
                            Component.literal("Encode it at the Crafter instead")
                                    .withStyle(ChatFormatting.DARK_GRAY)));
            setSlot(SLOT_TO_GRID, note.build());
        }
        // The back button is drawn on every page, whatever the source kind.
        setSlot(SLOT_BACK, new GuiElementBuilder(UiAssets.icon("clear", mappedIcons))
                .setItemName(Component.literal("Back to terminal"))
                .setCallback((i, type, action, gui) -> {
                    if (isActivate(type)) returnToTerminal();
                }).build());
    }

    private GuiElementBuilder filler() {
        // A gray pane with an empty name, marked display-only like every other decorative item.
        return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
                .setItemName(Component.empty());
    }

    /**
     * The recipe as 9 slots, each with every item that fills that ingredient (shaped or
     * shapeless alike). A machine pattern shows its input and fuel in the first two slots.
     */
    private List<List<ItemStack>> gridOf(Source source) {
        // Each of the grid slots starts as an empty list, so callers can index any slot; empty
        // slots are later shown as filler or taken as blank.
        var out = new ArrayList<List<ItemStack>>(CraftingPattern.GRID_SIZE);
        for (int i = 0; i < CraftingPattern.GRID_SIZE; i++) out.add(List.of());
        if (source.crafting() != null) {
            List<StoredVariant> inputs = source.crafting().inputs();
            // Inputs beyond the grid size are ignored, and blank inputs leave their slot empty.
            for (int i = 0; i < CraftingPattern.GRID_SIZE && i < inputs.size(); i++) {
                StoredVariant variant = inputs.get(i);
                if (!variant.isBlank()) out.set(i, List.of(variant.toStack(1)));
            }
            return out;
        }
        if (source.process() != null) {
            // Machine patterns put their input in slot 0 and their fuel in slot 1; gridVariants
            // never uses this layout because it returns null for them.
            out.set(0, List.of(source.process().input().toStack(1)));
            out.set(1, List.of(source.process().fuel().toStack(1)));
            return out;
        }
        List<RecipeDisplay> displays = source.recipe().value().display();
        // A recipe with no display leaves all slots empty.
        if (displays.isEmpty()) return out;
        RecipeDisplay display = displays.getFirst();
        if (display instanceof ShapedCraftingRecipeDisplay shaped) {
            List<SlotDisplay> ingredients = shaped.ingredients();
            for (int row = 0; row < shaped.height() && row < 3; row++) {
                for (int col = 0; col < shaped.width() && col < 3; col++) {
                    // Shaped ingredients are stored row by row with a stride of the recipe width
                    // and are moved to a stride of 3. In a 2x2 recipe, ingredient 3 (row 1, col 1)
                    // lands in grid slot 4. Rows or columns past 3 are clipped.
                    int from = row * shaped.width() + col;
                    if (from < ingredients.size()) out.set(row * 3 + col, resolve(ingredients.get(from)));
                }
            }
        } else if (display instanceof ShapelessCraftingRecipeDisplay shapeless) {
            List<SlotDisplay> ingredients = shapeless.ingredients();
            // Shapeless ingredients fill the grid in order from the top-left.
            for (int i = 0; i < CraftingPattern.GRID_SIZE && i < ingredients.size(); i++) out.set(i, resolve(ingredients.get(i)));
        }
        return out;
    }

    /**
     * Every item accepted by a display, via its own resolver, so item tags expand to their
     * members (e.g. "any of N"). Empty if it can't be resolved.
     */
    private List<ItemStack> resolve(SlotDisplay slot) {
        try {
            // Any exception or empty result gives an empty list, so the slot is drawn as filler
            // instead of failing the redraw.
            List<ItemStack> stacks = slot.resolveForStacks(displayContext);
            return stacks.isEmpty() ? List.of() : stacks;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /** The recipe's 9 grid ingredients to pull from the network, or null for a non-grid recipe. */
    private List<StoredVariant> gridVariants(Source source) {
        // Machine recipes return null, which both action handlers treat as "do nothing".
        if (!source.hasGrid()) return null;
        List<List<ItemStack>> grid = gridOf(source);
        var out = new ArrayList<StoredVariant>(CraftingPattern.GRID_SIZE);
        for (List<ItemStack> options : grid) {
            // Only the first accepted item is used for each slot. A tag ingredient resolving to
            // several items asks the network for the first one only.
            out.add(options.isEmpty() ? StoredVariant.blank() : StoredVariant.of(options.getFirst()));
        }
        return out;
    }

    private void step(ClickType type, int delta) {
        // Paging is ignored with fewer than two sources. floorMod wraps both ways: with 3 sources,
        // index 0 plus -1 gives 2.
        if (!isActivate(type) || sources.size() < 2) return;
        index = Math.floorMod(index + delta, sources.size());
        redraw();
    }

    private void onToGrid(ClickType type, Source source) {
        // After returning, late clicks on the old menu do nothing.
        if (!isActivate(type) || returned) return;
        List<StoredVariant> wanted = gridVariants(source);
        if (wanted == null) return;
        // The terminal returns the variants it could not supply; an empty list means the grid was
        // filled completely.
        List<StoredVariant> missing = terminal.fillGridFromNetwork(wanted);
        if (!missing.isEmpty()) {
            MutableComponent message = Component.literal("Missing from storage:").withStyle(ChatFormatting.YELLOW);
            int shown = 0;
            for (StoredVariant variant : missing) {
                // At most four missing names are listed. When the fifth is reached, shown is
                // already 4 and the loop stops.
                if (shown++ >= 4) break;
                message.append(Component.literal(" " + variant.toStack(1).getHoverName().getString())
                        .withStyle(ChatFormatting.GRAY));
            }
            getPlayer().sendSystemMessage(message, false);
        }
        // The player goes back to the terminal whether or not anything was missing.
        returnToTerminal();
    }

    private void onEncode(ClickType type, Source source) {
        if (!isActivate(type) || returned) return;
        List<StoredVariant> wanted = gridVariants(source);
        if (wanted == null) return;
        var stacks = new ArrayList<ItemStack>(CraftingPattern.GRID_SIZE);
        // Blank variants become empty stacks, so the 3x3 input keeps each ingredient in its grid
        // position.
        for (StoredVariant variant : wanted) stacks.add(variant.isBlank() ? ItemStack.EMPTY : variant.toStack(1));
        CraftingInput input = CraftingInput.of(3, 3, stacks);
        ServerLevel level = getPlayer().level();
        // Without a RecipeManager the encode ends silently.
        if (!(level.recipeAccess() instanceof RecipeManager recipes)) return;
        // The laid-out stacks are matched again, so the encoded recipe is whatever matches these
        // first-choice items, which may differ from the recipe shown. A failed match shows a red
        // overlay message.
        RecipeHolder<CraftingRecipe> match = recipes.getRecipeFor(
                RecipeType.CRAFTING, input, level).orElse(null);
        if (match == null) {
            getPlayer().sendSystemMessage(Component.literal("That recipe can't be encoded as laid out")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        Optional<CraftingPattern> pattern = CraftingPattern.encode(input, match);
        if (pattern.isEmpty()) return;
        // The blank pattern is consumed only after encoding succeeds, so earlier failures cost the
        // player nothing.
        if (!CraftingPatternItem.consumeOneBlank(getPlayer())) {
            getPlayer().sendSystemMessage(Component.literal("Need a Blank Pattern").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        AbstractContainerMenu menu = getPlayer().containerMenu;
        ItemStack encoded = CraftingPatternItem.encoded(pattern.get());
        // The encoded pattern goes onto an empty cursor; otherwise it goes back into the
        // inventory. The viewer stays open after encoding.
        if (menu.getCarried().isEmpty()) menu.setCarried(encoded);
        else getPlayer().getInventory().placeItemBackInInventory(encoded);
        // Pushes the new cursor and inventory contents to the client, with an extra resync for
        // Bedrock players.
        menu.broadcastChanges();
        UiAssets.resyncIfBedrock(getPlayer());
        getPlayer().sendSystemMessage(Component.literal("Pattern encoded").withStyle(ChatFormatting.GREEN), true);
    }

    private static boolean isActivate(ClickType type) {
        // Only plain left or right clicks count; drag clicks never trigger buttons.
        return !type.isDragging && (type.isLeft || type.isRight);
    }

    private void returnToTerminal() {
        // The purge runs before the terminal reopens, so no display item carries over into it.
        if (returned) return;
        returned = true;
        UiAssets.purgeDisplayOnly(getPlayer());
        terminal.reopenAfterSubGui();
    }

    @Override
    public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
        var menu = getPlayer().containerMenu;
        // A display-only item on the cursor is deleted and the click is cancelled, so preview
        // items can't be taken out.
        if (UiAssets.isDisplayOnly(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
            return false;
        }
        // Drop keys on the player's own slots, which have indices past the menu's virtual slots,
        // delete display-only items instead of dropping them.
        if ((type == ClickType.DROP || type == ClickType.CTRL_DROP)
                && index >= getVirtualSize() && index < menu.slots.size()) {
            Slot slot = menu.getSlot(index);
            if (UiAssets.isDisplayOnly(slot.getItem())) {
                slot.set(ItemStack.EMPTY);
                return false;
            }
        }
        // Middle clicks on the menu's own slots are cancelled, so preview items can't be copied.
        if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < getVirtualSize()) return false;
        return super.onAnyClick(index, type, action);
    }

    public ItemStack quickMove(int index) {
        // Shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    public void onTick() {
        tickCounter++;
        // The purge runs every tenth tick while the viewer is open.
        if (tickCounter % 10 == 0) UiAssets.purgeDisplayOnly(getPlayer());
    }

    public boolean canSpectatorsClick() {
        return false;
    }

    public void handleException(Throwable throwable) {
        // Errors are logged with the player's name and the viewer is closed, which leads on to
        // onRemoved.
        PolyStorage.LOGGER.error("Recipe view GUI error for {}", getPlayer().getName().getString(), throwable);
        close();
    }

    @Override
    public void onRemoved() {
        // When removal is part of a reopen, the return-to-terminal logic is skipped.
        if (reOpen) {
            super.onRemoved();
            return;
        }
        // Any other close, such as the player leaving the menu, still returns control if no button
        // has done it yet.
        if (!returned) {
            returned = true;
            UiAssets.purgeDisplayOnly(getPlayer());
            ServerPlayer player = getPlayer();
            // The follow-up is queued on the server, so it runs after this removal finishes. A
            // disconnected player gets the terminal grid flushed instead of a reopened terminal.
            player.level().getServer().execute(() -> {
                if (player.hasDisconnected()) terminal.flushGrid();
                else terminal.reopenAfterSubGui();
            });
        }
        super.onRemoved();
    }
}
