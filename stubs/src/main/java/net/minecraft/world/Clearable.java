// Stand-in for Minecraft: something whose contents can be wiped.
package net.minecraft.world;

public interface Clearable {
    void clearContent();

    static void tryClear(Object o) {
        if (o instanceof Clearable clearable) clearable.clearContent();
    }
}
