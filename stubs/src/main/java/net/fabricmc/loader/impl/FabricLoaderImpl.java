// Stand-in for Fabric Loader: the launcher that finds fabric.mod.json files on the class path and runs their main entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir;
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private final Set<String> initialized = new LinkedHashSet<>();

    private FabricLoaderImpl() {}

    /** Host action: sets the game directory, reads every fabric.mod.json on the class path and runs each main entrypoint once. */
    public static void launch(Path gameDir) {
        INSTANCE.start(gameDir);
    }

    private synchronized void start(Path dir) {
        this.gameDir = dir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(getConfigDir());
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = FabricLoaderImpl.class.getClassLoader();
            List<String> entrypoints = new ArrayList<>();
            Enumeration<URL> urls = loader.getResources("fabric.mod.json");
            for (URL url : Collections.list(urls)) {
                JsonObject json;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                String id = json.get("id").getAsString();
                // A repeated mod id is skipped here and the first file found is kept, while Fabric
                // Loader chooses by version or reports duplicate mods.
                if (mods.putIfAbsent(id, json) != null) continue;
                if (json.has("entrypoints") && json.getAsJsonObject("entrypoints").has("main")) {
                    for (JsonElement entry : json.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                        // Here the object form's adapter is ignored and value must be a class
                        // name, while Fabric Loader also accepts Class::member references.
                        entrypoints.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                    }
                }
            }
            for (String className : entrypoints) {
                if (!initialized.add(className)) continue;
                Object instance = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                ((ModInitializer) instance).onInitialize();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not run a main entrypoint", e);
        }
    }

    @Override
    public Path getGameDir() {
        if (gameDir == null) throw new IllegalStateException("FabricLoaderImpl.launch(gameDir) has not run");
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only ids read from the fabric.mod.json files count here, while Fabric Loader also
        // reports built-in ids such as minecraft and java.
        return mods.containsKey(id);
    }
}
