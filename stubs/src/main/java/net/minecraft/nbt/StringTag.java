// Stand-in for Minecraft (NBT): a string value tag.
package net.minecraft.nbt;

import java.util.Objects;
import java.util.Optional;

public record StringTag(String value) implements PrimitiveTag {
    public static final StringTag EMPTY = new StringTag("");

    public StringTag {
        Objects.requireNonNull(value, "Null string not allowed");
    }

    public static StringTag valueOf(String value) { return value.isEmpty() ? EMPTY : new StringTag(value); }

    @Override
    public StringTag copy() { return this; }

    @Override
    public Optional<String> asString() { return Optional.of(value); }

    @Override
    public String toString() { return quoteAndEscape(value); }

    public static String quoteAndEscape(String text) {
        // Uses single quotes only when the text has a double and no single quote; Minecraft lets
        // the first quote met decide.
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(quote);
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\t' -> out.append("\\t");
                case '\r' -> out.append("\\r");
                default -> {
                    if (c == quote) out.append('\\');
                    out.append(c);
                }
            }
        }
        return out.append(quote).toString();
    }
}
