// Stand-in for Minecraft: which mouse button a pick-up click used.
package net.minecraft.world.inventory;

public enum ClickAction { PRIMARY, SECONDARY }
