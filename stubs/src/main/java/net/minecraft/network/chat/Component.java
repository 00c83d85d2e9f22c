// Stand-in for Minecraft: a styled text component (literal or translatable, with siblings).
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** The literal text, or the translation key with its arguments. */
    MutableComponent.Contents getContents();

    /** The plain text, translations resolved through the language files. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(new MutableComponent.Contents(text, null, List.of()));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new MutableComponent.Contents(null, key, List.of(args)));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
