package net.bratania.polystorage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server config, read once at startup from {@code <config dir>/polystorage.json}.
 * A missing file is written with defaults; a malformed one falls back to defaults rather than
 * breaking the server. Restart the server after changing it.
 *
 * <p>{@code bedrock_item_visuals} chooses what Bedrock players (via Geyser) are sent for custom
 * items. The default, {@link BedrockItemVisuals#FALLBACK}, sends vanilla stand-ins they can always
 * render. {@link BedrockItemVisuals#MAPPED} sends the real custom items, which requires the Bedrock
 * support pack and Geyser custom-item mappings (see {@code bedrock-support/}).
 */
public final class PolyStorageConfig {

    /** How custom items are sent to Bedrock clients. */
    public enum BedrockItemVisuals {
        /** Vanilla stand-ins Bedrock can always render. */
        FALLBACK,
        /** The real custom items; requires Geyser custom-item mappings. */
        MAPPED;

        /**
         * Trims and ignores case, so " Mapped " gives MAPPED. A null or unknown name returns null
         * instead of throwing, which lets load() warn and keep the fallback.
         */
        static BedrockItemVisuals fromName(String name) {
            try {
                return BedrockItemVisuals.valueOf(name.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException | NullPointerException unknown) {
                return null;
            }
        }
    }

    private static final String FILE_NAME = "polystorage.json";
    private static final String KEY_BEDROCK_ITEM_VISUALS = "bedrock_item_visuals";

    /** Set in {@link #load()}; defaults to the safe fallback. */
    private static volatile BedrockItemVisuals bedrockItemVisuals = BedrockItemVisuals.FALLBACK;

    private PolyStorageConfig() {}

    public static BedrockItemVisuals bedrockItemVisuals() {
        return bedrockItemVisuals;
    }

    /** Whether Bedrock players should be sent the real custom items (config {@code "mapped"}). */
    public static boolean bedrockItemsMapped() {
        return bedrockItemVisuals == BedrockItemVisuals.MAPPED;
    }

    /** Loads the config, writing a default file on first run. Called on mod init. */
    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        try {
            // On first run the default file is written and the method returns early, leaving
            // FALLBACK in place. This matches the value written to the file.
            if (!Files.exists(path)) {
                writeDefault(path);
                PolyStorage.LOGGER.info("Wrote default config to {}", path);
                return;
            }
            JsonElement root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            // An array, a primitive or a JSON null at the top level is rejected here, and the
            // defaults stay in effect.
            if (!(root instanceof JsonObject object)) {
                PolyStorage.LOGGER.warn("Config {} is not a JSON object; using defaults", path);
                return;
            }
            // A missing key or a non-primitive value (object, array, null) gives null. A number or
            // boolean gives its text form, which then fails to parse.
            String raw = (object.has(KEY_BEDROCK_ITEM_VISUALS) && object.get(KEY_BEDROCK_ITEM_VISUALS).isJsonPrimitive())
                    ? object.get(KEY_BEDROCK_ITEM_VISUALS).getAsString() : null;
            BedrockItemVisuals parsed = BedrockItemVisuals.fromName(raw);
            if (parsed == null) {
                PolyStorage.LOGGER.warn("Config {}: '{}' is not a valid {} (expected \"fallback\" or \"mapped\"); using fallback",
                        path, raw, KEY_BEDROCK_ITEM_VISUALS);
                return;
            }
            // Only assigned after a valid parse, so every failure path leaves the previous value
            // in place.
            bedrockItemVisuals = parsed;
            PolyStorage.LOGGER.info("Bedrock item visuals: {}", parsed.name().toLowerCase(Locale.ROOT));
        } catch (Throwable t) {
            PolyStorage.LOGGER.warn("Could not read config {}; using defaults", path, t);
        }
    }

    private static void writeDefault(Path path) throws IOException {
        Files.createDirectories(path.getParent());
        // Inside this text block, \\" is written out as \", so the file holds escaped quotes in
        // valid JSON.
        String content = """
                {
                  "_comment": [
                    "bedrock_item_visuals: what Bedrock players (via Geyser) are sent for custom items.",
                    "  \\"fallback\\" - vanilla stand-ins they can always render. The default.",
                    "  \\"mapped\\"   - the real custom items. Requires the Bedrock support pack and",
                    "               Geyser custom-item mappings from bedrock-support/. See its README.",
                    "Read once at startup; restart the server after changing it."
                  ],
                  "bedrock_item_visuals": "fallback"
                }
                """;
        Files.writeString(path, content, StandardCharsets.UTF_8);
    }
}
