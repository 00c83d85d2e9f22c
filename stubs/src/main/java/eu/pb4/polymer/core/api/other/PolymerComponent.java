// Stand-in for Polymer: marks data component types as server-only, so they are stripped from stacks sent to clients.
package eu.pb4.polymer.core.api.other;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;

public final class PolymerComponent {
    private static final Set<DataComponentType<?>> COMPONENTS = new LinkedHashSet<>();

    private PolymerComponent() {}

    public static void registerDataComponent(DataComponentType<?>... types) {
        Collections.addAll(COMPONENTS, types);
    }

    public static Set<DataComponentType<?>> registered() {
        return Collections.unmodifiableSet(COMPONENTS);
    }
}
