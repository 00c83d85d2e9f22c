package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.AnvilInputGui;

import java.util.List;
import java.util.Map;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.entity.AssemblerBlockEntity;
import net.bratania.polystorage.storage.CraftingPlanner;
import net.bratania.polystorage.storage.NetworkPattern;
import net.bratania.polystorage.storage.ProcessPattern;
import net.bratania.polystorage.storage.StorageNetwork;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Craft-amount prompt: type how many of a resource to craft.
 * <p>
 * Anvil layout: clicking slot 2 (the result) submits a craft job, with a
 * preview in its lore — the craft time when it's feasible, or what's
 * missing. Slot 1 sets a keep-stocked rule instead. Either one reopens
 * the terminal.
 */
public class CraftAmountGui extends AnvilInputGui {
    /**
     * Applies to both the tooltip preview and the chat message.
     */
    private static final int MISSING_SHOWN = 4;

    private final TerminalGui terminal;
    private final StorageNetwork.Entry entry;
    /** The player has the UI resource pack: the input item uses the icon
     *  model and the title is skinned. */
    private final boolean skinned;
    private final boolean mappedIcons;
    private boolean returned;
    private int tickCounter;

    CraftAmountGui(TerminalGui terminal, StorageNetwork.Entry entry) {
        super(terminal.getPlayer(), false);
        this.terminal = terminal;
        this.entry = entry;
        this.skinned = UiAssets.hasPack(terminal.getPlayer());
        this.mappedIcons = UiAssets.mappedIcons(terminal.getPlayer());
        // Mirror the search title.
        setTitle(UiAssets.searchTitle(Component.literal("Craft ").append(entry.variant().toStack(1).getHoverName()), skinned));
        // Matches parseAmount, which also reads empty input as 1.
        setDefaultInputValue("1");
        // The "keep stocked" shortcut sits in slot 1: it sets a stock rule
        // for the resource instead of starting one job.
        setSlot(1, UiAssets.markDisplayOnly(GuiElementBuilder.from(entry.variant().toStack(1)))
                .setItemName(Component.literal("Keep Stocked").withStyle(ChatFormatting.AQUA))
                .setLore(List.of(Component.literal("Keep this many in the network").withStyle(ChatFormatting.GRAY),
                        Component.literal("An idle assembler tops it up automatically").withStyle(ChatFormatting.DARK_GRAY)))
                .setCallback((index, type, action, gui) -> onKeepStockedClick(type))
                .build());
        // Builds the first preview for the default amount before any typing.
        updateConfirm();
    }

    /** Refreshes the results slot's preview tooltip for the current input. */
    private void updateConfirm() {
        long amount = parseAmount();
        CraftingPlanner.Plan plan = preview(amount);
        GuiElementBuilder confirm = new GuiElementBuilder(UiAssets.icon("confirm", mappedIcons))
                .setItemName(Component.literal("Craft"));
        if (plan.feasible()) {
            // Ticks become whole seconds at 20 ticks per second, rounded up and at least 1; 45
            // ticks gives 2.25, shown as "~3s".
            int seconds = Math.max(1, (int) Math.ceil(craftTicks(plan) / 20.0));
            // Process steps add machine time that craftTicks does not count, so the estimate only
            // says it exists.
            String estimate = "~" + seconds + "s" + (hasProcessStep(plan) ? " + machine time" : "");
            confirm.glow().addLoreLine(Component.literal("Craft " + amount + " × " + targetName()
                            + "  (" + estimate + ")")
                    .withStyle(ChatFormatting.GREEN));
        } else if (plan.tooLarge()) {
            confirm.addLoreLine(Component.literal("Too large").withStyle(ChatFormatting.RED));
        } else {
            confirm.addLoreLine(Component.literal("Missing:").withStyle(ChatFormatting.RED));
            int shown = 0;
            for (Map.Entry<StoredVariant, Long> missing : plan.missing().entrySet()) {
                // The post-increment counts every entry, so at most MISSING_SHOWN entries are
                // listed; with six missing items only the first four appear and the rest are
                // dropped without a note.
                if (shown++ >= MISSING_SHOWN) break;
                confirm.addLoreLine(Component.literal(name(missing.getKey()) + " ×" + missing.getValue())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        setSlot(2, confirm.setCallback((index, type, action, gui) -> onConfirm(type)).build());
    }

    public ItemStack createInputItem(String text) {
        ItemStack stack = Items.PAPER.getDefaultInstance();
        // Icon instead of the paper when the pack is live; the display-only
        // marker lets the purge remove it from the inventory.
        if (skinned) stack.set(DataComponents.ITEM_MODEL, UiAssets.iconModel("confirm"));
        // With an empty item name only the custom name carries the text, which the anvil shows as
        // the current input.
        stack.set(DataComponents.ITEM_NAME, Component.empty());
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(text));
        return UiAssets.markDisplayOnly(stack);
    }

    public void onInput(String input) {
        updateConfirm();
    }

    private void onConfirm(ClickType type) {
        // The returned flag stops a second submit once this GUI is leaving; drags and clicks that
        // are neither left nor right do nothing.
        if (returned || type.isDragging || !(type.isLeft || type.isRight)) return;
        submitCraftRequest(terminal, getPlayer(), entry.variant(), parseAmount());
        returnToTerminal();
    }

    private void onKeepStockedClick(ClickType type) {
        if (returned || type.isDragging || !(type.isLeft || type.isRight)) return;
        submitStockRule(terminal, getPlayer(), entry.variant(), parseAmount());
        returnToTerminal();
    }

    /**
     * Sets a rule so the network keeps {@code amount} of {@code target}
     * stocked: the assembler already holding a rule for it is updated,
     * otherwise the first assembler with a free rule slot takes it.
     * The player gets a confirmation chat line, or a reason when no
     * assembler on the network can hold the rule.
     */
    static void submitStockRule(TerminalGui terminal, ServerPlayer player, StoredVariant target, long amount) {
        List<AssemblerBlockEntity> assemblers = terminal.network().assemblers();
        String name = name(target);
        // An existing rule is updated in place.
        for (AssemblerBlockEntity assembler : assemblers) {
            // Existing rules are searched on every assembler before any free slot is used, so
            // resubmitting a resource changes its amount instead of adding a second rule
            // elsewhere.
            if (assembler.hasRuleFor(target)) {
                assembler.setRule(target, amount);
                player.sendSystemMessage(Component.literal("Keeping " + amount + " × " + name
                        + " stocked").withStyle(ChatFormatting.GREEN), false);
                return;
            }
        }
        for (AssemblerBlockEntity assembler : assemblers) {
            // A rule is only reported as set when setRule returns true; a false return moves on to
            // the next assembler.
            if (assembler.hasRuleCapacity() && assembler.setRule(target, amount)) {
                player.sendSystemMessage(Component.literal("Keeping " + amount + " × " + name
                        + " stocked").withStyle(ChatFormatting.GREEN), false);
                return;
            }
        }
        // The reason depends on whether the network has no assembler or only full ones.
        player.sendSystemMessage(Component.literal(assemblers.isEmpty()
                ? "No assembler on this network to hold the rule"
                : "Every assembler is out of rule slots").withStyle(ChatFormatting.RED), false);
    }

    /**
     * Submits a craft job for {@code target} × {@code amount}: pre-flights
     * the plan against current network stock and starts the job on an
     * assembler when feasible, with a chat line either way (confirmation,
     * missing items, or why nothing can craft).
     */
    static void submitCraftRequest(TerminalGui terminal, ServerPlayer player, StoredVariant target, long amount) {
        StorageNetwork.Network network = terminal.network();
        // The plan is rebuilt from live stock here instead of reusing the tooltip preview, which
        // may be stale by the time of the click.
        Map<StoredVariant, Long> stock = StorageNetwork.stock(StorageNetwork.aggregate(network.nodes()));
        Map<StoredVariant, NetworkPattern> byOutput = StorageNetwork.patternsByOutput(
                network.assemblers(), network.crafters(), player.level());
        CraftingPlanner.Plan plan = CraftingPlanner.plan(stock, byOutput, target, amount);
        String targetName = name(target);
        // Prefer an idle assembler; otherwise queue on any assembler with
        // room left.
        if (plan.feasible()) {
            // An idle assembler (no jobs) is chosen before queueing behind other work.
            AssemblerBlockEntity idle = network.assemblers().stream()
                    .filter(a -> a.jobCount() == 0).findFirst().orElse(null);
            if (idle != null) {
                idle.startJob(player.getUUID(), target, amount, craftTicks(plan));
                player.sendSystemMessage(Component.literal("Crafting " + amount + " × " + targetName + "…")
                        .withStyle(ChatFormatting.YELLOW), false);
            } else {
                AssemblerBlockEntity withRoom = network.assemblers().stream()
                        .filter(a -> !a.isQueueFull()).findFirst().orElse(null);
                if (withRoom != null) {
                    withRoom.startJob(player.getUUID(), target, amount, craftTicks(plan));
                    player.sendSystemMessage(Component.literal("Queued " + amount + " × " + targetName + "…")
                            .withStyle(ChatFormatting.YELLOW), false);
                } else {
                    // Reached when every assembler's queue is full or there are no assemblers; the
                    // text tells the two apart.
                    player.sendSystemMessage(Component.literal(network.assemblers().isEmpty()
                            ? "No assembler on this network to run the craft"
                            : "Assembler queue full - wait for a craft to finish").withStyle(ChatFormatting.RED), false);
                }
            }
        } else if (plan.tooLarge()) {
            player.sendSystemMessage(Component.literal("Craft request too large - lower the amount")
                    .withStyle(ChatFormatting.RED), false);
        } else {
            MutableComponent message = Component.literal("Can't craft " + targetName + " - missing:")
                    .withStyle(ChatFormatting.RED);
            int shown = 0;
            for (Map.Entry<StoredVariant, Long> missing : plan.missing().entrySet()) {
                if (shown++ >= MISSING_SHOWN) break;
                message.append(Component.literal(" " + name(missing.getKey()) + " ×" + missing.getValue())
                        .withStyle(ChatFormatting.GRAY));
            }
            player.sendSystemMessage(message, false);
        }
    }

    /**
     * Parses the amount box: digits only, clamped to {@code [1, 999999]}.
     * Empty input defaults to 1.
     */
    static long parseAmount(String raw) {
        // Every non-digit is stripped, so "-5" reads as 5 and "1,000" as 1000.
        String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return 1;
        long value;
        try {
            value = Long.parseLong(digits);
        } catch (NumberFormatException tooBig) {
            value = PolyStorage.CRAFT_MAX_REQUEST;
        }
        // "0" and "000" parse to 0 and are raised to 1.
        return Math.min(PolyStorage.CRAFT_MAX_REQUEST, Math.max(1, value));
    }

    private CraftingPlanner.Plan preview(long amount) {
        StorageNetwork.Network network = terminal.network();
        Map<StoredVariant, Long> stock = StorageNetwork.stock(StorageNetwork.aggregate(network.nodes()));
        Map<StoredVariant, NetworkPattern> byOutput = StorageNetwork.patternsByOutput(
                network.assemblers(), network.crafters(), getPlayer().level());
        return CraftingPlanner.plan(stock, byOutput, entry.variant(), amount);
    }

    /**
     * Craft duration in ticks: a fixed overhead of 20 plus 4 per pattern
     * application, clamped to {@code [20, 160]}.
     */
    static int craftTicks(CraftingPlanner.Plan plan) {
        // The sum is taken in long so a large application count cannot wrap before the clamp.
        long ticks = PolyStorage.CRAFT_TICKS_BASE + PolyStorage.CRAFT_TICKS_PER_APPLICATION * plan.totalApplications();
        return (int) Math.min(PolyStorage.CRAFT_TICKS_MAX, Math.max(PolyStorage.CRAFT_TICKS_BASE, ticks));
    }

    private static boolean hasProcessStep(CraftingPlanner.Plan plan) {
        for (CraftingPlanner.Step step : plan.steps()) {
            if (step.pattern() instanceof ProcessPattern) return true;
        }
        return false;
    }

    private long parseAmount() {
        return parseAmount(getInput());
    }

    private String targetName() {
        return name(entry.variant());
    }

    static String name(StoredVariant variant) {
        return variant.toStack(1).getHoverName().getString();
    }

    private void returnToTerminal() {
        if (returned) return;
        // Set before reopening the terminal so that onRemoved, when this GUI closes, skips its own
        // purge and reopen.
        returned = true;
        // Clear display-only stacks before going back to the terminal.
        UiAssets.purgeDisplayOnly(getPlayer());
        terminal.reopenAfterSubGui();
    }

    @Override
    public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
        AbstractContainerMenu menu = getPlayer().containerMenu;
        // A display-only stack on the cursor is cleared and the click refused.
        if (UiAssets.isDisplayOnly(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
            return false;
        }
        // Dropping a display-only stack from the player inventory deletes it
        // instead of spawning it in the world.
        if ((type == ClickType.DROP || type == ClickType.CTRL_DROP)
                && index >= this.getVirtualSize() && index < menu.slots.size()) {
            Slot slot = menu.getSlot(index);
            if (UiAssets.isDisplayOnly(slot.getItem())) {
                slot.set(ItemStack.EMPTY);
                return false;
            }
        }
        // Middle clicks on the GUI slots are refused.
        if (type == ClickType.MOUSE_MIDDLE
                && index >= 0 && index < this.getVirtualSize()) {
            return false;
        }
        return super.onAnyClick(index, type, action);
    }

    public void onTick() {
        // Sweep display-only stacks every 10 ticks.
        if (++tickCounter % 10 != 0) return;
        UiAssets.purgeDisplayOnly(getPlayer());
    }

    /** Spectators can't click in this GUI. */
    public boolean canSpectatorsClick() {
        return false;
    }

    public void handleException(Throwable throwable) {
        PolyStorage.LOGGER.error("Craft amount GUI error for {}", getPlayer().getName().getString(), throwable);
        // After logging, the GUI is closed.
        this.close();
    }

    @Override
    public void onRemoved() {
        // A reOpen removal is not a real close, so the purge and return are skipped.
        if (this.reOpen) {
            super.onRemoved();
            return;
        }
        if (!returned) {
            returned = true;
            // Closed without confirming: clear display-only stacks, then on
            // the next server task go back to the terminal, or flush its
            // grid if the player has disconnected.
            UiAssets.purgeDisplayOnly(getPlayer());
            ServerPlayer player = getPlayer();
            // The return is deferred to a later server task instead of opening a screen while this
            // one is still being removed.
            player.level().getServer().execute(() -> {
                // A disconnected player cannot be shown the terminal, so only its grid is flushed.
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
