// Stand-in for Minecraft: a typed map of context values (e.g. the level, for resolving recipe displays).
package net.minecraft.util.context;

import java.util.HashMap;
import java.util.Map;

/**
 * A typed value map; unlike the game, create with a key set checks only required keys and never
 * rejects keys the set does not allow.
 */
public final class ContextMap {
    public static final ContextMap EMPTY = new ContextMap(Map.of());

    private final Map<ContextKey<?>, Object> values;

    private ContextMap(Map<ContextKey<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptional(ContextKey<T> key) {
        return (T) values.get(key);
    }

    public <T> T getOrThrow(ContextKey<T> key) {
        T value = getOptional(key);
        if (value == null) throw new IllegalStateException("Missing context " + key.name());
        return value;
    }

    public boolean has(ContextKey<?> key) {
        return values.containsKey(key);
    }

    public static final class Builder {
        private final Map<ContextKey<?>, Object> values = new HashMap<>();

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            values.put(key, value);
            return this;
        }

        public ContextMap create() {
            return new ContextMap(values);
        }

        /** Checks the required keys of {@code keys} are present. */
        public ContextMap create(ContextKeySet keys) {
            for (ContextKey<?> key : keys.required()) {
                if (!values.containsKey(key)) throw new IllegalArgumentException("Missing required context " + key.name());
            }
            return create();
        }
    }
}
