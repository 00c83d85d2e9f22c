// Stand-in for Polymer: a block model reference with its x/y rotation, as written into the pack's blockstate file.
package eu.pb4.polymer.blocks.api;

import net.minecraft.resources.Identifier;

public record PolymerBlockModel(Identifier model, int x, int y, boolean uvLock, int weight) {
    public static PolymerBlockModel of(Identifier model) {
        return new PolymerBlockModel(model, 0, 0, false, 1);
    }

    public static PolymerBlockModel of(Identifier model, int x, int y) {
        return new PolymerBlockModel(model, x, y, false, 1);
    }

    public static PolymerBlockModel of(Identifier model, int x, int y, boolean uvLock) {
        return new PolymerBlockModel(model, x, y, uvLock, 1);
    }

    public static PolymerBlockModel of(Identifier model, int x, int y, boolean uvLock, int weight) {
        return new PolymerBlockModel(model, x, y, uvLock, weight);
    }
}
