// Stand-in for Minecraft: the required and optional keys of a ContextMap.
package net.minecraft.util.context;

import java.util.LinkedHashSet;
import java.util.Set;

public record ContextKeySet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
    /**
     * Only required keys can be added here; Minecraft's builder also has optional().
     */
    public static final class Builder {
        private final Set<ContextKey<?>> required = new LinkedHashSet<>();
        private final Set<ContextKey<?>> allowed = new LinkedHashSet<>();

        public Builder required(ContextKey<?> key) {
            required.add(key);
            allowed.add(key);
            return this;
        }

        public ContextKeySet build() {
            return new ContextKeySet(Set.copyOf(required), Set.copyOf(allowed));
        }
    }
}
