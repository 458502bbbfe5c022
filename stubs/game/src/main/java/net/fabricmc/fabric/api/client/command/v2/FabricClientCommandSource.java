// Stand-in of Fabric API's client command source for building and running the mod here; the mod's commands do not read it.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
