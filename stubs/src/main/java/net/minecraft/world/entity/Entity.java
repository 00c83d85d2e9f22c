// Stand-in for Minecraft: the base of every in-world object (here players, dropped items and displays): level, id, position, facing, removal.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * Position, rotation, sneak flag and removal reason are plain fields, and removal only records the
 * first reason given.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean shiftKeyDown;
    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); }

    public float getYRot() { return yRot; }
    /**
     * The game stores any finite angle unchanged; here yaw is reduced by remainder and pitch is
     * also clamped to -90 through 90.
     */
    public void setYRot(float yRot) { this.yRot = yRot % 360.0F; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    /** Horizontal facing derived from the yaw, as the game does. */
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public float getEyeHeight() { return 0.0F; }
    public double getEyeY() { return y + getEyeHeight(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isRemoved() { return removalReason != null; }
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public Component getName() { return Component.literal(type.toShortString()); }

    /** Drops an item entity holding {@code stack} at this entity's feet; null for an empty stack. */
    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) { return spawnAtLocation(level, stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        // No pickup delay is set, unlike the game.
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public enum RemovalReason { DISCARDED, UNLOADED_WITH_PLAYER }
}
