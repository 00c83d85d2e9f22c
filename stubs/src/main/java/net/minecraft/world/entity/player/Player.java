// Stand-in for Minecraft: a player entity with an inventory, its inventory menu and the open container menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * The open menu falls back to the inventory menu on close or removal, and the main hand is always
 * the selected hotbar slot.
 */
public abstract class Player extends LivingEntity {
    public static final float DEFAULT_EYE_HEIGHT = 1.62F;
    public static final float CROUCH_EYE_HEIGHT = 1.27F;
    public static final double DEFAULT_BLOCK_INTERACTION_RANGE = 4.5;

    private final GameProfile gameProfile;
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, true, this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }
    public GameProfile getGameProfile() { return gameProfile; }
    public NameAndId nameAndId() { return new NameAndId(gameProfile); }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    // The main hand is the selected hotbar slot; the rest lives in the equipment map.
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    @Override public float getEyeHeight() { return isShiftKeyDown() ? CROUCH_EYE_HEIGHT : DEFAULT_EYE_HEIGHT; }

    /**
     * This is fixed at the default, whereas the game reads the player's block interaction range
     * attribute, so modifiers change it there but not here.
     */
    public double blockInteractionRange() { return DEFAULT_BLOCK_INTERACTION_RANGE; }

    /** As the game: the eye must be within range (+ buffer) of the block's cube. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) {
        double range = blockInteractionRange() + buffer;
        double ex = getX(), ey = getEyeY(), ez = getZ();
        double dx = Math.max(Math.max(pos.getX() - ex, ex - (pos.getX() + 1)), 0.0);
        double dy = Math.max(Math.max(pos.getY() - ey, ey - (pos.getY() + 1)), 0.0);
        double dz = Math.max(Math.max(pos.getZ() - ez, ez - (pos.getZ() + 1)), 0.0);
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public boolean hasContainerOpen() { return containerMenu != inventoryMenu; }

    public void closeContainer() { containerMenu = inventoryMenu; }

    protected void doCloseContainer() { containerMenu = inventoryMenu; }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** Throws {@code stack} from eye height into the level as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrowerName) {
        // Both flags are ignored and the item gets no motion or pickup delay, unlike the game's
        // throw.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        inventoryMenu.removed(this);
        if (hasContainerOpen()) doCloseContainer();
    }
}
