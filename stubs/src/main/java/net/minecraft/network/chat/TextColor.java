// Stand-in for Minecraft: a text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? fromRgb(formatting.getColor()) : null;
    }

    /**
     * Always hex; the game names legacy colours.
     */
    public String serialize() {
        return String.format("#%06X", value);
    }
}
