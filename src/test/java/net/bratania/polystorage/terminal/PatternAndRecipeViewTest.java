/*
 * Tests pattern encoding and the terminal's recipe view through menu clicks, using the fixture and
 * slot readers of TerminalSearchTest. The first test covers encoding from the grid, opening a
 * recipe from the list, sending it to the grid and going back. The second covers tag ingredients,
 * shortfalls when sending, recipe pages and encoding from the view.
 */
package net.bratania.polystorage.terminal;

import static net.bratania.polystorage.terminal.TerminalSearchTest.at;
import static net.bratania.polystorage.terminal.TerminalSearchTest.shown;
import static net.bratania.polystorage.terminal.TerminalSearchTest.terminal;
import static net.minecraft.world.inventory.ContainerInput.*;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import net.bratania.polystorage.TestWorld;
import net.bratania.polystorage.gui.RecipeViewGui;
import net.bratania.polystorage.gui.TerminalGui;
import net.bratania.polystorage.item.CraftingPatternItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class PatternAndRecipeViewTest {
    private static Object gui(TestWorld w) {
        // Throws ClassCastException if the open menu is not an sgui virtual screen.
        return ((VirtualScreenHandler) w.player.containerMenu).getGui();
    }

    private static String line(TestWorld w, ItemStack stack, int line) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, w.player, TooltipFlag.NORMAL).get(line).getString();
    }

    /** Turns Recipes mode on and clicks the entry showing {@code item}. */
    private static void viewRecipes(TestWorld w, Item item) {
        // Slot 42 is clicked only when its first tooltip line lacks "Browsing", so a second call
        // does not switch the mode back off. The tick lets the list redraw before it is read.
        if (!line(w, at(w, 42), 0).contains("Browsing")) w.click(42, 0, PICKUP);
        w.tick(1);
        // The list index is used as the slot, which holds only for the first five entries (slots
        // 0-4), so the item must be among them.
        w.click(shown(w).indexOf(item), 0, PICKUP);
    }

    @Test
    void encodeNeedsABlankAndRecipeViewSendsToTheGrid() {
        TestWorld w = terminal(new ItemStack(OAK_LOG, 5), new ItemStack(COBBLESTONE, 3), new ItemStack(OAK_PLANKS, 2));
        // Set straight into the top-left grid slot, so this log is not taken from storage, which
        // keeps its 5.
        w.player.containerMenu.getSlot(6).set(new ItemStack(OAK_LOG));
        w.click(33, 0, PICKUP);
        assertEquals("Need a Blank Pattern", w.lastMessage());
        w.player.getInventory().setItem(9, new ItemStack(TestWorld.item("blank_pattern"), 2));
        w.click(33, 0, PICKUP);
        assertEquals("Crafts: Oak Planks ×4", line(w, w.player.containerMenu.getCarried(), 1));
        // Encoding used one of the two blank patterns in the inventory. The pattern is left on the
        // cursor and is cleared below so that later clicks start with an empty cursor.
        assertEquals(1, w.player.getInventory().countItem(TestWorld.item("blank_pattern")));
        w.player.containerMenu.setCarried(ItemStack.EMPTY);

        viewRecipes(w, OAK_PLANKS);
        assertTrue(gui(w) instanceof RecipeViewGui && at(w, 0).is(OAK_LOG));
        w.click(16, 0, PICKUP); // Send to Grid: the grid's log goes back, one is taken again
        assertTrue(gui(w) instanceof TerminalGui && at(w, 6).is(OAK_LOG) && at(w, 34).is(OAK_PLANKS));
        // 5 stored, plus the returned log, minus the one taken again, gives 5.
        assertEquals(5, TerminalCraftingTest.stored(w, OAK_LOG));
        viewRecipes(w, OAK_PLANKS);
        w.click(26, 0, PICKUP); // Back
        assertTrue(gui(w) instanceof TerminalGui);
        viewRecipes(w, COBBLESTONE);
        assertEquals("No known recipe for that", w.lastMessage());
    }

    @Test
    void recipeViewPagesExpandsTagsReportsMissingAndEncodes() {
        TestWorld w = terminal(new ItemStack(OAK_PLANKS, 1), new ItemStack(STICK, 2), new ItemStack(IRON_INGOT, 3));
        viewRecipes(w, STICK);
        assertEquals("any of 2 items", line(w, at(w, 9), 1));
        w.click(16, 0, PICKUP);
        assertEquals("Missing from storage: Oak Planks", w.lastMessage());
        // Only one plank is stored, so just the first of the stick's two plank slots is filled.
        assertTrue(at(w, 6).is(OAK_PLANKS) && at(w, 15).isEmpty());

        viewRecipes(w, IRON_INGOT);
        assertEquals("Recipe 1 / 2", at(w, 4).getHoverName().getString());
        w.click(5, 0, PICKUP);
        w.click(17, 0, PICKUP);
        assertEquals("Need a Blank Pattern", w.lastMessage());
        // This time the blank is on the cursor rather than in the inventory.
        w.player.containerMenu.setCarried(new ItemStack(TestWorld.item("blank_pattern")));
        w.click(17, 0, PICKUP); // encodes recipe 2: an iron block into 9 ingots
        assertEquals(9, CraftingPatternItem.patternOf(w.player.containerMenu.getCarried()).resultCount());
    }
}
