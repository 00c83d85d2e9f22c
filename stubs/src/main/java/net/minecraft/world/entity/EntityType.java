// Stand-in for Minecraft: the kind of an entity (only the kinds this host spawns: players, dropped items, displays).
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("player");
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item");

    private final String id;

    private EntityType(String id) { this.id = id; }

    public String toShortString() { return id; }
    @Override public String toString() { return "minecraft:" + id; }
}
