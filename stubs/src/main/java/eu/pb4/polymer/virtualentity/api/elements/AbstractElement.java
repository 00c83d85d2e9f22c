// Stand-in for Polymer: base of virtual elements, tracking the holder they belong to.
package eu.pb4.polymer.virtualentity.api.elements;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractElement implements VirtualElement {
    private @Nullable ElementHolder holder;

    @Override
    public @Nullable ElementHolder getHolder() {
        return holder;
    }

    @Override
    public void setHolder(@Nullable ElementHolder holder) {
        this.holder = holder;
    }

    @Override
    public void tick() {}
}
