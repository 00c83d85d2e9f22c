// Stand-in for Minecraft: display entities; only their billboard modes are used (by virtual display elements).
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }

    public enum BillboardConstraints implements StringRepresentable {
        FIXED((byte) 0, "fixed"), VERTICAL((byte) 1, "vertical"), HORIZONTAL((byte) 2, "horizontal"), CENTER((byte) 3, "center");
        private final byte id;
        private final String name;
        BillboardConstraints(byte id, String name) { this.id = id; this.name = name; }
        public byte getId() { return id; }
        @Override public String getSerializedName() { return name; }
    }

    public static class ItemDisplay extends Display {
        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }
    }

    public static class TextDisplay extends Display {
        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }
    }

    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) { super(type, level); }
    }
}
