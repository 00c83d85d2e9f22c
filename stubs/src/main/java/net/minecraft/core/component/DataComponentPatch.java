// Stand-in for Minecraft: the components an item stack sets or removes relative to its item's defaults.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private static final String REMOVED_PREFIX = "!";

    /** Keys "namespace:path" for set values, "!namespace:path" (with an empty map) for removals. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            java.util.List<Pair<T, T>> entries = new java.util.ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.changes.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.isTransient()) continue;
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (entry.getValue().isEmpty()) {
                    entries.add(Pair.of(ops.createString(REMOVED_PREFIX + id), ops.emptyMap()));
                } else {
                    DataResult<T> value = encodeValue(type, entry.getValue().get(), ops);
                    if (value.error().isPresent()) return DataResult.error(() -> "Cannot encode " + id + ": " + value.error().get().message());
                    entries.add(Pair.of(ops.createString(id), value.getOrThrow()));
                }
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<java.util.stream.Stream<Pair<T, T>>> map = ops.getMapValues(input);
            if (map.error().isPresent()) return DataResult.error(() -> "Not a component map: " + input);
            Builder builder = builder();
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) map.getOrThrow()::iterator) {
                String key = ops.getStringValue(entry.getFirst()).result().orElse("");
                boolean removed = key.startsWith(REMOVED_PREFIX);
                Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null) return DataResult.error(() -> "Unknown data component " + key);
                if (removed) {
                    builder.changes.put(type, Optional.empty());
                    continue;
                }
                if (type.isTransient()) return DataResult.error(() -> "Transient data component " + key);
                DataResult<?> value = type.codecOrThrow().parse(ops, entry.getSecond());
                if (value.error().isPresent()) return DataResult.error(() -> "Bad " + key + ": " + value.error().get().message());
                builder.changes.put(type, Optional.of(value.getOrThrow()));
            }
            return DataResult.success(Pair.of(builder.build(), ops.empty()));
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> changes;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The value set for {@code type}; empty when removed; null when the patch leaves it alone. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return changes.entrySet();
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public int size() {
        return changes.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        // Prints the raw map of Optionals inside braces; Minecraft writes each set component as
        // type=>value and each removal as !type.
        return "{" + changes + "}";
    }

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (V) value);
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return changes.isEmpty() ? EMPTY : new DataComponentPatch(changes);
        }
    }
}
