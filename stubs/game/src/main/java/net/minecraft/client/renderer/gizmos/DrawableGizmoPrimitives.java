// Stand-in of Minecraft's gizmo primitive batch for building and running the mod here: it keeps its quads and lines and hands them to the collector.
package net.minecraft.client.renderer.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

public class DrawableGizmoPrimitives {
    private final List<Quad> quads = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();

    public void addQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color) {
        quads.add(new Quad(a, b, c, d, color));
    }

    public void addLine(Vec3 from, Vec3 to, int color, float width) {
        lines.add(new Line(from, to, color, width));
    }

    public void submit(SubmitNodeCollector collector, CameraRenderState cameraState, boolean translucent) {
        collector.quads.addAll(quads);
        collector.lines.addAll(lines);
    }

    /** A quad in world coordinates with its ARGB colour. */
    public record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color) {
    }

    /** A line in world coordinates with its ARGB colour and width. */
    public record Line(Vec3 from, Vec3 to, int color, float width) {
    }
}
