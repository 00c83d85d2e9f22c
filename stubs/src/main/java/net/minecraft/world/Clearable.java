// Stand-in for Minecraft: something whose contents can be wiped.
package net.minecraft.world;

public interface Clearable {
    void clearContent();

}
