// Stand-in for Polymer: a virtual text display entity.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.network.chat.Component;

public class TextDisplayElement extends DisplayElement {
    private Component text = Component.empty();
    private int background = 0x40000000;
    private int lineWidth = 200;
    private byte textOpacity = -1;
    private boolean shadow;
    private boolean seeThrough;
    private boolean defaultBackground;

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

    public void setBackground(int argb) {
        this.background = argb;
    }

    public int getBackground() {
        return background;
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setTextOpacity(byte opacity) {
        this.textOpacity = opacity;
    }

    public byte getTextOpacity() {
        return textOpacity;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean getShadow() {
        return shadow;
    }

    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    public boolean isSeeThrough() {
        return seeThrough;
    }

    public void setDefaultBackground(boolean defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    public boolean getDefaultBackground() {
        return defaultBackground;
    }
}
