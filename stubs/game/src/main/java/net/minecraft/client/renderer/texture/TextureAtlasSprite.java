// Stand-in of Minecraft's texture atlas sprite for building and running the mod here: the stand-in has no textures.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
