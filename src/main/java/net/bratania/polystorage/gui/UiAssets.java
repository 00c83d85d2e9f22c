package net.bratania.polystorage.gui;

import com.mojang.authlib.GameProfile;

import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;
import eu.pb4.sgui.api.elements.GuiElementBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.PolyStorageConfig;
import net.bratania.polystorage.access.BedrockPlayers;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Resource-pack GUI skinning: screen titles built from custom font glyphs (background, count strips and
 * cursor shifts), icon stacks with bridged pack models or vanilla fallbacks, and the display-only marker
 * that keeps GUI stacks out of real inventories.
 *
 * <p>Skinning is gated on the main pack being present and the player not being a Bedrock player
 * ({@link BedrockPlayers#isBedrock}).
 */
public final class UiAssets {
    /** The custom GUI font used for shifts and glyphs. */
    private static final Style FONT_STYLE =
            Style.EMPTY.withColor(0xFFFFFF).withFont(new FontDescription.Resource(PolyStorage.id("gui")));

    /** Background glyph run drawn ahead of the search screen title. */
    private static final Component SEARCH_BACKGROUND = Component.literal("\ue003\ue005\ue004").setStyle(FONT_STYLE);

    /** Slot-grid origin and cell pitch, used to centre counts in their cells. */
    private static final int CELL_X = 7;
    private static final int CELL_SIZE = 18;
    /** Title text's natural start. */
    private static final int TITLE_X = 8;

    /** The terminal background glyph. */
    private static final int BACKGROUND_GLYPH = 0xe002;
    /** Cursor position after the background glyph. */
    private static final int BACKGROUND_ADVANCE = 177;
    /** Cursor position the title text is returned to. */
    private static final int TITLE_RETURN_X = 9;

    /** Count strip grid: lines and columns. */
    public static final int STRIP_LINES = 4;
    public static final int STRIP_COLS = 5;
    /** First digit glyph of each strip line. */
    private static final int[] LINE_DIGIT_BASE = {0xe100, 0xe110, 0xe120, 0xe130};
    /** Characters the digit glyphs cover, in glyph order. */
    private static final String DIGIT_ALPHABET = "0123456789.KM";
    /** A digit glyph's own advance, and its advance after kerning. */
    private static final int DIGIT_RAW_ADVANCE = 5;
    /**
     * Every digit glyph is followed by DIGIT_KERN (a -1 shift), so its effective width is 4; "123"
     * is 12 pixels wide.
     */
    private static final int DIGIT_ADVANCE = DIGIT_RAW_ADVANCE - 1;
    /** Longest count text shown. */
    private static final int MAX_DIGITS = 4;
    /** Space glyphs: SPACE_BASE + SPACE_RANGE is a zero shift, covering -SPACE_RANGE..+SPACE_RANGE. */
    private static final int SPACE_BASE = 0xE200;
    /**
     * spaceChar maps -300 to SPACE_BASE, 0 to SPACE_BASE + 300 and +300 to SPACE_BASE + 600.
     * space() splits anything larger into several glyphs.
     */
    private static final int SPACE_RANGE = 300;
    /** Kerning appended after every digit glyph. */
    private static final String DIGIT_KERN = space(-1);
    /** Start of a terminal title: a shift followed by the background glyph. */
    private static final String TERMINAL_PREFIX = space(-8) + Character.toString(BACKGROUND_GLYPH);

    /** Custom data marking GUI-only stacks; the nonce ties the marker to this server run. */
    private static final String DISPLAY_ONLY_KEY = "polystorage_gui";
    private static final String DISPLAY_ONLY_NONCE_KEY = "nonce";
    /**
     * This is new on every start, so marked stacks kept from an earlier run no longer equal
     * DISPLAY_ONLY_DATA and are not treated as display-only.
     */
    private static final long RUN_NONCE = new Random().nextLong();
    /**
     * This must stay below RUN_NONCE. Static fields initialise in source order, and declared
     * earlier it would read a nonce of 0.
     */
    private static final CustomData DISPLAY_ONLY_DATA = displayOnlyData();
    /**
     * The main hand is a hotbar slot and is swept with the main inventory, so it is not listed
     * here.
     */
    private static final EquipmentSlot[] EQUIPMENT_SWEEP = {
        EquipmentSlot.OFFHAND,
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET
    };

    private UiAssets() {}

    /** True if the player has the main resource pack and is not a Bedrock player. */
    public static boolean hasPack(ServerPlayer player) {
        // Both a pack and a Java client are required, so Bedrock players never get skinned titles
        // even if the pack is reported.
        return PolymerResourcePackUtils.hasMainPack(player.connection)
                && !BedrockPlayers.isBedrock(player.getUUID());
    }

    /** Pack check from a packet context; a context without a profile counts as a non-Bedrock client. */
    public static boolean packVisuals(PacketContext context) {
        // A null context reaches the pack check first; the null test below only runs once that
        // check has passed.
        if (!PolymerResourcePackUtils.hasMainPack(context)) return false;
        // A context that passed the pack check but has no profile is treated as a non-Bedrock pack
        // client.
        if (context == null) return true;
        GameProfile profile = context.get(PacketContext.GAME_PROFILE);
        return profile == null || !BedrockPlayers.isBedrock(profile.id());
    }

    /**
     * True where pack item models may be sent: pack clients, and Bedrock players when Bedrock item
     * mapping is enabled.
     */
    public static boolean packItemVisuals(PacketContext context) {
        // Bedrock players only get pack models when mapping is enabled; a context with no profile
        // is never counted as Bedrock here.
        if (packVisuals(context)) return true;
        if (context == null || !PolyStorageConfig.bedrockItemsMapped()) return false;
        GameProfile profile = context.get(PacketContext.GAME_PROFILE);
        return profile != null && BedrockPlayers.isBedrock(profile.id());
    }

    /** Resends the open menu's contents to a Bedrock player. */
    public static void resyncIfBedrock(ServerPlayer player) {
        // Java clients are skipped.
        if (!BedrockPlayers.isBedrock(player.getUUID())) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null) menu.sendAllDataToRemote();
    }

    /** True if the player gets mapped icon models: pack clients, or Bedrock players when mapping is enabled. */
    public static boolean mappedIcons(ServerPlayer player) {
        return hasPack(player)
                || PolyStorageConfig.bedrockItemsMapped() && BedrockPlayers.isBedrock(player.getUUID());
    }

    /** A terminal screen title with the background glyph; unskinned, the plain title. */
    public static Component terminalTitle(Component title, boolean skinned) {
        return terminalTitle(title, null, skinned);
    }

    /**
     * A terminal screen title with the background glyph and optional count strips: each non-empty count
     * is centred in its cell, then the cursor is returned for the title text. Unskinned, the plain title.
     */
    public static Component terminalTitle(Component title, String[][] counts, boolean skinned) {
        if (!skinned) return title;
        StringBuilder prefix = new StringBuilder(TERMINAL_PREFIX);
        int cursor = BACKGROUND_ADVANCE;
        // counts must have at least STRIP_LINES rows, and each non-null row at least STRIP_COLS
        // entries, or indexing throws.
        for (int line = 0; counts != null && line < STRIP_LINES; line++) {
            if (counts[line] == null) continue;
            for (int col = 0; col < STRIP_COLS; col++) {
                String text = counts[line][col];
                if (text == null || text.isEmpty()) continue;
                int width = DIGIT_ADVANCE * text.length();
                // Odd slack is floored. Four characters are 16 wide, so at least 2 pixels of slack
                // remain.
                int startX = CELL_X + CELL_SIZE * col + (CELL_SIZE - width) / 2;
                prefix.append(space(startX - cursor)).append(stripDigits(line, text));
                cursor = startX + width;
            }
        }
        // Returns the cursor to x = 9 whatever was drawn. With no counts this is space(9 - 177) =
        // space(-168).
        prefix.append(space(TITLE_RETURN_X - cursor));
        return Component.empty()
                .append(Component.literal(prefix.toString()).setStyle(FONT_STYLE))
                .append(title);
    }

    /** The search screen title with its background glyphs; unskinned, the plain title. */
    public static Component searchTitle(Component title, boolean skinned) {
        if (!skinned) return title;
        return Component.empty().append(SEARCH_BACKGROUND).append(title);
    }

    /** Space characters shifting the cursor by {@code dx} pixels. */
    public static String space(int dx) {
        // A zero shift needs no glyph.
        if (dx == 0) return "";
        if (dx >= -SPACE_RANGE && dx <= SPACE_RANGE) return String.valueOf(spaceChar(dx));
        StringBuilder out = new StringBuilder();
        // Each step moves toward zero by at most 300, so the loop ends. For example, 650 becomes
        // 300, 300 and 50.
        for (int left = dx; left != 0; ) {
            int step = Math.clamp(left, -SPACE_RANGE, SPACE_RANGE);
            out.append(spaceChar(step));
            left -= step;
        }
        return out.toString();
    }

    private static char spaceChar(int dx) {
        return (char) (SPACE_BASE + dx + SPACE_RANGE);
    }

    /** Maps text to the digit glyphs of one strip line; throws on a character without a glyph. */
    public static String stripDigits(int line, String text) {
        // line must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
        int base = LINE_DIGIT_BASE[line];
        // Two chars are written per input char: the glyph and its kern.
        StringBuilder out = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            int glyph = DIGIT_ALPHABET.indexOf(text.charAt(i));
            // countText only produces digits, '.', 'K' and 'M', all of which have glyphs.
            if (glyph < 0) throw new IllegalArgumentException("digits.png has no glyph for " + text.charAt(i));
            out.append((char) (base + glyph)).append(DIGIT_KERN);
        }
        return out.toString();
    }

    /**
     * Compact count text: exact below 10,000 (negatives as 0), then "K" and "M" suffixes, capped at
     * "999M". The unit is chosen before rounding so rounding never adds a fifth character.
     */
    public static String countText(long count) {
        // Boundaries: 999_499 gives "999K", while 999_500 would round to "1000K" and becomes
        // "1.0M". 9_949_999 gives "9.9M", while 9_950_000 would format as "10.0M" and becomes
        // "10M".
        String text;
        if (count < 10_000) text = Long.toString(Math.max(count, 0));
        else if (count < 999_500) text = Math.round(count / 1000.0) + "K";
        else if (count < 9_950_000) text = String.format(Locale.ROOT, "%.1fM", count / 1_000_000.0);
        else if (count < 999_500_000) text = Math.round(count / 1_000_000.0) + "M";
        else text = "999M";
        // Safety cap; the ladder above stays within four characters.
        return text.length() <= MAX_DIGITS ? text : text.substring(0, MAX_DIGITS);
    }

    /** Vanilla fallback item per icon name, for clients without pack visuals. */
    private static final Map<String, Item> ICON_FALLBACKS = Map.ofEntries(
            Map.entry("arrow_left", Items.ARROW),
            Map.entry("arrow_right", Items.SPECTRAL_ARROW),
            Map.entry("page", Items.PAPER),
            Map.entry("sort", Items.COMPARATOR),
            Map.entry("search", Items.SPYGLASS),
            Map.entry("info", Items.BOOK),
            Map.entry("deposit", Items.HOPPER),
            Map.entry("clear", Items.BARRIER),
            Map.entry("grid_clear", Items.FLINT),
            Map.entry("confirm", Items.EMERALD),
            Map.entry("encode", Items.WRITABLE_BOOK),
            Map.entry("recipes", Items.KNOWLEDGE_BOOK),
            Map.entry("priority", Items.COMPARATOR),
            Map.entry("dump", Items.CHEST),
            Map.entry("trash", Items.LAVA_BUCKET));

    /**
     * A display-only icon stack: skinned, the bridged pack model on an allium; otherwise the vanilla
     * fallback item for the name (paper if none).
     */
    public static ItemStackTemplate icon(String name, boolean skinned) {
        // Fallback icons carry the display-only marker too, so they can be purged like skinned
        // ones.
        if (!skinned) {
            return new ItemStackTemplate(
                    ICON_FALLBACKS.getOrDefault(name, Items.PAPER),
                    DataComponentPatch.builder().set(DataComponents.CUSTOM_DATA, DISPLAY_ONLY_DATA).build());
        }
        return new ItemStackTemplate(
                Items.ALLIUM,
                DataComponentPatch.builder()
                        .set(DataComponents.ITEM_MODEL, iconModel(name))
                        .set(DataComponents.CUSTOM_DATA, DISPLAY_ONLY_DATA)
                        .build());
    }

    /** Bridged model for a GUI element icon. */
    public static Identifier iconModel(String name) {
        return ResourcePackExtras.bridgeModel(PolyStorage.id("sgui/elements/" + name));
    }

    /**
     * Replaces any custom data already on the element.
     */
    public static GuiElementBuilder markDisplayOnly(GuiElementBuilder builder) {
        return builder.setComponent(DataComponents.CUSTOM_DATA, DISPLAY_ONLY_DATA);
    }

    /**
     * Mutates the stack in place and returns the same instance.
     */
    public static ItemStack markDisplayOnly(ItemStack stack) {
        stack.set(DataComponents.CUSTOM_DATA, DISPLAY_ONLY_DATA);
        return stack;
    }

    /**
     * Exact equality, so a stack with extra custom data, or a nonce from another run, does not
     * match.
     */
    public static boolean isDisplayOnly(ItemStack stack) {
        return DISPLAY_ONLY_DATA.equals(stack.get(DataComponents.CUSTOM_DATA));
    }

    /** Removes display-only stacks from the player's inventory, equipment slots and cursor. */
    public static void purgeDisplayOnly(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        NonNullList<ItemStack> main = inventory.getNonEquipmentItems();
        for (int i = 0; i < main.size(); i++) {
            if (isDisplayOnly(main.get(i))) main.set(i, ItemStack.EMPTY);
        }
        for (EquipmentSlot slot : EQUIPMENT_SWEEP) {
            if (isDisplayOnly(player.getItemBySlot(slot))) {
                player.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        AbstractContainerMenu menu = player.containerMenu;
        // Also clears a display-only stack held on the cursor, which is in neither the inventory
        // nor the equipment slots.
        if (isDisplayOnly(menu.getCarried())) menu.setCarried(ItemStack.EMPTY);
    }

    /**
     * The tag holds the flag and this run's nonce; both must match for isDisplayOnly.
     */
    private static CustomData displayOnlyData() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(DISPLAY_ONLY_KEY, true);
        tag.putLong(DISPLAY_ONLY_NONCE_KEY, RUN_NONCE);
        return CustomData.of(tag);
    }
}
