// Stand-in for Fabric Loader: the main entrypoint a mod declares in fabric.mod.json.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
