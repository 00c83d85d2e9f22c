// Stand-in for Minecraft: the kind of a container click (26.1's name for the old ClickType).
package net.minecraft.world.inventory;

public enum ContainerInput { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
