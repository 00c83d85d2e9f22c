// Stand-in for Polymer: pack extras, chiefly "bridged" models (block/item models exposed as item models under ns:-/path).
package eu.pb4.polymer.resourcepack.extras.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class ResourcePackExtras {
    private static final ResourcePackExtras DEFAULT = new ResourcePackExtras();
    private static final Map<Identifier, Identifier> BRIDGED = new LinkedHashMap<>();

    private final Set<Identifier> bridgedFolders = new LinkedHashSet<>();

    private ResourcePackExtras() {}

    public static ResourcePackExtras forDefault() {
        return DEFAULT;
    }

    /** Every model under these folders (assets/ns/models/path/...) gets an item model definition at ns:-/path/.... */
    public synchronized ResourcePackExtras addBridgedModelsFolder(Identifier... folders) {
        Collections.addAll(bridgedFolders, folders);
        return this;
    }

    public synchronized Set<Identifier> bridgedFolders() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(bridgedFolders));
    }

    /** The item model id that shows the given model; every call is recorded (bridged id -> model id). */
    public static Identifier bridgeModel(Identifier model) {
        Identifier bridged = Identifier.fromNamespaceAndPath(model.getNamespace(), "-/" + model.getPath());
        synchronized (BRIDGED) {
            BRIDGED.put(bridged, model);
        }
        return bridged;
    }

    public static Map<Identifier, Identifier> bridgedModels() {
        synchronized (BRIDGED) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(BRIDGED));
        }
    }
}
