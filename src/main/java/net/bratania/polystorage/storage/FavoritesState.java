package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.bratania.polystorage.PolyStorage;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Pinned variants per player, stored world-wide in the overworld's saved
 * data, so a player sees the same pins at every terminal.
 */
public class FavoritesState extends SavedData {
    /** Most pins a single player can hold. */
    public static final int MAX_PINS = PolyStorage.FAVORITES_MAX;

    private static final String ID = "polystorage_favorites";

    /** Salvages a pinned list item by item: one bad pin must not erase the rest. */
    private record Entry(UUID player, List<StoredVariant> pinned) {
        /**
         * promotePartial logs each unreadable element and keeps the readable ones.
         */
        static final Codec<List<StoredVariant>> PINNED_CODEC = StoredVariant.CODEC.listOf().promotePartial(error -> PolyStorage.LOGGER.warn("Dropping an unreadable pin: {}", error));
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("player").forGetter(Entry::player),
            PINNED_CODEC.fieldOf("pinned").forGetter(Entry::pinned)
        ).apply(instance, Entry::new));
    }

    /**
     * promotePartial drops unreadable entries instead of failing the whole list.
     * Entries are normalized on load, so the invariants hold for any save.
     */
    public static final Codec<FavoritesState> CODEC = Entry.CODEC.listOf()
        .promotePartial(error -> PolyStorage.LOGGER.warn("Dropping an unreadable favorites entry: {}", error))
        .xmap(FavoritesState::fromEntries, FavoritesState::toEntries).fieldOf("favorites").codec();

    /**
     * FavoritesState::new supplies an empty state when no save exists yet.
     */
    private static final SavedDataType<FavoritesState> TYPE = new SavedDataType<>(PolyStorage.id(ID), FavoritesState::new, CODEC, DataFixTypes.LEVEL);

    /**
     * Insertion order is kept, so players are saved in a stable order. Every stored list is
     * immutable and already normalized.
     */
    private final Map<UUID, List<StoredVariant>> pins = new LinkedHashMap<>();

    private static FavoritesState fromEntries(List<Entry> entries) {
        var state = new FavoritesState();
        for (var entry : entries) {
            // Malformed entries are skipped. A repeated player keeps the later entry.
            if (entry == null || entry.player() == null) continue;
            state.pins.put(entry.player(), normalize(entry.pinned()));
        }
        return state;
    }

    private List<Entry> toEntries() {
        var out = new ArrayList<Entry>(pins.size());
        pins.forEach((player, pinned) -> {
            // Players with no pins are not written, so unpinning everything removes them from the
            // save.
            if (!pinned.isEmpty()) out.add(new Entry(player, pinned));
        });
        return out;
    }

    /** Drops blanks and duplicates, enforces {@link #MAX_PINS}, preserves order. */
    private static List<StoredVariant> normalize(List<StoredVariant> raw) {
        if (raw == null || raw.isEmpty()) return List.of();
        var out = new ArrayList<StoredVariant>(Math.min(raw.size(), MAX_PINS));
        for (var variant : raw) {
            // The cap is checked before adding, so the first MAX_PINS distinct, non-blank pins
            // survive in their original order.
            if (out.size() >= MAX_PINS) break;
            if (variant != null && !variant.isBlank() && !out.contains(variant)) out.add(variant);
        }
        // Immutable, so lists handed out by pinsOf cannot change the stored state.
        return List.copyOf(out);
    }

    /** Null when there is no server or no overworld (server-side only lookup). */
    public static FavoritesState get(Level level) {
        MinecraftServer server = level.getServer();
        if (server == null) return null;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return null;

        // Always the overworld's storage, so pins are shared across every dimension.
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    public List<StoredVariant> pinsOf(UUID player) {
        return pins.getOrDefault(player, List.of());
    }

    public boolean isPinned(UUID player, StoredVariant variant) {
        return pinsOf(player).contains(variant);
    }

    public enum Toggle { PINNED, UNPINNED, FULL }

    /**
     * Toggles a pin and marks the state dirty on change. A new pin is refused
     * with {@link Toggle#FULL} once the player holds {@link #MAX_PINS}; a null
     * or blank variant is reported as {@link Toggle#UNPINNED}.
     */
    public Toggle toggle(UUID player, StoredVariant variant) {
        if (variant == null || variant.isBlank()) return Toggle.UNPINNED;

        // A copy, because stored lists are immutable.
        var updated = new ArrayList<>(pinsOf(player));
        // Unpinning works even when the player is at the cap.
        if (updated.remove(variant)) {
            pins.put(player, List.copyOf(updated));
            setDirty();
            return Toggle.UNPINNED;
        }
        // FULL leaves the state untouched and not dirty.
        if (updated.size() >= MAX_PINS) return Toggle.FULL;

        updated.add(variant);
        pins.put(player, List.copyOf(updated));
        setDirty();
        return Toggle.PINNED;
    }
}
