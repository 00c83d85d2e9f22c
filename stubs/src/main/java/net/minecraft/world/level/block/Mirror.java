// Stand-in for Minecraft: a mirroring applied to blocks (structure placement).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that mirrors a block facing {@code direction}. */
    public Rotation getRotation(Direction direction) {
        boolean alongZ = direction == Direction.NORTH || direction == Direction.SOUTH;
        boolean alongX = direction == Direction.EAST || direction == Direction.WEST;
        if (this == FRONT_BACK && alongX) return Rotation.CLOCKWISE_180;
        if (this == LEFT_RIGHT && alongZ) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }

    public Direction mirror(Direction direction) {
        return getRotation(direction) == Rotation.CLOCKWISE_180 ? direction.getOpposite() : direction;
    }
}
