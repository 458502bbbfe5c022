// Stand-in of Fabric Loader's main entry point interface for building and running the mod here.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
