// Stand-in for Minecraft: the map-backed registry, with intrusive holders and item tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Nothing is ever frozen here, so registering works at any time and any registry can create
 * intrusive holders; the game freezes its registries after loading and allows intrusive holders
 * only in a few, such as items and blocks.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry answering unknown lookups with the entry named {@code defaultId}, like the game's defaulted registries. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Creates the holder an object carries from construction on (items and blocks do). */
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        return intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(this, v));
    }

    @Override
    public synchronized Holder.Reference<T> registerEntry(ResourceKey<T> entryKey, T value) {
        Identifier id = entryKey.identifier();
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value already registered as " + byValue.get(value).key().identifier());
        Holder.Reference<T> holder = intrusive.remove(value);
        if (holder == null) holder = new Holder.Reference<>(this, value);
        holder.bindKey(ResourceKey.create(key, id));
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Binds a tag to its members, replacing any earlier contents (the game does this on data load). */
    public synchronized void bindTag(TagKey<T> tag, Collection<T> members) {
        List<Holder<T>> holders = new ArrayList<>();
        for (T member : members) {
            Holder.Reference<T> holder = byValue.get(member);
            if (holder == null) throw new IllegalArgumentException("Unregistered tag member " + member + " in " + tag);
            holder.addTag(tag);
            holders.add(holder);
        }
        tags.put(tag, List.copyOf(holders));
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultId;
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? getValue((Identifier) null) : getValue(entryKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return Set.copyOf(byId.keySet());
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Codec<T> byNameCodec() {
        // Encoding goes through getKey, so in a registry with a default id a value that was never
        // registered encodes as that id; the game's byNameCodec returns an error for an
        // unregistered value.
        return Identifier.CODEC.comapFlatMap(id -> {
            Holder.Reference<T> holder = byId.get(id);
            return holder == null ? DataResult.error(() -> "Unknown registry key in " + key.identifier() + ": " + id)
                    : DataResult.success(holder.value());
        }, this::getKey);
    }
}
