// Stand-in for Minecraft: every canonical state of one block, built from its declared properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-z0-9_]+$");
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;

    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // Properties keep the order they were added in; Minecraft sorts them by name, which orders
        // the states and their printed values.
        this.propertiesByName = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                    m.put(property, value);
                    next.add(m);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> all = new LinkedHashMap<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) all.put(combo, factory.create(owner, combo));
        for (S state : all.values()) state.populateNeighbours(all);
        this.states = List.copyOf(all.values());
    }

    public S any() { return states.getFirst(); }
    public Property<?> getProperty(String name) { return propertiesByName.get(name); }

    @Override
    public String toString() { return "StateDefinition{" + owner + ", " + propertiesByName.keySet() + "}"; }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                String name = property.getName();
                // Only the property name is checked against the pattern; Minecraft also rejects
                // any value whose name does not match it.
                if (!NAME_PATTERN.matcher(name).matches()) throw new IllegalArgumentException(owner + " has invalidly named property: " + name);
                if (property.getPossibleValues().size() <= 1) throw new IllegalArgumentException(owner + " attempted use property " + name + " with <= 1 possible values");
                if (properties.containsKey(name)) throw new IllegalArgumentException(owner + " has duplicate property: " + name);
                properties.put(name, property);
            }
            return this;
        }

        /**
         * defaultState is ignored; Minecraft uses it to build the states' codec.
         */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
