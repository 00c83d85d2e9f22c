// Stand-in for Minecraft: display entities; only their billboard modes are used (by virtual display elements).
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }

    public enum BillboardConstraints implements StringRepresentable {
        FIXED("fixed"), VERTICAL("vertical"), HORIZONTAL("horizontal"), CENTER("center");
        private final String name;
        BillboardConstraints(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
    }
}
