// Stand-in for Minecraft: the server's registries, as handed to serialization.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {};
}
