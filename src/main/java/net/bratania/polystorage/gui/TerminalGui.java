/*
 * Serves a storage network to one player as a 9x6 chest menu with a paged item browser, control
 * buttons, a 3x3 crafting grid, a recipe result slot and a two-step trash slot. Each redraw
 * snapshots the network's aggregate stock, the player's pins and the craftable outputs. It filters
 * and sorts them into `filtered`, which every later click resolves slot indices against. Click
 * callbacks move stacks between the cursor, the player's inventory, the grid and the network
 * nodes, then request a redraw; `refresh` allows one redraw per tick and `onTick` replays deferred
 * ones. Search, craft-amount and recipe sub-GUIs close this menu with `switchingGui` set so
 * `onRemoved` keeps the grid. `flushGrid` returns the grid and any armed trash item to the network
 * once per real close.
 */
package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElement;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.ModBlocks;
import net.bratania.polystorage.item.CellIO;
import net.bratania.polystorage.item.CraftingPatternItem;
import net.bratania.polystorage.item.ProcessPatternItem;
import net.bratania.polystorage.item.StorageRemoteItem;
import net.bratania.polystorage.item.WrenchItem;
import net.bratania.polystorage.storage.CraftingPattern;
import net.bratania.polystorage.storage.FavoritesState;
import net.bratania.polystorage.storage.NetworkPattern;
import net.bratania.polystorage.storage.SearchQuery;
import net.bratania.polystorage.storage.StorageNetwork;
import net.bratania.polystorage.storage.StorageNode;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * The network terminal: a search button, a sorted item browser backed by the
 * network nodes, deposit / craft controls, and a 3x3 crafting grid.
 *
 * The crafting grid and an armed trash item return to the network when the
 * terminal closes.
 */
public class TerminalGui extends SimpleGui {
    // Layout (9x6 menu):
    //   item entries: columns 0-4 of rows 0, 2, 3 and 5
    //   prev(5) page(14) next(23) sort(32) search(41) info(51) deposit(52) clear-search(53)
    //   3x3 crafting grid at slots 6-8 / 15-17 / 24-26, result preview at 34
    //   clear-grid(35) encode-pattern(33) recipes-mode(42) dump(43) trash(44)
    private static final int ENTRY_COLS = 5;
    private static final int ENTRY_ROWS = 4;
    /**
     * Menu row used by each entry row. Rows 1 and 4 carry no entries. A slot is `panelRow * 9 +
     * col`, so entry row 2, column 4 lands on menu row 3, slot 31.
     */
    private static final int[] ENTRY_PANEL_ROWS = {0, 2, 3, 5};
    /**
     * 5 columns times 4 rows gives 20 entries per page. Every page and list-index calculation
     * below depends on this value.
     */
    private static final int ENTRIES_PER_PAGE = ENTRY_COLS * ENTRY_ROWS;

    private static final int SLOT_PREV = 5;
    private static final int SLOT_PAGE = 14;
    private static final int SLOT_NEXT = 23;
    private static final int SLOT_SORT = 32;
    private static final int SLOT_SEARCH = 41;
    private static final int SLOT_RESULT = 34;
    private static final int SLOT_INFO = 51;
    private static final int SLOT_DEPOSIT = 52;
    private static final int SLOT_CLEAR_SEARCH = 53;
    private static final int SLOT_CLEAR_GRID = 35;
    private static final int SLOT_ENCODE = 33;
    private static final int SLOT_RECIPES = 42;
    private static final int SLOT_DUMP = 43;
    private static final int SLOT_TRASH = 44;

    /**
     * Index i here is craftingGrid slot i, in row-major 3x3 order: i = 0 is the top-left cell at
     * menu slot 6, and i = 4 is the centre at slot 16.
     */
    private static final int[] GRID_SLOTS = {6, 7, 8, 15, 16, 17, 24, 25, 26};
    /**
     * Example filter shown in the search prompt's placeholder text.
     */
    private static final String SEARCH_HINT = "cobble @minecraft >100 #planks";

    /**
     * Upper bound on crafts per shift-click on the result slot.
     */
    private static final int MAX_CRAFTS_PER_CLICK = 64;

    /**
     * Re-read on every access rather than cached, so each redraw and click works on the network as
     * it currently is.
     */
    private final Supplier<StorageNetwork.Network> networkSource;
    /**
     * Consulted by stillValid on every validity check.
     */
    private final BooleanSupplier validity;
    private final Component baseTitle;
    /**
     * Fixed at construction: when set, entry icons always show a count of 1 and the title is built
     * in its skinned form.
     */
    private final boolean skinned;
    /**
     * Passed to every UiAssets.icon call to pick the icon variant.
     */
    private final boolean mappedIcons;

    /**
     * Raw filter text, parsed afresh by SearchQuery on every redraw; empty means no filter.
     */
    private String query = "";
    /**
     * True sorts by descending count with name as tiebreak; false sorts by name only. Pinned
     * entries come first in both modes.
     */
    private boolean sortByCount = true;
    private boolean browseMode;                  // while on, left/right opens recipe views
    /**
     * Item taken off the cursor into the trash slot and not yet confirmed. It leaves this field
     * only when it is destroyed, taken back, or returned by flushGrid.
     */
    private ItemStack trashArmed = ItemStack.EMPTY;
    /**
     * Zero-based page number; redraw clamps it into the valid range after the list changes.
     */
    private int page;

    /**
     * Sorted, filtered list as last drawn. entryAt and isEmptyEntrySlot map slot indices through
     * it, so clicks are resolved against what the player actually sees.
     */
    private List<StorageNetwork.Entry> filtered = List.of();
    /**
     * Network aggregate from the last redraw, before craftables were added; onTick compares a
     * fresh aggregate to it to decide whether to redraw.
     */
    private List<StorageNetwork.Entry> lastAggregate = List.of();
    /**
     * The player's pins captured at redraw time; isPinned reads this snapshot instead of the saved
     * state.
     */
    private List<StoredVariant> pinnedNow = List.of();
    /**
     * Pattern for each craftable output, kept from the last redraw for the recipe viewer.
     */
    private Map<StoredVariant, NetworkPattern> patternsByOutput = Map.of();
    /**
     * Key set of patternsByOutput, copied so the craftable checks use the same snapshot as the
     * drawn entries.
     */
    private Set<StoredVariant> craftable = Set.of();

    /**
     * Backing store for the nine grid slots. Every setChanged recomputes the recipe preview,
     * unless a batch operation has set suppressResultUpdates.
     */
    private final SimpleContainer craftingGrid = new SimpleContainer(CraftingPattern.GRID_SIZE) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Batch operations set the flag and then call updateResult themselves once, instead of
            // once per slot change.
            if (!suppressResultUpdates) updateResult();
        }
    };
    /**
     * Recipe matching the grid as of the last updateResult, or null. Both the encode button and
     * the result click need it to be non-null.
     */
    private RecipeHolder<CraftingRecipe> currentRecipe;
    /**
     * Set only inside try/finally blocks, so an exception cannot leave preview updates switched
     * off.
     */
    private boolean suppressResultUpdates;
    private boolean switchingGui;        // sub-GUI open in progress — no grid return
    private boolean gridFlushed;         // flush ran once for this terminal
    /**
     * Counts onTick calls so the heavier network comparison runs on every tenth tick only.
     */
    private int tickCounter;
    /**
     * Cleared at the start of each onTick; while true, refresh defers instead of drawing.
     */
    private boolean redrawnThisTick;
    private boolean redrawPending;       // dirty mark from same-tick refresh() calls, honoured at onTick

    /**
     * Only way to build a terminal; the constructor is private.
     */
    public static void open(ServerPlayer player, Component title, Supplier<StorageNetwork.Network> networkSource, BooleanSupplier validity) {
        TerminalGui gui = new TerminalGui(player, title, networkSource, validity);
        gui.open();
    }

    private TerminalGui(ServerPlayer player, Component title, Supplier<StorageNetwork.Network> networkSource, BooleanSupplier validity) {
        super(MenuType.GENERIC_9x6, player, false);
        this.networkSource = networkSource;
        this.validity = validity;
        this.baseTitle = title;
        // Resource-pack detection is read once; a change on the client needs a new terminal to
        // take effect.
        this.skinned = UiAssets.hasPack(player);
        this.mappedIcons = UiAssets.mappedIcons(player);
        setTitle(UiAssets.terminalTitle(title, skinned));

        // Each grid slot is a real Slot over craftingGrid, so normal clicks place and take items
        // in it and trigger setChanged.
        for (int i = 0; i < GRID_SLOTS.length; i++) {
            setSlot(GRID_SLOTS[i], new Slot(craftingGrid, i, 0, 0) {
                // Display-only UI items can never be placed in the grid.
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return !UiAssets.isDisplayOnly(stack);
                }
            });
        }
        // refresh draws entries and controls. updateResult then draws the result slot and sets the
        // encode button for the grid, which is still empty here.
        refresh();
        updateResult();
    }

    /**
     * Package-private so other classes in the gui package can reach the same network.
     */
    StorageNetwork.Network network() {
        return networkSource.get();
    }

    private List<StorageNode> nodes() {
        return network().nodes();
    }

    // ---------- panels ----------

    /** Redraws at most once per tick; further calls in the same tick are
        deferred to the next onTick. */
    private void refresh() {
        // First call in a tick draws at once; later calls only mark a redraw, which the next
        // onTick performs.
        if (redrawnThisTick) { redrawPending = true; return; }
        redrawnThisTick = true;
        redraw();
    }

    private void redraw() {
        StorageNetwork.Network net = network();
        List<StorageNode> nodes = net.nodes();
        // The snapshots are taken in dependency order. pinnedNow must exist before filterAndSort
        // reads isPinned, and craftable before withCraftables and entryElement read it.
        lastAggregate = StorageNetwork.displayAggregate(nodes);
        pinnedNow = favorites();
        // Both machine lists are passed with the level, so recipe-based patterns can be resolved
        // against the world's recipes.
        patternsByOutput = StorageNetwork.patternsByOutput(net.assemblers(), net.crafters(),
            getPlayer().level());
        craftable = Set.copyOf(patternsByOutput.keySet());
        filtered = filterAndSort(withCraftables(lastAggregate));

        // Ceiling division with at least one page: 41 entries give (41 + 19) / 20 = 3 pages, and 0
        // entries give 1 empty page.
        int pageCount = Math.max(1, (filtered.size() + ENTRIES_PER_PAGE - 1) / ENTRIES_PER_PAGE);
        // Keeps page valid after the list shrinks: if the player was on page 2 and only one page
        // remains, page becomes 0.
        page = Math.clamp(page, 0, pageCount - 1);

        // Count text for each visible cell, handed to the title builder; cells with no entry stay
        // null.
        String[][] counts = new String[ENTRY_ROWS][ENTRY_COLS];
        for (int row = 0; row < ENTRY_ROWS; row++) {
            for (int col = 0; col < ENTRY_COLS; col++) {
                // Worked example: page 1, row 2, column 3 gives slot 3 * 9 + 3 = 30 and list index
                // 20 + 10 + 3 = 33.
                int slot = ENTRY_PANEL_ROWS[row] * 9 + col;
                int listIndex = page * ENTRIES_PER_PAGE + row * ENTRY_COLS + col;
                if (listIndex < filtered.size()) {
                    StorageNetwork.Entry entry = filtered.get(listIndex);
                    setSlot(slot, entryElement(entry));
                    counts[row][col] = UiAssets.countText(entry.count());
                } else {
                    // Positions past the end of the list are cleared, so a shorter list leaves no
                    // stale icons behind.
                    clearSlot(slot);
                }
            }
        }
        // Controls are redrawn each time because their labels show page, sort mode, query and
        // capacity.
        drawControls(pageCount, nodes);
        // Rebuilt last, once every visible count is known.
        setTitle(UiAssets.terminalTitle(baseTitle, counts, skinned));
    }

    /** Adds craftable variants that the network does not stock as count-0
        entries, so they can be requested. */
    private List<StorageNetwork.Entry> withCraftables(List<StorageNetwork.Entry> aggregate) {
        // With no craftable outputs the aggregate is returned as is, without a copy.
        if (craftable.isEmpty()) return aggregate;
        HashSet<StoredVariant> present = new HashSet<>(aggregate.size());
        for (StorageNetwork.Entry entry : aggregate) present.add(entry.variant());
        ArrayList<StorageNetwork.Entry> combined = new ArrayList<>(aggregate);
        for (StoredVariant variant : craftable) {
            // Count-0 entries are appended only for variants not already present. Their position
            // does not matter, because filterAndSort orders everything afterwards.
            if (!present.contains(variant)) combined.add(new StorageNetwork.Entry(variant, 0));
        }
        return combined;
    }

    private List<StorageNetwork.Entry> filterAndSort(List<StorageNetwork.Entry> aggregate) {
        // Parsed once per redraw, not once per entry.
        SearchQuery parsed = SearchQuery.parse(query);
        // Caches the lowercased name and the pin flag, so the comparator does not rebuild them on
        // every comparison.
        record Sortable(StorageNetwork.Entry entry, String name, boolean pinned) {}
        ArrayList<Sortable> decorated = new ArrayList<>(aggregate.size());
        for (StorageNetwork.Entry entry : aggregate) {
            String name = displayName(entry.variant());
            String id = BuiltInRegistries.ITEM.getKey(entry.variant().getItem()).toString();
            // An empty query keeps every entry. Otherwise the query is tested against the variant,
            // count, display name and registry id.
            if (!parsed.isEmpty() && !parsed.matches(entry.variant(), entry.count(), name, id)) continue;
            decorated.add(new Sortable(entry, name, isPinned(entry.variant())));
        }
        // Sorting on !pinned puts pinned entries (false) ahead of unpinned ones (true).
        Comparator<Sortable> order = Comparator.comparing(s -> !s.pinned());
        order = sortByCount
            ? order.thenComparing(Comparator.<Sortable>comparingLong(s -> s.entry().count()).reversed()).thenComparing(Sortable::name)
            : order.thenComparing(Sortable::name);
        decorated.sort(order);
        ArrayList<StorageNetwork.Entry> result = new ArrayList<>(decorated.size());
        for (Sortable sortable : decorated) result.add(sortable.entry());
        return result;
    }

    // ---------- favourites ----------

    private List<StoredVariant> favorites() {
        FavoritesState state = FavoritesState.get(getPlayer().level());
        // With no favourites state for the level, nothing is treated as pinned.
        return state == null ? List.of() : state.pinsOf(getPlayer().getUUID());
    }

    private boolean isPinned(StoredVariant variant) {
        // Linear scan of the pin snapshot; a pin toggled since the last redraw shows only after
        // the next one.
        return pinnedNow.contains(variant);
    }

    private void toggleFavorite(StorageNetwork.Entry entry) {
        FavoritesState state = FavoritesState.get(getPlayer().level());
        if (state == null) return;
        // Pinning and unpinning both click. A full list gets an action-bar message naming the pin
        // limit, and any other result does nothing.
        switch (state.toggle(getPlayer().getUUID(), entry.variant())) {
            case PINNED -> clickFeedback();
            case UNPINNED -> clickFeedback();
            case FULL -> getPlayer().sendSystemMessage(
                Component.literal("Pinned list is full (" + FavoritesState.MAX_PINS + ") - unpin something first").withStyle(ChatFormatting.RED), true);
            default -> { }
        }
        // Redraws in every case, so the star and the ordering follow the saved state.
        refresh();
    }

    private static String displayName(StoredVariant variant) {
        // Lowercasing with Locale.ROOT makes name sorting and name search case-insensitive,
        // whatever the server locale.
        return variant.toStack(1).getHoverName().getString().toLowerCase(Locale.ROOT);
    }

    // ---------- element builders ----------

    private GuiElement entryElement(StorageNetwork.Entry entry) {
        // Icons show the stored count clamped to 1..64; skinned clients always
        // show 1. Name and lore carry the exact total and take modes.
        int badge = skinned ? 1 : Math.clamp(entry.count(), 1, 64);
        ItemStack stack = entry.variant().toStack(badge);
        ArrayList<Component> lore = new ArrayList<>(List.of(
            Component.literal("Stored: " + formatCount(entry.count())).withStyle(ChatFormatting.GRAY),
            Component.literal("Left: take stack \u00b7 Right: take half").withStyle(ChatFormatting.DARK_GRAY),
            Component.literal("Shift: take all to inventory").withStyle(ChatFormatting.DARK_GRAY),
            Component.literal("Click with item on cursor: deposit").withStyle(ChatFormatting.DARK_GRAY)));
        // At count 0 a plain click already requests a craft, so the lore says so. With stock
        // present, plain clicks take items and only shift-right crafts.
        if (craftable.contains(entry.variant())) {
            lore.add(Component.literal("\u2692 Craftable").withStyle(ChatFormatting.AQUA));
            lore.add(Component.literal(entry.count() > 0
                ? "Shift-Right: request craft" : "Click: request craft").withStyle(ChatFormatting.DARK_GRAY));
        }
        boolean pinned = isPinned(entry.variant());
        lore.add(Component.literal(pinned ? "Q: unpin" : "Q: pin to the top").withStyle(ChatFormatting.DARK_GRAY));
        MutableComponent name = pinned
            ? Component.literal("\u2605 ").withStyle(ChatFormatting.YELLOW).append(stack.getHoverName().copy())
            : stack.getHoverName().copy();
        // The icon is tagged as display-only, so the purge and cursor checks can remove it if it
        // ever reaches the player. The exact count is appended to the name.
        return UiAssets.markDisplayOnly(GuiElementBuilder.from(stack))
            .setItemName(name.append(Component.literal("  ×" + formatCount(entry.count())).withStyle(ChatFormatting.GRAY)))
            .setLore(lore)
            .setCallback((index, type, action, gui) -> onEntryClick(entry, type))
            .build();
    }

    private void drawControls(int pageCount, List<StorageNode> nodes) {
        setSlot(SLOT_PREV, new GuiElementBuilder(UiAssets.icon("arrow_left", mappedIcons)).setItemName(Component.literal("Previous Page"))
            .setCallback((index, type, action, gui) -> {
                // Moves back only when not on the first page.
                if (page > 0) { page--; clickFeedback(); refresh(); }
            }).build());
        setSlot(SLOT_PAGE, new GuiElementBuilder(UiAssets.icon("page", mappedIcons))
            .setItemName(Component.literal("Page " + (page + 1) + " / " + pageCount))
            .addLoreLine(Component.literal(filtered.size() + " item type" + (filtered.size() == 1 ? "" : "s")).withStyle(ChatFormatting.GRAY))
            .build());
        setSlot(SLOT_NEXT, new GuiElementBuilder(UiAssets.icon("arrow_right", mappedIcons)).setItemName(Component.literal("Next Page"))
            .setCallback((index, type, action, gui) -> {
                // Moves forward only if the next page would hold at least one entry: with 40
                // entries on page 1, 2 * 20 < 40 is false.
                if ((page + 1) * ENTRIES_PER_PAGE < filtered.size()) { page++; clickFeedback(); refresh(); }
            }).build());
        setSlot(SLOT_SORT, new GuiElementBuilder(UiAssets.icon("sort", mappedIcons)).setItemName(Component.literal("Sort: " + (sortByCount ? "By Count" : "By Name")))
            .addLoreLine(Component.literal("Click to toggle").withStyle(ChatFormatting.GRAY))
            .setCallback((index, type, action, gui) -> {
                // Changing the order resets to the first page, because the old page would now show
                // different items.
                sortByCount = !sortByCount; page = 0; clickFeedback(); refresh();
            }).build());

        GuiElementBuilder searchButton = new GuiElementBuilder(UiAssets.icon("search", mappedIcons)).setItemName(Component.literal("Search"));
        if (query.isEmpty()) {
            searchButton.addLoreLine(Component.literal("Click to type a filter").withStyle(ChatFormatting.GRAY))
                .addLoreLine(Component.literal("@mod  #tag  >100  <10").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // The glow marks an active filter even when the button itself gives no other sign of
            // it.
            searchButton.glow()
                .addLoreLine(Component.literal("Filtering: \"" + query + "\"").withStyle(ChatFormatting.YELLOW))
                .addLoreLine(Component.literal("Click to change").withStyle(ChatFormatting.GRAY));
        }
        setSlot(SLOT_SEARCH, searchButton
            .setCallback((index, type, action, gui) -> openSearch()).build());

        // Totals come from the same node list used for the entries in this redraw.
        StorageNetwork.Capacity capacity = StorageNetwork.capacity(nodes);
        setSlot(SLOT_INFO, new GuiElementBuilder(UiAssets.icon("info", mappedIcons)).setItemName(Component.literal("Network"))
            .setLore(List.of(
                Component.literal("Crates: " + capacity.crates()).withStyle(ChatFormatting.GRAY),
                Component.literal("Cells: " + capacity.cells()).withStyle(ChatFormatting.GRAY),
                Component.literal("Compactors: " + capacity.compactors()).withStyle(ChatFormatting.GRAY),
                Component.literal("Type slots: " + capacity.usedTypes() + " / " + capacity.totalTypes()).withStyle(ChatFormatting.GRAY),
                Component.literal("Items stored: " + formatCount(capacity.items())).withStyle(ChatFormatting.GRAY),
                Component.literal("Storage links by touching the terminal or a linked block").withStyle(ChatFormatting.DARK_GRAY)))
            .build());

        setSlot(SLOT_DEPOSIT, new GuiElementBuilder(UiAssets.icon("deposit", mappedIcons)).setItemName(Component.literal("Deposit Matching"))
            .setLore(List.of(
                Component.literal("Moves everything from your inventory").withStyle(ChatFormatting.GRAY),
                Component.literal("that the network already stores").withStyle(ChatFormatting.GRAY)))
            .setCallback((index, type, action, gui) -> depositMatching()).build());
        setSlot(SLOT_CLEAR_SEARCH, new GuiElementBuilder(UiAssets.icon("clear", mappedIcons)).setItemName(Component.literal("Clear Search"))
            .setCallback((index, type, action, gui) -> {
                // Does nothing, not even the click sound, when there is no filter.
                if (!query.isEmpty()) { query = ""; page = 0; clickFeedback(); refresh(); }
            }).build());
        setSlot(SLOT_CLEAR_GRID, new GuiElementBuilder(UiAssets.icon("grid_clear", mappedIcons)).setItemName(Component.literal("Clear Grid"))
            .setLore(List.of(
                Component.literal("Returns everything in the crafting grid").withStyle(ChatFormatting.GRAY),
                Component.literal("to the network").withStyle(ChatFormatting.GRAY)))
            .setCallback((index, type, action, gui) -> clearGrid()).build());
        GuiElementBuilder recipes = new GuiElementBuilder(UiAssets.icon("recipes", mappedIcons))
            .setItemName(Component.literal("Recipes: " + (browseMode ? "Browsing" : "Off"))
                .withStyle(browseMode ? ChatFormatting.GREEN : ChatFormatting.GRAY))
            .setLore(List.of(
                Component.literal(browseMode ? "Click an item to see how it is made" : "Click an item to take it").withStyle(ChatFormatting.GRAY),
                Component.literal("Shift-click still deposits either way").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("Carried items still deposit on click").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("Click to toggle").withStyle(ChatFormatting.DARK_GRAY)));
        if (browseMode) recipes.glow();
        setSlot(SLOT_RECIPES, recipes.setCallback((index, type, action, gui) -> {
            // Drags and any click other than left or right (middle, drop and so on) are ignored.
            if (type.isDragging || (!type.isLeft && !type.isRight)) return;
            browseMode = !browseMode;
            clickFeedback();
            refresh();
        }).build());

        setSlot(SLOT_DUMP, new GuiElementBuilder(UiAssets.icon("dump", mappedIcons))
            .setItemName(Component.literal("Dump Inventory").withStyle(ChatFormatting.AQUA))
            .setLore(List.of(
                Component.literal("Moves your whole inventory into storage").withStyle(ChatFormatting.GRAY),
                Component.literal("Unlike Deposit, this CLAIMS new type slots").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("Keeps your held item, cells, crates,").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("encoded patterns, wrench and remote").withStyle(ChatFormatting.DARK_GRAY)))
            .setCallback((index, type, action, gui) -> onDumpClick(type)).build());

        // Trash and encode have their own draw methods because they are also redrawn outside a
        // full refresh.
        drawTrash();
        drawEncode();
    }

    private void drawEncode() {
        GuiElementBuilder builder = new GuiElementBuilder(UiAssets.icon("encode", mappedIcons)).setItemName(Component.literal("Encode Pattern"));
        // The button glows and explains the cost only while the grid matches a recipe.
        if (currentRecipe != null) {
            builder.glow()
                .addLoreLine(Component.literal("Encode this recipe onto a Blank Pattern").withStyle(ChatFormatting.GRAY))
                .addLoreLine(Component.literal("Consumes 1 Blank Pattern").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            builder.addLoreLine(Component.literal("Set a recipe in the grid first").withStyle(ChatFormatting.GRAY));
        }
        setSlot(SLOT_ENCODE, builder.setCallback((index, type, action, gui) -> onEncodeClick(type)).build());
    }

    private static String formatCount(long count) {
        // Groups digits with commas in every locale: 1234567 becomes "1,234,567".
        return String.format(Locale.ROOT, "%,d", count);
    }

    private void clickFeedback() {
        sound(SoundEvents.UI_BUTTON_CLICK.value(), 0.3f, 1.0f);
    }

    private void sound(SoundEvent event, float volume, float pitch) {
        ServerPlayer player = getPlayer();
        // With a null player argument, playSound excludes no one, so this player hears the sound
        // too.
        player.level().playSound(null, player.blockPosition(), event, SoundSource.PLAYERS, volume, pitch);
    }

    // ---------- entry clicks ----------

    private void onEntryClick(StorageNetwork.Entry entry, ClickType type) {
        // Drag events over entries are ignored.
        if (type.isDragging) return;
        AbstractContainerMenu menu = getPlayer().containerMenu;
        ItemStack carried = menu.getCarried();
        List<StorageNode> nodes = nodes();

        // A stack on the cursor always means a deposit, even in browse mode and even over a
        // craftable entry.
        if (!carried.isEmpty()) {
            if (UiAssets.isDisplayOnly(carried)) { // defense in depth: UI materials never enter storage
                menu.setCarried(ItemStack.EMPTY);
                refresh();
                return;
            }
            // Carrying something: left = deposit all, right = deposit one.
            if (type.isRight) {
                // Right-click tries a one-item copy and shrinks the real cursor stack only when
                // the network took it.
                ItemStack single = carried.copy();
                single.setCount(1);
                if (StorageNetwork.insert(nodes, single) > 0) carried.shrink(1);
            } else {
                // Left-click offers the whole stack; the cursor check below relies on insert
                // shrinking the passed stack by the amount accepted.
                StorageNetwork.insert(nodes, carried);
            }
            // A fully inserted stack is swapped for the EMPTY constant instead of keeping a
            // zero-count stack.
            menu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            refresh();
            return;
        }

        StoredVariant variant = entry.variant();
        // Browse mode turns plain left and right clicks into the recipe view; shift-clicks fall
        // through and still take items.
        if (browseMode && (type.isLeft || type.isRight) && !type.shift) {
            openRecipeView(entry);
            return;
        }
        long available = StorageNetwork.count(nodes, variant);
        boolean isCraftable = craftable.contains(variant);
        // Example: a craftable entry with 0 stocked opens the request on any left or right click;
        // with 10 stocked, only shift-right does.
        if (isCraftable && (type == ClickType.MOUSE_RIGHT_SHIFT || (available <= 0 && (type.isLeft || type.isRight)))) {
            openCraftRequest(entry);
            return;
        }
        // Nothing to take, and no craft was requested: redraw to drop the stale entry.
        if (available <= 0) {
            refresh();
            return;
        }
        // Stack limit of the variant, read from a one-item stack.
        int maxCount = variant.toStack(1).getMaxStackSize();
        if (type == ClickType.MOUSE_LEFT_SHIFT || type == ClickType.MOUSE_RIGHT_SHIFT) {
            // Grab all - bounded by what actually fits in the player's inventory.
            // Extract -> give -> re-insert the remainder so a full inventory
            // can never eat items from the network.
            long room = inventoryRoomFor(variant, maxCount);
            long moved = 0;
            while (moved < room) {
                long stock = StorageNetwork.count(nodes, variant);
                if (stock <= 0) break;
                // Each pass pulls at most a stack, the remaining stock and the remaining room.
                // With maxCount 64, stock 200 and room 100, passes pull 64 and then 36.
                long want = Math.min(maxCount, Math.min(stock, room - moved));
                long extracted = StorageNetwork.extract(nodes, variant, want);
                if (extracted <= 0) break;
                // The cast holds because extracted is never more than want, which is at most
                // maxCount.
                ItemStack pulled = variant.toStack((int) extracted);
                getPlayer().getInventory().add(pulled);
                // Inventory.add shrinks pulled by what it placed, so moved counts only items that
                // actually reached the inventory.
                moved += extracted - pulled.getCount();
                if (!pulled.isEmpty()) {
                    StorageNetwork.insert(nodes, pulled);
                    if (!pulled.isEmpty()) {
                        getPlayer().spawnAtLocation(getPlayer().level(), pulled);
                    }
                    // A leftover means the inventory is full, so the loop ends after sending it
                    // back to the network or dropping what still remains.
                    break;
                }
            }
            if (moved > 0) sound(SoundEvents.ITEM_PICKUP, 0.2f, 1.2f);
        } else if (type.isLeft || type.isRight) {
            // At most one stack. Right-click takes half, rounded down but never below 1: 64 gives
            // 32, 7 gives 3, 1 gives 1.
            int amount = (int) Math.min(maxCount, available);
            if (type.isRight) amount = Math.max(1, amount / 2);
            long extracted = StorageNetwork.extract(nodes, variant, amount);
            if (extracted > 0) {
                // A plain take replaces the cursor, which is known to be empty at this point.
                menu.setCarried(variant.toStack((int) extracted));
                sound(SoundEvents.ITEM_PICKUP, 0.2f, 1.2f);
            }
        }
        refresh();
        // Bedrock clients get a resync because their view of cursor and slots can drift.
        UiAssets.resyncIfBedrock(getPlayer());
    }

    /** Gives a stack to the player: what fits goes into the inventory, the
        remainder goes back into storage, and anything left over is dropped. */
    private void giveToPlayer(ItemStack stack, List<StorageNode> nodes) {
        if (stack.isEmpty()) return;
        // fit is the smaller of the stack size and the room computed for its variant.
        int fit = (int) Math.min(stack.getCount(),
            inventoryRoomFor(StoredVariant.of(stack), stack.getMaxStackSize()));
        if (fit > 0) {
            ItemStack toAdd = stack.copyWithCount(fit);
            getPlayer().getInventory().add(toAdd);
            // add may place less than toAdd held, so the original shrinks only by what actually
            // landed.
            stack.shrink(fit - toAdd.getCount());
        }
        // Leftovers go to the network first and are dropped in the world only if it refuses them.
        if (!stack.isEmpty()) {
            StorageNetwork.insert(nodes, stack);
            if (!stack.isEmpty()) getPlayer().spawnAtLocation(getPlayer().level(), stack);
        }
    }

    /**
     * Counts each empty main slot as a full stack and each matching partial stack by its gap. Two
     * empty slots plus a matching 40/64 stack give 64 + 64 + 24 = 152. Armour and offhand slots
     * are not counted.
     */
    private long inventoryRoomFor(StoredVariant variant, int maxCount) {
        long room = 0;
        for (ItemStack stack : getPlayer().getInventory().getNonEquipmentItems()) {
            if (stack.isEmpty()) {
                room += maxCount;
            } else if (variant.matches(stack)) {
                room += Math.max(0, maxCount - stack.getCount());
            }
        }
        return room;
    }

    private void depositMatching() {
        UiAssets.purgeDisplayOnly(getPlayer()); // defense in depth: never deposit display-only icons
        List<StorageNode> nodes = nodes();
        Inventory inventory = getPlayer().getInventory();
        NonNullList<ItemStack> main = inventory.getNonEquipmentItems();
        // The selected hotbar slot is skipped so the held item stays in hand.
        int selected = inventory.getSelectedSlot();
        long moved = 0;
        for (int i = 0; i < main.size(); i++) {
            if (i == selected) continue;
            ItemStack stack = main.get(i);
            // Cells, crates and compactors stay in the inventory.
            if (stack.isEmpty() || isStorageMedium(stack)) continue;
            // moved sums the amounts insertExisting reports; per the button lore, only types the
            // network already stores are taken.
            moved += StorageNetwork.insertExisting(nodes, stack);
            // Emptied slots are set to the EMPTY constant.
            if (stack.isEmpty()) main.set(i, ItemStack.EMPTY);
        }
        if (moved > 0) {
            sound(SoundEvents.ITEM_PICKUP, 0.3f, 0.9f);
            // Pushes the changed player slots to the client straight away.
            getPlayer().containerMenu.broadcastChanges();
        }
        refresh();
        UiAssets.resyncIfBedrock(getPlayer());
    }

    // ---------- clicks ----------

    /** Clears display-only items from the cursor, handles Q pinning and
        deposits into empty entry slots before the normal click handling. */
    @Override
    public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
        AbstractContainerMenu menu = getPlayer().containerMenu;
        // A display-only item on the cursor is deleted and the click is cancelled, whatever was
        // clicked.
        if (UiAssets.isDisplayOnly(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
            return false;
        }
        if (type == ClickType.DROP || type == ClickType.CTRL_DROP) {
            // Q on an entry toggles its favourite state.
            StorageNetwork.Entry pinTarget = entryAt(index);
            if (pinTarget != null) {
                toggleFavorite(pinTarget);
                return false;
            }
        }
        // Indices from getVirtualSize up to the menu's slot count are the player's own inventory
        // slots.
        if ((type == ClickType.DROP || type == ClickType.CTRL_DROP)
                && index >= this.getVirtualSize() && index < menu.slots.size()) {
            // Q on a player inventory slot holding a display-only item removes it.
            Slot slot = menu.getSlot(index);
            if (UiAssets.isDisplayOnly(slot.getItem())) {
                slot.set(ItemStack.EMPTY);
                return false;
            }
        }
        // Middle-click on any terminal slot is cancelled, so icons cannot be cloned.
        if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < this.getVirtualSize()) {
            return false; // no creative clone from storage icons
        }
        // Entry positions with no entry take the carried stack as a deposit and never let the
        // click place it there.
        if (isEmptyEntrySlot(index)) {
            // Empty entry slots only accept deposits of the carried stack.
            ItemStack carried = menu.getCarried();
            if (!carried.isEmpty()) {
                StorageNetwork.insert(nodes(), carried);
                menu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
                redrawPending = true; // next tick: the click still goes on to this (empty) slot
            }
            return false;
        }
        // Every other click goes to sgui's normal handling, which runs element callbacks and the
        // real grid slots.
        return super.onAnyClick(index, type, action);
    }

    private boolean isEmptyEntrySlot(int index) {
        if (index < 0 || index >= this.getVirtualSize()) return false;
        // Inverse of the redraw mapping: slot 30 is column 3, menu row 3, entry row 2, list index
        // page * 20 + 13.
        int col = index % 9;
        int entryRow = entryRowOf(index / 9);
        // Columns 5-8 and the non-entry rows 1 and 4 are not entry slots.
        if (col >= ENTRY_COLS || entryRow < 0) return false;
        int listIndex = page * ENTRIES_PER_PAGE + entryRow * ENTRY_COLS + col;
        return listIndex >= filtered.size();
    }

    /** The sorted entry behind a panel slot, or null if there is none. */
    private StorageNetwork.Entry entryAt(int index) {
        // Same mapping as isEmptyEntrySlot, but returns the entry itself; used by Q pinning.
        if (index < 0 || index >= this.getVirtualSize()) return null;
        int col = index % 9;
        int entryRow = entryRowOf(index / 9);
        if (col >= ENTRY_COLS || entryRow < 0) return null;
        int listIndex = page * ENTRIES_PER_PAGE + entryRow * ENTRY_COLS + col;
        return listIndex < filtered.size() ? filtered.get(listIndex) : null;
    }

    /**
     * Linear search over the four entry rows; returns -1 for rows that hold no entries.
     */
    private static int entryRowOf(int panelRow) {
        for (int row = 0; row < ENTRY_PANEL_ROWS.length; row++) {
            if (ENTRY_PANEL_ROWS[row] == panelRow) return row;
        }
        return -1;
    }

    /**
     * Shift-click handling. Indices from getVirtualSize up are player slots; lower ones are
     * terminal slots.
     */
    public ItemStack quickMove(int index) {
        if (index >= this.getVirtualSize()) {
            // Shift-click from the player's inventory: the stack goes into the
            // network; display-only items are removed instead.
            Slot slot = getPlayer().containerMenu.getSlot(index);
            ItemStack stack = slot.getItem();
            if (UiAssets.isDisplayOnly(stack)) {
                slot.set(ItemStack.EMPTY);
                return ItemStack.EMPTY;
            }
            // The slot is updated only when the network accepted something; a refused stack stays
            // where it was.
            if (!stack.isEmpty() && StorageNetwork.insert(nodes(), stack) > 0) {
                if (stack.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                } else {
                    slot.setChanged(); // partial insert
                }
                refresh();
            }
            UiAssets.resyncIfBedrock(getPlayer());
            return ItemStack.EMPTY;
        }
        // Shift-clicking a grid slot sends that grid stack to the player's inventory, not to the
        // network.
        for (int i = 0; i < GRID_SLOTS.length; i++) {
            if (GRID_SLOTS[i] == index) {
                ItemStack stack = craftingGrid.getItem(i);
                if (!stack.isEmpty()) {
                    // setItem fires setChanged on the container, so the result preview updates on
                    // its own.
                    craftingGrid.setItem(i, ItemStack.EMPTY);
                    getPlayer().getInventory().placeItemBackInInventory(stack);
                }
                UiAssets.resyncIfBedrock(getPlayer());
                return ItemStack.EMPTY;
            }
        }
        return ItemStack.EMPTY; // defensive: never shuffle terminal controls
    }

    // ---------- crafting grid ----------

    private CraftingInput currentInput() {
        // Reads the grid in row-major order to match the 3x3 input layout.
        ArrayList<ItemStack> stacks = new ArrayList<>(CraftingPattern.GRID_SIZE);
        for (int i = 0; i < CraftingPattern.GRID_SIZE; i++) stacks.add(craftingGrid.getItem(i));
        return CraftingInput.of(3, 3, stacks);
    }

    private void updateResult() {
        ServerLevel level = getPlayer().level();
        CraftingInput input = currentInput();
        // An empty grid skips the recipe lookup entirely.
        currentRecipe = input.isEmpty() ? null
            : level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        // Called on every recompute so the encode button's glow and lore follow the grid.
        drawEncode();
        if (currentRecipe == null) {
            clearSlot(SLOT_RESULT);
            return;
        }
        // Assembled from the same input that matched, so the preview shows the output's count and
        // components.
        ItemStack preview = currentRecipe.value().assemble(input);
        setSlot(SLOT_RESULT, UiAssets.markDisplayOnly(GuiElementBuilder.from(preview)).glow()
            .setLore(List.of(
                Component.literal("Click: craft once").withStyle(ChatFormatting.GRAY),
                Component.literal("Shift: craft up to 64 into inventory").withStyle(ChatFormatting.GRAY),
                Component.literal("Ingredients refill from the network").withStyle(ChatFormatting.DARK_GRAY)))
            .setCallback((index, type, action, gui) -> onResultClick(type)).build());
    }

    private void onResultClick(ClickType type) {
        // Only left and right clicks craft.
        if (!type.isLeft && !type.isRight) return;
        if (currentRecipe == null) return;
        List<StorageNode> nodes = nodes();
        boolean crafted = false;
        // craftOnce changes several grid slots per craft; the flag stops each change from
        // re-matching the recipe. The finally block clears it even on an exception.
        suppressResultUpdates = true;
        try {
            if (type == ClickType.MOUSE_LEFT_SHIFT || type == ClickType.MOUSE_RIGHT_SHIFT) {
                // Shift-click crafts repeatedly into the inventory.
                for (int i = 0; i < MAX_CRAFTS_PER_CLICK; i++) {
                    // Stops at the first failed craft, for example when refilling from the network
                    // can no longer complete the recipe.
                    if (!craftOnce(nodes, false)) break;
                    crafted = true;
                }
            } else {
                // A plain click crafts once onto the cursor and fails, taking nothing, if the
                // cursor holds something that cannot merge.
                crafted = craftOnce(nodes, true);
            }
        } finally {
            suppressResultUpdates = false;
        }
        if (crafted) sound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25f, 1.4f);
        // One recompute after the whole batch.
        updateResult();
        refresh();
        UiAssets.resyncIfBedrock(getPlayer());
    }

    /**
     * One crafting operation. The crafted stack goes onto the cursor when
     * preferCursor is set, otherwise to the player's inventory. Each consumed
     * grid slot refills from the network; remainders (buckets, bottles) go back
     * into an emptied grid slot, or else into the network.
     */
    private boolean craftOnce(List<StorageNode> nodes, boolean preferCursor) {
        // Re-matches on every call instead of trusting currentRecipe, because each earlier craft
        // in a shift batch may have changed the grid.
        ServerLevel level = getPlayer().level();
        ArrayList<ItemStack> stacks = new ArrayList<>(CraftingPattern.GRID_SIZE);
        for (int i = 0; i < CraftingPattern.GRID_SIZE; i++) stacks.add(craftingGrid.getItem(i));
        // The positioned input trims empty border rows and columns. top and left give its offset
        // in the 3x3 grid.
        CraftingInput.Positioned positioned = CraftingInput.ofPositioned(3, 3, stacks);
        CraftingInput input = positioned.input();
        RecipeHolder<CraftingRecipe> match = level.recipeAccess()
            .getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        if (match == null) return false;
        ItemStack output = match.value().assemble(input);
        if (output.isEmpty()) return false;

        AbstractContainerMenu menu = getPlayer().containerMenu;
        // Place the crafted stack first: either it fits, or we bail out BEFORE
        // any input or remainder is consumed (nothing is lost).
        if (preferCursor) {
            ItemStack carried = menu.getCarried();
            if (carried.isEmpty()) {
                menu.setCarried(output);
            } else if (ItemStack.isSameItemSameComponents(carried, output)
                && carried.getCount() + output.getCount() <= carried.getMaxStackSize()) {
                carried.grow(output.getCount());
                menu.setCarried(carried);
            } else {
                return false;
            }
        } else {
            // The inventory path always places the output, with overflow going to the network or
            // the ground. A shift batch therefore only stops when the recipe stops matching.
            giveToPlayer(output, nodes);
        }

        // Remainders are indexed like the trimmed input: row * width + col.
        NonNullList<ItemStack> remainders = match.value().getRemainingItems(input);
        for (int row = 0; row < input.height(); row++) {
            for (int col = 0; col < input.width(); col++) {
                // Maps a trimmed input cell back to the grid. With ingredients only in the right
                // column (left 2, top 0), input cell (1, 0) is grid index 1 * 3 + 2 = 5.
                int gridIndex = (row + positioned.top()) * 3 + (col + positioned.left());
                ItemStack stack = craftingGrid.getItem(gridIndex);
                StoredVariant consumedVariant = null;
                if (!stack.isEmpty()) {
                    consumedVariant = StoredVariant.of(stack);
                    // Takes one item from every occupied cell and remembers its variant so the
                    // cell can be refilled.
                    stack.shrink(1);
                    if (stack.isEmpty()) craftingGrid.setItem(gridIndex, ItemStack.EMPTY);
                }
                ItemStack remainder = remainders.get(row * input.width() + col);
                if (!remainder.isEmpty()) {
                    // A remainder fills its own cell if that cell emptied. Clearing
                    // consumedVariant stops a refill, so a returned bucket stays in place.
                    if (craftingGrid.getItem(gridIndex).isEmpty()) {
                        craftingGrid.setItem(gridIndex, remainder);
                        consumedVariant = null;
                    } else {
                        // The cell still holds ingredients, so the remainder goes to the network
                        // and then to the player.
                        StorageNetwork.insert(nodes, remainder); // slot still occupied: remainder goes to the network
                        if (!remainder.isEmpty()) giveToPlayer(remainder, nodes);
                    }
                }
                // Refills an emptied cell with one item from stock so the recipe stays laid out. A
                // cell that held 5 planks keeps 4 and pulls nothing.
                if (consumedVariant != null && craftingGrid.getItem(gridIndex).isEmpty()
                    && StorageNetwork.extract(nodes, consumedVariant, 1) > 0) {
                    craftingGrid.setItem(gridIndex, consumedVariant.toStack(1));
                }
            }
        }
        return true;
    }

    // ---------- encode pattern ----------

    private void onEncodeClick(ClickType type) {
        // Only plain left or right clicks encode.
        if (type.isDragging || (!type.isLeft && !type.isRight)) return;
        if (currentRecipe == null) return;
        // An empty Optional stops here, before any blank pattern is used.
        Optional<CraftingPattern> pattern = CraftingPattern.encode(currentInput(), currentRecipe);
        if (pattern.isEmpty()) return;
        // The blank is consumed only once the pattern is known to encode; if there is none, an
        // action-bar hint is shown.
        if (!CraftingPatternItem.consumeOneBlank(getPlayer())) {
            getPlayer().sendSystemMessage(Component.literal("Need a Blank Pattern").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        AbstractContainerMenu menu = getPlayer().containerMenu;
        ItemStack encoded = CraftingPatternItem.encoded(pattern.get());
        // The encoded pattern goes to an empty cursor; otherwise it goes into the inventory.
        if (menu.getCarried().isEmpty()) {
            menu.setCarried(encoded);
        } else {
            getPlayer().getInventory().placeItemBackInInventory(encoded);
        }
        clickFeedback();
        menu.broadcastChanges();
        refresh();
        UiAssets.resyncIfBedrock(getPlayer());
    }

    // ---------- trash ----------

    private void drawTrash() {
        // An idle slot shows the trash icon; an armed slot shows a display-only copy of the held
        // item with its count.
        if (trashArmed.isEmpty()) {
            setSlot(SLOT_TRASH, new GuiElementBuilder(UiAssets.icon("trash", mappedIcons)).setItemName(Component.literal("Trash").withStyle(ChatFormatting.RED))
                .setLore(List.of(
                    Component.literal("Click with an item to put it here").withStyle(ChatFormatting.GRAY),
                    Component.literal("Nothing is destroyed until you confirm").withStyle(ChatFormatting.DARK_GRAY)))
                .setCallback((index, type, action, gui) -> onTrashClick(type)).build());
        } else {
            setSlot(SLOT_TRASH, UiAssets.markDisplayOnly(GuiElementBuilder.from(trashArmed.copy()))
                .glow()
                .setItemName(Component.literal("Destroy ").append(trashArmed.getHoverName())
                    .append(Component.literal(" x" + trashArmed.getCount())).withStyle(ChatFormatting.RED))
                .setLore(List.of(
                    Component.literal("Left-click: destroy it").withStyle(ChatFormatting.RED),
                    Component.literal("Right-click: take it back").withStyle(ChatFormatting.GREEN),
                    Component.literal("Closing the terminal returns it").withStyle(ChatFormatting.DARK_GRAY)))
                .setCallback((index, type, action, gui) -> onTrashClick(type)).build());
        }
    }

    private void onTrashClick(ClickType type) {
        if (type.isDragging || (!type.isLeft && !type.isRight)) return;
        AbstractContainerMenu menu = getPlayer().containerMenu;
        ItemStack carried = menu.getCarried();
        if (trashArmed.isEmpty()) {
            // Arming needs a real item on the cursor; display-only items are refused.
            if (carried.isEmpty() || UiAssets.isDisplayOnly(carried)) return;
            // The copy becomes the armed item and the cursor is cleared, so the terminal now holds
            // the only instance.
            trashArmed = carried.copy();
            menu.setCarried(ItemStack.EMPTY);
            clickFeedback();
            drawTrash();
            UiAssets.resyncIfBedrock(getPlayer());
            return;
        }
        // With an item armed, clicks while carrying something are ignored, so the cursor is never
        // overwritten.
        if (!carried.isEmpty()) return;
        if (type.isRight) {
            // Right-click hands the armed item back to the empty cursor.
            menu.setCarried(trashArmed);
            trashArmed = ItemStack.EMPTY;
        } else {
            // Left-click confirms: the item is only logged at debug level and then dropped from
            // the field.
            PolyStorage.LOGGER.debug("{} destroyed {} x{} in the terminal trash",
                getPlayer().getName().getString(), trashArmed.getItem(), trashArmed.getCount());
            trashArmed = ItemStack.EMPTY;
            sound(SoundEvents.LAVA_EXTINGUISH, 0.3f, 1.4f);
        }
        // Only the trash slot changed, so it is redrawn alone rather than through refresh.
        drawTrash();
        UiAssets.resyncIfBedrock(getPlayer());
    }

    // ---------- dump inventory ----------

    private void onDumpClick(ClickType type) {
        // Only left and right clicks dump.
        if (type.isDragging || (!type.isLeft && !type.isRight)) return;
        UiAssets.purgeDisplayOnly(getPlayer());
        List<StorageNode> nodes = nodes();
        Inventory inventory = getPlayer().getInventory();
        NonNullList<ItemStack> main = inventory.getNonEquipmentItems();
        int selected = inventory.getSelectedSlot();
        long moved = 0;
        for (int i = 0; i < main.size(); i++) {
            if (i == selected) continue;
            ItemStack stack = main.get(i);
            // Dump uses insert rather than insertExisting, so new types can be added; protected
            // items and the held slot are skipped.
            if (stack.isEmpty() || isDumpProtected(stack)) continue;
            moved += StorageNetwork.insert(nodes, stack);
            // Emptied slots are reset to the EMPTY constant, as in depositMatching.
            if (stack.isEmpty()) main.set(i, ItemStack.EMPTY);
        }
        if (moved > 0) {
            sound(SoundEvents.ITEM_PICKUP, 0.3f, 0.8f);
            getPlayer().containerMenu.broadcastChanges();
        }
        refresh();
        UiAssets.resyncIfBedrock(getPlayer());
    }

    private static boolean isDumpProtected(ItemStack stack) {
        // Protected: storage media, wrenches, remotes, every process pattern, and crafting
        // patterns only once encoded. Blank crafting patterns are dumped.
        if (isStorageMedium(stack)) return true;
        if (stack.getItem() instanceof WrenchItem || stack.getItem() instanceof StorageRemoteItem) return true;
        if (stack.getItem() instanceof ProcessPatternItem) return true;
        return stack.getItem() instanceof CraftingPatternItem pattern && pattern.isEncoded();
    }

    private static boolean isStorageMedium(ItemStack stack) {
        // Cells are recognised through CellIO; crates and compactors by their block items.
        return CellIO.isCell(stack)
            || stack.getItem() == ModBlocks.STORAGE_CRATE_ITEM
            || stack.getItem() == ModBlocks.COMPACTOR_ITEM;
    }

    // ---------- lifecycle ----------

    public boolean stillValid() {
        // Delegates to the check supplied by whoever opened the terminal.
        return validity.getAsBoolean();
    }

    public boolean canSpectatorsClick() {
        // Spectators cannot click anything in the terminal.
        return false;
    }

    public void handleException(Throwable throwable) {
        // Logs the error for this player and closes the terminal.
        PolyStorage.LOGGER.error("Terminal GUI error for {}", getPlayer().getName().getString(), throwable);
        close();
    }

    /**
     * Runs deferred redraws; every 10 ticks purges display-only items from the
     * player and refreshes when the stored items changed.
     */
    public void onTick() {
        // Cleared first, so the deferred redraw can run in this tick.
        redrawnThisTick = false;
        if (redrawPending) {
            redrawPending = false;
            refresh();
        }
        tickCounter++;
        // The network comparison runs only every tenth tick.
        if (tickCounter % 10 != 0) return;
        UiAssets.purgeDisplayOnly(getPlayer());
        // Bounded refresh: only re-sort when supply actually changed.
        List<StorageNetwork.Entry> aggregate = StorageNetwork.displayAggregate(nodes());
        if (!aggregate.equals(lastAggregate)) refresh();
    }

    private void openSearch() {
        // On Bedrock a form replaces the search GUI; a true result means the form is open and its
        // callbacks reopen the terminal.
        if (BedrockTextInput.open(getPlayer(), "Search Storage", "Filter (%s)".formatted(SEARCH_HINT),
            query, text -> {
                applySearch(text);
                returnFromBedrockPrompt(); // after a modal there is no screen: reopen
            }, this::returnFromBedrockPrompt)) {
            return;
        }
        // Set before opening, so the onRemoved this terminal gets as SearchGui takes over keeps
        // the grid.
        switchingGui = true;
        if (!new SearchGui(this).open()) {
            // If the search GUI did not open, the flag is reset and the grid and armed trash are
            // flushed back to the network.
            switchingGui = false;
            flushGrid();
        }
    }

    // ---------- craft on demand ----------

    private void openCraftRequest(StorageNetwork.Entry entry) {
        // The prompt shows the unlowercased display name.
        String name = entry.variant().toStack(1).getHoverName().getString();
        if (BedrockTextInput.open(getPlayer(), "Craft " + name, "How many?", "1",
            "Keep stocked instead of crafting once", (text, keepStocked) -> {
                long amount = CraftAmountGui.parseAmount(text);
                // The checkbox chooses between a standing stock rule and a one-off craft request,
                // each for the parsed amount.
                if (keepStocked) CraftAmountGui.submitStockRule(this, getPlayer(), entry.variant(), amount);
                else CraftAmountGui.submitCraftRequest(this, getPlayer(), entry.variant(), amount);
                returnFromBedrockPrompt();
            }, this::returnFromBedrockPrompt)) {
            return;
        }
        switchingGui = true;
        // Same switching pattern as search: flag first, then flush if the sub-GUI fails to open.
        if (!new CraftAmountGui(this, entry).open()) {
            switchingGui = false;
            flushGrid();
        }
    }

    void applySearch(String newQuery) {
        // null becomes an empty query; surrounding whitespace is stripped and the view returns to
        // page 0. Nothing is redrawn here.
        query = newQuery == null ? "" : newQuery.strip();
        page = 0;
    }

    String currentQuery() {
        // Raw, unparsed text, as it was last applied.
        return query;
    }

    // ---------- recipe viewer ----------

    private void openRecipeView(StorageNetwork.Entry entry) {
        // Flag set before opening; if the viewer cannot open, it is reset and the player is told
        // no recipe is known.
        switchingGui = true;
        // The pattern comes from the last redraw's map and is null when no machine has one for
        // this variant.
        if (!RecipeViewGui.open(this, entry.variant(), patternsByOutput.get(entry.variant()))) {
            switchingGui = false;
            getPlayer().sendSystemMessage(
                Component.literal("No known recipe for that").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Fills the crafting grid from network stock: one item per wanted slot
     * (empty slots stay empty), returning whatever was in the grid first.
     * Returns the wanted items the network could not supply.
     */
    List<StoredVariant> fillGridFromNetwork(List<StoredVariant> wanted) {
        List<StorageNode> nodes = nodes();
        ArrayList<StoredVariant> missing = new ArrayList<>();
        suppressResultUpdates = true;
        try {
            // Old grid contents go back first, so those items can be pulled straight out again for
            // the new layout.
            returnGridContents();
            // Stops at nine cells or at the end of the list, whichever comes first.
            for (int i = 0; i < CraftingPattern.GRID_SIZE && i < wanted.size(); i++) {
                StoredVariant variant = wanted.get(i);
                // null or blank variants leave their cell empty.
                if (variant == null || variant.isBlank()) continue;
                if (StorageNetwork.extract(nodes, variant, 1) > 0) {
                    craftingGrid.setItem(i, variant.toStack(1));
                } else if (!missing.contains(variant)) {
                    missing.add(variant);
                }
            }
        } finally {
            suppressResultUpdates = false;
        }
        // Done after the finally block: one recompute for the whole fill.
        updateResult();
        refresh();
        UiAssets.resyncIfBedrock(getPlayer());
        return missing;
    }

    /** Reopens the terminal after a Bedrock prompt, unless the player has
        disconnected. */
    private void returnFromBedrockPrompt() {
        // A disconnected player has nothing to reopen.
        if (getPlayer().hasDisconnected()) return;
        reopenAfterSubGui();
    }

    /** Re-opens the terminal after a sub-GUI closed it. Degrades to a flush when
        opening fails so grid state can never be stranded in a menu. */
    void reopenAfterSubGui() {
        gridFlushed = false; // the sub-GUI is over: a later close truly is the last
        // Clears the tick limiter and any deferred mark, because the direct redraw below covers
        // both.
        redrawnThisTick = false;
        redrawPending = false;
        redraw(); // direct: a fresh menu instance needs its content now, not deferred
        // Result slot and encode button must be redrawn for the new menu too.
        updateResult();
        // If reopening fails, the grid is flushed instead of being left in a menu nobody can see.
        if (!open()) {
            gridFlushed = false; // roll back: flush must still run on the real close
            flushGrid();
        }
    }

    @Override
    public void onRemoved() {
        UiAssets.purgeDisplayOnly(getPlayer());
        if (switchingGui) {
            // a sub-GUI is opening: grid, trash and network stay put
            switchingGui = false;
        } else {
            // A real close returns the grid and the armed trash item to the network.
            flushGrid();
        }
        // Runs after the flush, so the network holds the items before sgui finishes removing the
        // menu.
        super.onRemoved();
    }

    /**
     * Returns the crafting grid and the armed trash item to the network. Runs
     * only once until reopenAfterSubGui resets the flag.
     */
    void flushGrid() {
        // Set before doing any work, so a nested or repeated call returns at once.
        if (gridFlushed) return;
        gridFlushed = true;
        returnGridContents();
        returnTrashArmed();
    }

    /** An armed but unconfirmed trash item is never destroyed implicitly: on
        close it goes back to the network like the grid contents. */
    private void returnTrashArmed() {
        if (trashArmed.isEmpty()) return;
        ItemStack stack = trashArmed;
        trashArmed = ItemStack.EMPTY;
        // Read before inserting. Leftovers are dropped in the world for a departed player, or
        // placed into a present player's inventory.
        boolean playerGone = getPlayer().hasDisconnected() || getPlayer().isRemoved();
        // insert shrinks the stack by what the network accepted; only the rest reaches the player
        // or the ground.
        StorageNetwork.insert(nodes(), stack);
        if (!stack.isEmpty()) {
            if (playerGone) getPlayer().spawnAtLocation(getPlayer().level(), stack);
            else getPlayer().getInventory().placeItemBackInInventory(stack);
        }
    }

    private void clearGrid() {
        suppressResultUpdates = true;
        try {
            // The click sound plays only when at least one cell held something.
            if (returnGridContents()) clickFeedback();
        } finally {
            suppressResultUpdates = false;
        }
        updateResult();
        refresh();
        UiAssets.resyncIfBedrock(getPlayer());
    }

    /** Returns (and empties) every grid slot into the network. Whatever does not
        fit goes to the player's inventory, or is dropped if the player is gone. */
    private boolean returnGridContents() {
        List<StorageNode> nodes = nodes();
        // Checked once for all nine cells.
        boolean playerGone = getPlayer().hasDisconnected() || getPlayer().isRemoved();
        boolean moved = false;
        for (int i = 0; i < CraftingPattern.GRID_SIZE; i++) {
            ItemStack stack = craftingGrid.getItem(i);
            if (stack.isEmpty()) continue;
            // The cell is emptied before inserting, so the grid ends up empty even when the
            // network takes only part of the stack.
            craftingGrid.setItem(i, ItemStack.EMPTY);
            StorageNetwork.insert(nodes, stack);
            if (!stack.isEmpty()) {
                if (playerGone) {
                    getPlayer().spawnAtLocation(getPlayer().level(), stack);
                } else {
                    getPlayer().getInventory().placeItemBackInInventory(stack);
                }
            }
            // True for any non-empty cell, wherever its items ended up.
            moved = true;
        }
        return moved;
    }
}
