// Stand-in for Minecraft: a crafting grid trimmed to the box around its non-empty slots.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    /**
     * Counts the non-empty stacks only; Minecraft's CraftingInput also builds a stacked-contents
     * record here for recipe matching, which this stub does not.
     */
    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        int count = 0;
        for (ItemStack stack : items) if (!stack.isEmpty()) count++;
        this.ingredientCount = count;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    /** Trims empty rows and columns, remembering where the kept box started in the full grid. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        if (width == 0 || height == 0) return Positioned.EMPTY;
        int left = width - 1, right = 0, top = height - 1, bottom = 0;
        boolean found = false;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (items.get(x + y * width).isEmpty()) continue;
                found = true;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        int newWidth = right - left + 1;
        int newHeight = bottom - top + 1;
        if (!found || newWidth <= 0 || newHeight <= 0) return Positioned.EMPTY;
        if (newWidth == width && newHeight == height) {
            return new Positioned(new CraftingInput(width, height, List.copyOf(items)), left, top);
        }
        List<ItemStack> trimmed = new ArrayList<>(newWidth * newHeight);
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) trimmed.add(items.get(x + left + (y + top) * width));
        }
        return new Positioned(new CraftingInput(newWidth, newHeight, List.copyOf(trimmed)), left, top);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return ingredientCount == 0;
    }

    public List<ItemStack> items() {
        return items;
    }

    public int ingredientCount() {
        return ingredientCount;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftingInput other)) return false;
        if (width != other.width || height != other.height || ingredientCount != other.ingredientCount) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 31 * width + height;
        for (ItemStack stack : items) hash = 31 * hash + (stack.isEmpty() ? 0 : stack.getItem().hashCode() * 31 + stack.getCount());
        return hash;
    }

    public record Positioned(CraftingInput input, int left, int top) {
        public static final Positioned EMPTY = new Positioned(CraftingInput.EMPTY, 0, 0);
    }
}
