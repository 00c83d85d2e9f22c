// Stand-in for Polymer: a virtual text display entity.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.network.chat.Component;

/**
 * setBackground drops its value here, unlike Polymer, which keeps it.
 */
public class TextDisplayElement extends DisplayElement {
    private Component text = Component.empty();

    public TextDisplayElement() {}

    public TextDisplayElement(Component text) {
        this.text = text;
    }

    public void setText(Component text) {
        this.text = text;
    }

    public Component getText() {
        return text;
    }

    /** The background colour only shows on clients. */
    public void setBackground(int argb) {}

}
