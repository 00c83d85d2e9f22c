// Stand-in for Minecraft: the screen kinds a server can open (the chests, hopper and anvil the mod uses).
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x1 = new MenuType<>("generic_9x1", 9);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>("generic_9x3", 27);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x4 = new MenuType<>("generic_9x4", 36);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>("generic_9x6", 54);
    public static final MenuType<AbstractContainerMenu> ANVIL = new MenuType<>("anvil", 3);
    public static final MenuType<AbstractContainerMenu> HOPPER = new MenuType<>("hopper", 5);

    private final String id;
    private final int slotCount;

    private MenuType(String id, int slotCount) { this.id = id; this.slotCount = slotCount; }

    /** Stand-in: how many container slots the client screen of this kind shows (before the player's 36). */
    public int slotCount() { return slotCount; }

    @Override public String toString() { return "minecraft:" + id; }
}
