// Stand-in for Polymer: creative tabs that exist only on the server (shown through Polymer's own menu).
package eu.pb4.polymer.core.api.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

import org.jetbrains.annotations.Nullable;

public final class PolymerCreativeModeTabUtils {
    private static final Map<Identifier, CreativeModeTab> TABS = new LinkedHashMap<>();

    private PolymerCreativeModeTabUtils() {}

    public static CreativeModeTab.Builder builder() {
        return CreativeModeTab.builder();
    }

    public static void registerPolymerCreativeModeTab(Identifier id, CreativeModeTab tab) {
        TABS.put(id, tab);
    }

    public static @Nullable CreativeModeTab getTab(Identifier id) {
        return TABS.get(id);
    }

}
