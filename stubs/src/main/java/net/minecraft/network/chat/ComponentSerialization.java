// Stand-in for Minecraft: text components to and from their JSON form.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class ComponentSerialization {
    /**
     * Encodes a component as a single JSON string, whereas Minecraft's codec works on the
     * structure itself (maps, lists and plain strings) rather than on serialized text.
     */
    public static final Codec<Component> CODEC = Codec.STRING.comapFlatMap(ComponentSerialization::parse,
            component -> toJson(component).toString());

    private ComponentSerialization() {}

    static JsonObject toJson(Component component) {
        JsonObject json = new JsonObject();
        MutableComponent.Contents contents = component.getContents();
        if (contents.key() == null) {
            json.addProperty("text", contents.text());
        } else {
            json.addProperty("translate", contents.key());
            if (!contents.args().isEmpty()) {
                JsonArray with = new JsonArray();
                for (Object arg : contents.args()) {
                    with.add(arg instanceof Component c ? toJson(c) : new JsonPrimitive(String.valueOf(arg)));
                }
                json.add("with", with);
            }
        }
        Style style = component.getStyle();
        if (style.getColor() != null) json.addProperty("color", style.getColor().serialize());
        if (style.boldFlag() != null) json.addProperty("bold", style.boldFlag());
        if (style.italicFlag() != null) json.addProperty("italic", style.italicFlag());
        if (style.underlinedFlag() != null) json.addProperty("underlined", style.underlinedFlag());
        if (style.strikethroughFlag() != null) json.addProperty("strikethrough", style.strikethroughFlag());
        if (style.obfuscatedFlag() != null) json.addProperty("obfuscated", style.obfuscatedFlag());
        if (style.fontOrNull() instanceof FontDescription.Resource font) json.addProperty("font", font.id().toString());
        if (!component.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : component.getSiblings()) extra.add(toJson(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    private static DataResult<Component> parse(String text) {
        try {
            return DataResult.success(fromJson(JsonParser.parseString(text)));
        } catch (RuntimeException bad) {
            return DataResult.error(() -> "Not a text component: " + text + " (" + bad.getMessage() + ")");
        }
    }

    static MutableComponent fromJson(JsonElement element) {
        if (element.isJsonPrimitive()) return Component.literal(element.getAsString());
        // A JSON array is rejected here, because the cast throws and parse reports an error;
        // Minecraft reads an array as a first component with the rest appended. Only text and
        // translate contents are read, not score, selector, keybind or nbt.
        JsonObject json = element.getAsJsonObject();
        MutableComponent component;
        if (json.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (json.has("with")) for (JsonElement arg : json.getAsJsonArray("with")) args.add(arg.isJsonPrimitive() ? arg.getAsString() : fromJson(arg));
            component = Component.translatable(json.get("translate").getAsString(), args.toArray());
        } else if (json.has("text")) {
            component = Component.literal(json.get("text").getAsString());
        } else {
            throw new IllegalArgumentException("neither text nor translate");
        }
        Style style = Style.EMPTY;
        if (json.has("color")) style = style.withColor(Integer.parseInt(json.get("color").getAsString().substring(1), 16));
        if (json.has("bold")) style = style.withBold(json.get("bold").getAsBoolean());
        if (json.has("italic")) style = style.withItalic(json.get("italic").getAsBoolean());
        if (json.has("underlined")) style = style.withUnderlined(json.get("underlined").getAsBoolean());
        if (json.has("strikethrough")) style = style.withStrikethrough(json.get("strikethrough").getAsBoolean());
        if (json.has("obfuscated")) style = style.withObfuscated(json.get("obfuscated").getAsBoolean());
        if (json.has("font")) style = style.withFont(new FontDescription.Resource(Identifier.parse(json.get("font").getAsString())));
        component.setStyle(style);
        if (json.has("extra")) for (JsonElement sibling : json.getAsJsonArray("extra")) component.append(fromJson(sibling));
        return component;
    }
}
