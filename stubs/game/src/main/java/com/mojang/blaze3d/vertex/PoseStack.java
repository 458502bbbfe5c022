// Stand-in of Minecraft's 3D matrix stack for building and running the mod here: the mod only passes it on.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
