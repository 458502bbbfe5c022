// Stand-in of Minecraft's interaction result for building and running the mod here.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS
}
