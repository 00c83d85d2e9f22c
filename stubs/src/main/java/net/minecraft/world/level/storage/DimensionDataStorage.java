// Stand-in for Minecraft: a level's SavedData store: cached instances, encoded with their codec (NbtOps) when saved.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("DimensionDataStorage");
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    /** The stored files: id -> {data: ..., DataVersion: ...}, as data/<id>.dat holds them. */
    private final Map<Identifier, CompoundTag> files = new LinkedHashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) return existing;
        T fresh = type.constructor().get();
        set(type, fresh);
        return fresh;
    }

    @Nullable
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached == null) {
            cached = readSavedData(type);
            if (cached != null) {
                cache.put(type.id(), cached);
                types.put(type.id(), type);
            }
        }
        @SuppressWarnings("unchecked")
        T result = (T) cached;
        return result;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    @Nullable
    private <T extends SavedData> T readSavedData(SavedDataType<T> type) {
        // Reads only from the in-memory files map and applies no DataFixer upgrade, unlike
        // Minecraft, which reads data/<id>.dat from disk and updates it to the current version.
        CompoundTag file = files.get(type.id());
        if (file == null) return null;
        Tag data = file.get("data");
        if (data == null) return null;
        DataResult<T> result = type.codec().parse(registries.createSerializationContext(NbtOps.INSTANCE), data);
        if (result.result().isEmpty()) {
            LOGGER.error("Error reading saved data {}: {}", type.id(), result.error().map(e -> e.message()).orElse("?"));
        }
        return result.result().orElse(null);
    }

    /** Encodes every dirty SavedData into its stored file and marks it clean (as the game does on save). */
    public void saveAndJoin() {
        // Encodes into the in-memory map only, whereas Minecraft also writes the files to disk and
        // waits for those writes.
        cache.forEach((id, data) -> {
            if (!data.isDirty()) return;
            encode(types.get(id), data);
            data.setDirty(false);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void encode(SavedDataType<T> type, SavedData data) {
        DataResult<Tag> result = type.codec().encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), (T) data);
        result.result().ifPresentOrElse(tag -> {
            CompoundTag file = new CompoundTag();
            file.put("data", tag);
            // This is a fixed value, unlike Minecraft, which writes the running game's current
            // data version.
            file.putInt("DataVersion", 4440);
            files.put(type.id(), file);
        }, () -> LOGGER.error("Could not save data {}: {}", type.id(), result.error().map(e -> e.message()).orElse("?")));
    }

    /** All stored files (after {@link #saveAndJoin}), keyed by id. */
    public CompoundTag saveToTag() {
        saveAndJoin();
        CompoundTag out = new CompoundTag();
        files.forEach((id, file) -> out.put(id.toString(), file.copy()));
        return out;
    }

    /** Replaces the stored files; instances are decoded on first {@link #get}. */
    public void loadFromTag(CompoundTag tag) {
        cache.clear();
        types.clear();
        files.clear();
        for (String key : tag.keySet()) {
            Identifier id = Identifier.tryParse(key);
            if (id != null) tag.getCompound(key).ifPresent(file -> files.put(id, file.copy()));
        }
    }
}
