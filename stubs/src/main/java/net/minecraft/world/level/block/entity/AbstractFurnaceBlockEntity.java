// Stand-in for Minecraft: a furnace's three slots (input, fuel, result), burning fuel and cooking by recipe.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Unlike vanilla, this stub keeps and saves no record of recipes used, so taking results grants no
 * experience, and it offers no data slots for a furnace menu.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    protected static final int SLOT_INPUT = 0;
    protected static final int SLOT_FUEL = 1;
    protected static final int SLOT_RESULT = 2;
    public static final int BURN_TIME_STANDARD = 200;
    private static final int[] SLOTS_FOR_UP = {SLOT_INPUT};
    private static final int[] SLOTS_FOR_DOWN = {SLOT_RESULT, SLOT_FUEL};
    private static final int[] SLOTS_FOR_SIDES = {SLOT_FUEL};

    protected final NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTimeRemaining;
    int litTotalTime;
    int cookingTimer;
    int cookingTotalTime;
    private final RecipeManager.CachedCheck<SingleRecipeInput, ? extends AbstractCookingRecipe> quickCheck;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.quickCheck = RecipeManager.createCheck(recipeType);
    }

    private boolean isLit() {
        return litTimeRemaining > 0;
    }

    /** Ticks left on the current fuel item, the current item's full burn, cook progress and total. */
    public int litTimeRemaining() { return litTimeRemaining; }
    public int litTotalTime() { return litTotalTime; }
    public int cookingTimer() { return cookingTimer; }
    public int cookingTotalTime() { return cookingTotalTime; }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items.clear();
        ContainerHelper.loadAllItems(input, items);
        cookingTimer = input.getIntOr("cooking_time_spent", 0);
        cookingTotalTime = input.getIntOr("cooking_total_time", 0);
        litTimeRemaining = input.getIntOr("lit_time_remaining", 0);
        litTotalTime = input.getIntOr("lit_total_time", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("cooking_time_spent", cookingTimer);
        output.putInt("cooking_total_time", cookingTotalTime);
        output.putInt("lit_time_remaining", litTimeRemaining);
        output.putInt("lit_total_time", litTotalTime);
        ContainerHelper.saveAllItems(output, items);
    }

    /** One game tick: burn down, light new fuel when something can cook, advance and finish cooking. */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) furnace.litTimeRemaining--;

        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        ItemStack input = furnace.items.get(SLOT_INPUT);
        boolean hasInput = !input.isEmpty();
        boolean hasFuel = !fuel.isEmpty();
        if (furnace.isLit() || hasFuel && hasInput) {
            SingleRecipeInput recipeInput = new SingleRecipeInput(input);
            RecipeHolder<? extends AbstractCookingRecipe> recipe = hasInput ? furnace.quickCheck.getRecipeFor(recipeInput, level).orElse(null) : null;
            int maxStackSize = furnace.getMaxStackSize();
            if (!furnace.isLit() && canBurn(recipe, recipeInput, furnace.items, maxStackSize)) {
                furnace.litTimeRemaining = furnace.getBurnDuration(level.fuelValues(), fuel);
                furnace.litTotalTime = furnace.litTimeRemaining;
                if (furnace.isLit()) {
                    changed = true;
                    if (hasFuel) {
                        Item fuelItem = fuel.getItem();
                        fuel.shrink(1);
                        if (fuel.isEmpty()) {
                            ItemStackTemplate remainder = fuelItem.getCraftingRemainder();
                            furnace.items.set(SLOT_FUEL, remainder != null ? remainder.create() : ItemStack.EMPTY);
                        }
                    }
                }
            }
            if (furnace.isLit() && canBurn(recipe, recipeInput, furnace.items, maxStackSize)) {
                if (furnace.cookingTotalTime <= 0) furnace.cookingTotalTime = getTotalCookTime(level, furnace);
                furnace.cookingTimer++;
                if (furnace.cookingTimer >= furnace.cookingTotalTime) {
                    furnace.cookingTimer = 0;
                    burn(recipe, recipeInput, furnace.items, maxStackSize);
                    furnace.cookingTotalTime = getTotalCookTime(level, furnace);
                    changed = true;
                }
            } else {
                furnace.cookingTimer = 0;
            }
        } else if (!furnace.isLit() && furnace.cookingTimer > 0) {
            furnace.cookingTimer = Math.clamp(furnace.cookingTimer - 2, 0, furnace.cookingTotalTime);
        }

        if (wasLit != furnace.isLit()) {
            changed = true;
            state = state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit());
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
        if (changed) furnace.setChanged();
    }

    private static boolean canBurn(RecipeHolder<? extends AbstractCookingRecipe> recipe, SingleRecipeInput input,
            NonNullList<ItemStack> items, int maxStackSize) {
        if (items.get(SLOT_INPUT).isEmpty() || recipe == null) return false;
        ItemStack result = recipe.value().assemble(input);
        if (result.isEmpty()) return false;
        ItemStack output = items.get(SLOT_RESULT);
        if (output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(output, result)) return false;
        int total = output.getCount() + result.getCount();
        return total <= maxStackSize && total <= output.getMaxStackSize();
    }

    private static boolean burn(RecipeHolder<? extends AbstractCookingRecipe> recipe, SingleRecipeInput input,
            NonNullList<ItemStack> items, int maxStackSize) {
        if (!canBurn(recipe, input, items, maxStackSize)) return false;
        ItemStack source = items.get(SLOT_INPUT);
        ItemStack result = recipe.value().assemble(input);
        ItemStack output = items.get(SLOT_RESULT);
        if (output.isEmpty()) {
            items.set(SLOT_RESULT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        // Vanilla turns an empty bucket in the fuel slot into a water bucket when a wet sponge is
        // smelted, but this stub leaves the bucket as it is.
        source.shrink(1);
        if (source.isEmpty()) items.set(SLOT_INPUT, ItemStack.EMPTY);
        return true;
    }

    protected int getBurnDuration(FuelValues fuelValues, ItemStack stack) {
        return fuelValues.burnDuration(stack);
    }

    private static int getTotalCookTime(ServerLevel level, AbstractFurnaceBlockEntity furnace) {
        SingleRecipeInput input = new SingleRecipeInput(furnace.getItem(SLOT_INPUT));
        if (input.item().isEmpty()) return BURN_TIME_STANDARD;
        return furnace.quickCheck.getRecipeFor(input, level).map(holder -> holder.value().cookingTime()).orElse(BURN_TIME_STANDARD);
    }

    // ---- WorldlyContainer: input from the top, fuel from the sides, result (and empty bucket) out of the bottom ----

    @Override
    public int[] getSlotsForFace(Direction side) {
        if (side == Direction.DOWN) return SLOTS_FOR_DOWN;
        return side == Direction.UP ? SLOTS_FOR_UP : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != Direction.DOWN || slot != SLOT_FUEL || stack.is(Items.WATER_BUCKET) || stack.is(Items.BUCKET);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_RESULT) return false;
        if (slot != SLOT_FUEL) return true;
        ItemStack fuel = items.get(SLOT_FUEL);
        return level != null && level.fuelValues().isFuel(stack) || stack.is(Items.BUCKET) && !fuel.is(Items.BUCKET);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    /** Putting a different item in the input restarts the cook with that item's recipe time. */
    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack previous = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(previous, stack);
        items.set(slot, stack);
        // The cap here is only the container's limit, while vanilla also caps at the item's own
        // maximum stack size.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        if (slot == SLOT_INPUT && !same && level instanceof ServerLevel serverLevel) {
            cookingTotalTime = getTotalCookTime(serverLevel, this);
            cookingTimer = 0;
        }
        setChanged();
    }

}
