package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.BlastFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.SmokerBlock;

/**
 * The machines a {@link ProcessPattern} can run on: which cooking recipe
 * type each uses and how many game ticks a single operation takes.
 */
public enum MachineKind implements StringRepresentable {
    /**
     * Cooking patterns take their cook time from the matched recipe; only brewing patterns copy
     * this value.
     */
    FURNACE("furnace", "Furnace", 200),
    SMOKER("smoker", "Smoker", 100),
    BLAST_FURNACE("blast_furnace", "Blast Furnace", 100),
    BREWING_STAND("brewing_stand", "Brewing Stand", 400);

    /** Bottles per brew and brews per blaze powder. */
    public static final int BREW_BOTTLES = 3;
    /**
     * Per brewing job, in ProcessPattern.ingredientsFor.
     */
    public static final int BREW_OPS_PER_POWDER = 20;

    /**
     * Encoded by getSerializedName, so renaming a name makes saved patterns with the old one
     * unreadable.
     */
    public static final Codec<MachineKind> CODEC = StringRepresentable.fromEnum(MachineKind::values);

    private final String name;
    private final String displayName;
    private final int cookTicks;

    MachineKind(String name, String displayName, int cookTicks) {
        this.name = name;
        this.displayName = displayName;
        this.cookTicks = cookTicks;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public String displayName() {
        return displayName;
    }

    public int cookTicks() {
        return cookTicks;
    }

    public boolean isBrewing() {
        return this == BREWING_STAND;
    }

    /** The cooking recipe type this kind's machines run; null when brewing. */
    public RecipeType<? extends AbstractCookingRecipe> recipeType() {
        return switch (this) {
            case FURNACE -> RecipeType.SMELTING;
            case SMOKER -> RecipeType.SMOKING;
            case BLAST_FURNACE -> RecipeType.BLASTING;
            case BREWING_STAND -> null;
        };
    }

    /** Whether a block is a machine of this kind. */
    public boolean matches(Block block) {
        return switch (this) {
            case FURNACE -> block instanceof FurnaceBlock;
            case SMOKER -> block instanceof SmokerBlock;
            case BLAST_FURNACE -> block instanceof BlastFurnaceBlock;
            case BREWING_STAND -> block instanceof BrewingStandBlock;
        };
    }

    /**
     * Returns the first kind, in declaration order, whose matches holds, or null for any other
     * block.
     */
    public static MachineKind of(Block block) {
        for (var kind : values()) {
            if (kind.matches(block)) return kind;
        }
        return null;
    }
}
