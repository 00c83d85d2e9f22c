// Stand-in for Polymer: binds an element holder to a place in the world.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public interface HolderAttachment {
    ElementHolder holder();

    void destroy();

    Vec3 getPos();

    ServerLevel getWorld();

    default boolean shouldTick() {
        return true;
    }

    default void tick() {
        if (shouldTick()) holder().tick();
    }

    interface UpdateType {
        static UpdateType of(String name) {
            return new Named(name);
        }
    }

    record Named(String name) implements UpdateType {
    }
}
