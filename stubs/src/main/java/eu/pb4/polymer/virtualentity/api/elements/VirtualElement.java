// Stand-in for Polymer: a client-only entity (display) that an element holder shows to players.
package eu.pb4.polymer.virtualentity.api.elements;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import org.jetbrains.annotations.Nullable;

public interface VirtualElement {
    @Nullable
    ElementHolder getHolder();

    void setHolder(@Nullable ElementHolder holder);

    void tick();
}
