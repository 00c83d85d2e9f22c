// Stand-in for Minecraft: the screen kinds a server can open (chests of 1-6 rows, dispenser, hopper, anvil, ...).
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x1 = new MenuType<>("generic_9x1", 9);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x2 = new MenuType<>("generic_9x2", 18);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>("generic_9x3", 27);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x4 = new MenuType<>("generic_9x4", 36);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x5 = new MenuType<>("generic_9x5", 45);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>("generic_9x6", 54);
    public static final MenuType<AbstractContainerMenu> GENERIC_3x3 = new MenuType<>("generic_3x3", 9);
    public static final MenuType<AbstractContainerMenu> CRAFTER_3x3 = new MenuType<>("crafter_3x3", 10);
    public static final MenuType<AbstractContainerMenu> ANVIL = new MenuType<>("anvil", 3);
    public static final MenuType<AbstractContainerMenu> BLAST_FURNACE = new MenuType<>("blast_furnace", 3);
    public static final MenuType<AbstractContainerMenu> BREWING_STAND = new MenuType<>("brewing_stand", 5);
    public static final MenuType<AbstractContainerMenu> CRAFTING = new MenuType<>("crafting", 10);
    public static final MenuType<AbstractContainerMenu> FURNACE = new MenuType<>("furnace", 3);
    public static final MenuType<AbstractContainerMenu> HOPPER = new MenuType<>("hopper", 5);
    public static final MenuType<AbstractContainerMenu> SHULKER_BOX = new MenuType<>("shulker_box", 27);
    public static final MenuType<AbstractContainerMenu> SMOKER = new MenuType<>("smoker", 3);

    private final String id;
    private final int slotCount;

    private MenuType(String id, int slotCount) { this.id = id; this.slotCount = slotCount; }

    /** Stand-in: how many container slots the client screen of this kind shows (before the player's 36). */
    public int slotCount() { return slotCount; }

    @Override public String toString() { return "minecraft:" + id; }
}
