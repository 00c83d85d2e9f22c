// Stand-in for Minecraft: the brewing stand's five slots (3 bottles, ingredient, blaze powder) and its 400-tick brew.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    private static final int INGREDIENT_SLOT = 3;
    private static final int FUEL_SLOT = 4;
    private static final int[] SLOTS_FOR_UP = {INGREDIENT_SLOT};
    private static final int[] SLOTS_FOR_DOWN = {0, 1, 2, INGREDIENT_SLOT};
    private static final int[] SLOTS_FOR_SIDES = {0, 1, 2, FUEL_SLOT};
    public static final int FUEL_USES = 20;
    public static final int BREW_TIME = 400;

    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    int brewTime;
    private boolean[] lastPotionCount;
    private Item ingredient;
    int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(MachineBlockEntities.BREWING_STAND, pos, state);
    }

    /** Ticks left on the current brew (0 when idle) and brews left on the loaded blaze powder. */
    public int brewTime() { return brewTime; }
    public int fuel() { return fuel; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items.get(FUEL_SLOT);
        // Only blaze powder counts as fuel here, while vanilla accepts any item in the brewing
        // fuel tag, both here and in canPlaceItem.
        if (stand.fuel <= 0 && fuelStack.is(Items.BLAZE_POWDER)) {
            stand.fuel = FUEL_USES;
            fuelStack.shrink(1);
            if (fuelStack.isEmpty()) stand.items.set(FUEL_SLOT, ItemStack.EMPTY);
            stand.setChanged();
        }
        boolean brewable = isBrewable(level.potionBrewing(), stand.items);
        boolean brewing = stand.brewTime > 0;
        ItemStack ingredientStack = stand.items.get(INGREDIENT_SLOT);
        if (brewing) {
            stand.brewTime--;
            boolean done = stand.brewTime == 0;
            if (done && brewable) {
                // Vanilla also fires the brewing-finished level event for its sound here, but this
                // stub does not.
                doBrew(level, pos, stand.items);
            } else if (!brewable || !ingredientStack.is(stand.ingredient)) {
                stand.brewTime = 0;
            }
            stand.setChanged();
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = BREW_TIME;
            stand.ingredient = ingredientStack.getItem();
            stand.setChanged();
        }

        boolean[] bottles = stand.getPotionBits();
        if (!Arrays.equals(bottles, stand.lastPotionCount)) {
            stand.lastPotionCount = bottles;
            BlockState newState = state;
            if (newState.getBlock() instanceof BrewingStandBlock) {
                for (int i = 0; i < BrewingStandBlock.HAS_BOTTLE.length; i++) {
                    newState = newState.setValue(BrewingStandBlock.HAS_BOTTLE[i], bottles[i]);
                }
                if (newState != state) level.setBlock(pos, newState, Block.UPDATE_CLIENTS);
            }
        }
    }

    private boolean[] getPotionBits() {
        boolean[] bits = new boolean[3];
        for (int i = 0; i < 3; i++) bits[i] = !items.get(i).isEmpty();
        return bits;
    }

    private static boolean isBrewable(PotionBrewing brewing, NonNullList<ItemStack> items) {
        ItemStack ingredient = items.get(INGREDIENT_SLOT);
        if (ingredient.isEmpty() || !brewing.isIngredient(ingredient)) return false;
        for (int i = 0; i < 3; i++) {
            ItemStack bottle = items.get(i);
            if (!bottle.isEmpty() && brewing.hasMix(bottle, ingredient)) return true;
        }
        return false;
    }

    private static void doBrew(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        ItemStack ingredient = items.get(INGREDIENT_SLOT);
        PotionBrewing brewing = level.potionBrewing();
        for (int i = 0; i < 3; i++) items.set(i, brewing.mix(ingredient, items.get(i)));
        Item ingredientItem = ingredient.getItem();
        ingredient.shrink(1);
        if (ingredient.isEmpty()) ingredient = ItemStack.EMPTY;
        ItemStackTemplate remainder = ingredientItem.getCraftingRemainder();
        if (remainder != null) {
            if (ingredient.isEmpty()) {
                ingredient = remainder.create();
            } else {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), remainder.create());
            }
        }
        items.set(INGREDIENT_SLOT, ingredient);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items.clear();
        ContainerHelper.loadAllItems(input, items);
        brewTime = input.getIntOr("BrewTime", 0);
        if (brewTime > 0) ingredient = items.get(INGREDIENT_SLOT).getItem();
        fuel = input.getIntOr("Fuel", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Vanilla saves the brew time as a short and the fuel as a byte, while this stub writes
        // both as ints.
        output.putInt("BrewTime", brewTime);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("Fuel", fuel);
    }

    // ---- WorldlyContainer: ingredient from the top, bottles and blaze powder from the sides, bottles out of the bottom ----

    @Override
    public int[] getSlotsForFace(Direction side) {
        if (side == Direction.UP) return SLOTS_FOR_UP;
        return side == Direction.DOWN ? SLOTS_FOR_DOWN : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot != INGREDIENT_SLOT || stack.is(Items.GLASS_BOTTLE);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == INGREDIENT_SLOT) return level != null && level.potionBrewing().isIngredient(stack);
        if (slot == FUEL_SLOT) return stack.is(Items.BLAZE_POWDER);
        // Vanilla also accepts splash and lingering potions in the bottle slots, but this stub
        // takes only plain potions and glass bottles.
        return (stack.is(Items.POTION) || stack.is(Items.GLASS_BOTTLE)) && getItem(slot).isEmpty();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

}
