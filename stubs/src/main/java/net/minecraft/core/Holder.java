// Stand-in for Minecraft: a reference to a registry entry, carrying its key and tags.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
    }

    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final T value;
        /**
         * Starts empty, so is() works before tags are bound, where the game's Reference throws;
         * addTag only adds, where the game replaces the whole set.
         */
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();
        private ResourceKey<T> key;

        Reference(Registry<T> owner, T value) {
            this.owner = owner;
            this.value = value;
        }

        void bindKey(ResourceKey<T> key) { this.key = key; }

        void addTag(TagKey<T> tag) { tags.add(tag); }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner.key().identifier());
            return key;
        }

        @Override public T value() { return value; }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
