// Stand-in of Fabric API's packet sender for building and running the mod here; the mod sends nothing through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
