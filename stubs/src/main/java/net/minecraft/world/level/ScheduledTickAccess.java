// Stand-in for Minecraft: access to scheduled block ticks, handed to Block.updateShape (scheduling is not modelled).
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
