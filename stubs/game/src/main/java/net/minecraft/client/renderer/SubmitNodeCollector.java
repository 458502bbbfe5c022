// Stand-in of Minecraft's render submission collector for building and running the mod here: nothing is drawn, what a frame submits is kept so it can be read back.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class SubmitNodeCollector {
    public final List<EntityRenderState> entities = new ArrayList<>();
    public final List<NameTag> nameTags = new ArrayList<>();
    public final List<DrawableGizmoPrimitives.Quad> quads = new ArrayList<>();
    public final List<DrawableGizmoPrimitives.Line> lines = new ArrayList<>();
    /** Full-screen overlays submitted this frame: "fire", "water". */
    public final List<String> screenEffects = new ArrayList<>();

    public void submitNameTag(PoseStack poseStack, Vec3 position, int offsetY, Component text, boolean seeThrough,
                              int lightCoords, CameraRenderState cameraState) {
        nameTags.add(new NameTag(position, text, seeThrough));
    }

    /** A name tag, at its camera-relative position. */
    public record NameTag(Vec3 position, Component text, boolean seeThrough) {
    }
}
