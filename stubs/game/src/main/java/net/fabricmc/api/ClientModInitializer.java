// Stand-in of Fabric Loader's client entry point interface for building and running the mod here.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
