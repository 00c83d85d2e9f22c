/*
 * Checks that every model and font glyph the mod can send to a client with the resource pack
 * exists under assets/polystorage. The test fills a terminal network with twenty item types and
 * reads the glyph strings from the terminal and search screen titles. It then gathers every
 * bridged item model and every requested block model. Each model JSON and its polystorage textures
 * must load through asset, and every private-use character in the titles must either be drawn by a
 * bitmap font provider or have a matching advance in font/gui.json.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ResourcePackTest {
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0);

    @Test
    void everyModelAndGlyphHandedToAPackClientIsInTheAssets() throws Exception {
        TestWorld w = TestWorld.create();
        // Marks the connection as having the main pack, so the screens below are built for a pack
        // client and their titles carry the glyphs under test.
        w.player.connection.setHasMainPack(true);
        // 20 types, so all four count strips are drawn, with counts using every digit.
        List<Item> items = List.of(Items.STONE, Items.COBBLESTONE, Items.OAK_LOG, Items.BIRCH_LOG, Items.OAK_PLANKS,
                Items.BIRCH_PLANKS, Items.IRON_BLOCK, Items.SAND, Items.GLASS, Items.DIRT, Items.STICK, Items.IRON_NUGGET,
                Items.IRON_INGOT, Items.RAW_IRON, Items.DIAMOND, Items.COAL, Items.CHARCOAL, Items.SUGAR, Items.WHEAT, Items.BLAZE_ROD);
        w.place(TestWorld.item("storage_terminal"), TERMINAL);
        w.place(TestWorld.item("storage_crate"), TERMINAL.east());
        w.player.getInventory().setItem(1, new ItemStack(TestWorld.item("storage_cell_4")));
        // Opening the crate and shift-clicking inventory slot 1 moves the cell into it, giving the
        // network somewhere to store the items.
        w.use(TERMINAL.east());
        w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);
        w.use(TERMINAL);
        // Each quick move from slot 1 while the terminal is open sends that stack into the
        // network; counts run 64, 61, 58 and so on down to 7.
        for (int i = 0; i < items.size(); i++) {
            w.player.getInventory().setItem(1, new ItemStack(items.get(i), 64 - 3 * i));
            w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);
        }
        // Reopened so the title is read from a screen built with all twenty types in storage.
        w.use(TERMINAL);
        String glyphs = title(w);
        w.click(41, 0, ContainerInput.PICKUP); // the search screen
        glyphs += title(w);

        // Bridged item models and every variant of every requested block model are merged, and
        // duplicates collapse in the HashSet.
        Set<Identifier> models = new HashSet<>(ResourcePackExtras.bridgedModels().values());
        for (List<PolymerBlockModel> variants : PolymerBlockResourceUtils.requestedBlocks().values()) {
            for (PolymerBlockModel model : variants) models.add(model.model());
        }
        // The three known ids guard against an empty collection, which would let the loop below
        // pass without checking anything.
        assertTrue(models.containsAll(List.of(PolyStorage.id("block/compactor"), PolyStorage.id("item/wrench"),
                PolyStorage.id("sgui/elements/search"))), models.toString());
        for (Identifier model : models) {
            // asset fails if the JSON is missing, and a model without a textures object throws
            // here.
            JsonObject json = asset("models/" + model.getPath() + ".json").getAsJsonObject();
            for (var texture : json.getAsJsonObject("textures").entrySet()) {
                String id = texture.getValue().getAsString();
                // Only polystorage textures are looked up; substring(12) drops the "polystorage:"
                // prefix, which is 12 characters long.
                if (id.startsWith("polystorage:")) asset("textures/" + id.substring(12) + ".png");
            }
        }

        Map<Integer, Integer> advances = new HashMap<>();
        Set<Integer> bitmaps = new HashSet<>();
        // A provider with an advances map records per-character widths; any other provider is
        // treated as a bitmap whose file must exist and whose chars rows add each code point to
        // bitmaps.
        for (JsonElement provider : asset("font/gui.json").getAsJsonObject().getAsJsonArray("providers")) {
            JsonObject p = provider.getAsJsonObject();
            // Only the first character of each advances key is used as the code point.
            if (p.has("advances")) p.getAsJsonObject("advances").entrySet().forEach(e -> advances.put((int) e.getKey().charAt(0), e.getValue().getAsInt()));
            else {
                asset("textures/" + p.get("file").getAsString().substring(12));
                p.getAsJsonArray("chars").forEach(row -> row.getAsString().chars().forEach(bitmaps::add));
            }
        }
        Set<Integer> written = new HashSet<>();
        // Only characters in the Unicode private use area, U+E000 to U+F8FF, count as written
        // glyphs.
        glyphs.chars().filter(c -> c >= 0xE000 && c <= 0xF8FF).forEach(written::add);
        assertTrue(written.containsAll(List.of(0xE002, 0xE003, 0xE106, 0xE116, 0xE128, 0xE139)), written.toString());
        for (int c : written) {
            if (bitmaps.contains(c)) continue;
            // A glyph without a bitmap must have an advance equal to its code point minus 0xE32C;
            // a missing entry gives null and fails.
            assertEquals(c - 0xE32C, advances.get(c), Integer.toHexString(c));
        }
    }

    private static String title(TestWorld w) {
        // Throws ClassCastException if the open menu is not an sgui virtual screen.
        return ((VirtualScreenHandler) w.player.containerMenu).getGui().getTitle().getString();
    }

    /** Parses (or, for a png, just finds) a file under the mod's assets/polystorage. */
    private static JsonElement asset(String path) throws Exception {
        // The stream is closed by try-with-resources; a missing resource fails with the path as
        // message, and a non-JSON file only proves it exists by returning null.
        try (InputStream in = ResourcePackTest.class.getResourceAsStream("/assets/polystorage/" + path)) {
            assertNotNull(in, path);
            return path.endsWith(".json") ? JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)) : null;
        }
    }
}
