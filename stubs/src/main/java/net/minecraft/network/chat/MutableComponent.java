// Stand-in for Minecraft: a text component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    /** Either literal text or a translation key with arguments. */
    public record Contents(String text, String key, List<Object> args) {
        String resolve() {
            if (key == null) return text;
            Object[] resolved = new Object[args.size()];
            for (int i = 0; i < resolved.length; i++) {
                Object arg = args.get(i);
                resolved[i] = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            return Language.getInstance().format(key, resolved);
        }
    }

    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Contents contents) {
        this.contents = contents;
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Contents getContents() { return contents; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(contents.resolve());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Replaces the whole style, so any field left unset in the argument clears the current one;
     * Minecraft instead lays the given style over the existing one.
     */
    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    /**
     * Gives the plain text, where Minecraft prints a debug form of the contents, style and
     * siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
