/*
 * Draws per-frame world overlays from a level-render event: effigy beam columns with index labels,
 * and filled boxes plus tracer lines for Ichor, Killer Spring and Spectral targets, while mob and
 * item outline state is refreshed through helper classes. Each frame builds one
 * DrawableGizmoPrimitives batch and runs the effigy pass first. It then refreshes outlines and
 * skips the entity scan entirely when no enabled feature needs it. Otherwise it pulls the cached
 * nearby entities, updates each tracker before reading its anchors, culls by squared distance from
 * the camera, submits the batch once and then builds the mob name cache. Config flags are read
 * fresh every frame, so toggles take effect on the next frame.
 */
package com.velrebex.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velrebex.NametagEspMod;
import com.velrebex.config.NametagEspConfig;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NametagEspRenderer {
    /**
     * Line width passed to every tracer line drawn by this class.
     */
    private static final float TRACER_WIDTH = 3.5f;
    /** 60% opacity. */
    private static final int ESP_ALPHA = 153;
    /** Lower alpha for the Killer Spring boxes. */
    private static final int ESP_STACKED_FACE_ALPHA =
        (int) Math.round(255.0 * (1.0 - Math.sqrt(0.4)));
    /**
     * Incremented on every frame that has a level and player, including frames that skip the
     * entity scan, and handed to MobEspHooks.maybeBuildNameCache.
     */
    private static int frameCounter = 0;

    private NametagEspRenderer() {
    }

    public static void register() {
        // Each call adds one more listener, so calling this twice would make render run twice per
        // frame.
        LevelRenderEvents.BEFORE_GIZMOS.register(NametagEspRenderer::render);
    }

    private static void render(LevelRenderContext context) {
        // Any exception in the frame is caught and logged below, so a failing feature does not
        // escape into the render event; that frame's batch is then not submitted.
        try {
            Minecraft client = Minecraft.getInstance();
            // With no level or player there is nothing to draw, and the code below dereferences
            // both.
            if (client.level == null || client.player == null) {
                return;
            }

            PoseStack poseStack = context.poseStack();
            SubmitNodeCollector submit = context.submitNodeCollector();
            CameraRenderState cameraState = context.levelState().cameraRenderState;
            // Camera position is used both for distance culling and for turning world coordinates
            // into camera-relative name-tag positions.
            Vec3 cameraPos = client.gameRenderer.mainCamera().position();

            // A fresh batch each frame; every beam, box and tracer below is added to it, and it is
            // submitted once.
            DrawableGizmoPrimitives gizmos = new DrawableGizmoPrimitives();

            // Runs before the entity-scan check, so effigy beams still draw when every entity
            // feature is off.
            renderEffigyBeams(client, gizmos, poseStack, submit, cameraState, cameraPos);

            frameCounter++;

            // Item outlines refresh at most every 200 ms; then prepare mob outlines.
            // The entity scan is skipped entirely when no feature needs it.
            OutlineEspManager.updateItems(client);
            MobEspHooks.prepareOutlines();

            boolean ichorEsp = NametagEspConfig.isIchorEsp();
            // Tracers are turned off in first-person view; in the other camera modes they start at
            // the player's eyes.
            boolean ichorTracer = NametagEspConfig.isIchorTracer() && client.options.getCameraType() != CameraType.FIRST_PERSON;
            boolean springEsp = NametagEspConfig.isKillerSpringEsp();
            boolean springTracer = NametagEspConfig.isKillerSpringTracer() && client.options.getCameraType() != CameraType.FIRST_PERSON;
            boolean spectralEsp = NametagEspConfig.isSpectralEsp();
            boolean spectralTracer = NametagEspConfig.isSpectralTracer() && client.options.getCameraType() != CameraType.FIRST_PERSON;
            // Null when no tracer is enabled; the null checks before each addLine guard this.
            Vec3 tracerStart = (ichorTracer || springTracer || spectralTracer) ? client.player.getEyePosition() : null;

            boolean needEntityScan = MobEspHooks.needsEntityScan()
                || ichorEsp || ichorTracer
                || springEsp || springTracer
                || spectralEsp || spectralTracer
                || NametagEspConfig.isItemRarityOutline()
                || NametagEspConfig.isKillerSpringTimer()
                || NametagEspConfig.isIchorTimer();

            // No entity work is needed, but the batch may already hold effigy beams, so it is
            // still submitted.
            if (!needEntityScan) {
                gizmos.submit(submit, cameraState, true);
                return;
            }

            double maxDist = NametagEspConfig.getRenderDistance();
            // Squared once so every cull compares squared distances without a square root; a
            // distance of 64 gives 4096.
            double maxDistSq = maxDist * maxDist;

            // Both lists are shared read-only snapshots that may be reused across calls within the
            // cache's 50 ms window.
            List<Entity> entities = NearbyEntityCache.getEntities(client);
            List<Entity> namedStands = NearbyEntityCache.getNamedArmorStands(client);

            // Killer Spring: update tracked state when ESP, tracer or timer is on.
            if (springEsp || springTracer || NametagEspConfig.isKillerSpringTimer()) {
                // The timer flag alone also keeps the tracker updated, even when nothing for
                // Killer Spring is drawn here.
                KillerSpringTracker.update(client, entities);
            }

            // Mob ESP.
            MobEspHooks.renderMobs(client, gizmos, submit, poseStack, cameraState, cameraPos, entities, namedStands, maxDistSq);

            // Ichor ESP/tracer.
            if (ichorEsp || ichorTracer || NametagEspConfig.isIchorTimer()) {
                // Like the spring tracker, Ichor state refreshes whenever the timer is on, even
                // with ESP and tracer off.
                IchorTracker.update(client, entities);
            }
            if (ichorEsp || ichorTracer) {
                int ichorColor = withEspAlpha(ESP_ALPHA, NametagEspConfig.getIchorEspColor());
                for (Entity entity : entities) {
                    // Skips the player, entities IchorTracker does not report as Ichor, and those
                    // it reports as near a boss.
                    if (entity == client.player || !IchorTracker.isIchor(entity) || IchorTracker.isNearBoss(entity)) {
                        continue;
                    }
                    double dx = entity.getX() - cameraPos.x;
                    double dy = entity.getY() - cameraPos.y;
                    double dz = entity.getZ() - cameraPos.z;
                    // Distance is measured from the camera, not the player, so a third-person
                    // camera shifts the cutoff.
                    if (dx * dx + dy * dy + dz * dz > maxDistSq) {
                        continue;
                    }
                    Vec3 p = entity.position();
                    if (ichorEsp) {
                        // Box spans y-1.7 .. y-0.7 below the entity position.
                        AABB box = new AABB(p.x - 0.5, p.y - 1.7, p.z - 0.5, p.x + 0.5, p.y - 0.7, p.z + 0.5);
                        drawFilledBox(gizmos, box, ichorColor);
                    }
                    if (ichorTracer && tracerStart != null) {
                        // The tracer ends at y-1.2, the vertical center of the 1-block box; an
                        // entity at y=70 gets a box from 68.3 to 69.3 and a tracer to 68.8.
                        gizmos.addLine(tracerStart, new Vec3(p.x, p.y - 1.2, p.z), ichorColor, TRACER_WIDTH);
                    }
                }
            }

            // Killer Spring ESP + TRACER: colored box on tracked anchors, tracer to anchor mid.
            if (springEsp || springTracer) {
                // Box faces use a lower alpha than the tracers: 255*(1-sqrt(0.4)) rounds to 94,
                // and two overlapping faces at that alpha compose to 1-(1-0.3675)^2, about 0.6,
                // the same 60% as ESP_ALPHA.
                int springFill = withEspAlpha(ESP_STACKED_FACE_ALPHA, NametagEspConfig.getKillerSpringEspColor());
                int springTracerColor = withEspAlpha(ESP_ALPHA, NametagEspConfig.getKillerSpringEspColor());
                // Anchors come from KillerSpringTracker, not from the entity list, so this draws
                // whatever the tracker currently holds.
                for (KillerSpringTracker.EspAnchor a : KillerSpringTracker.getEspAnchors()) {
                    double dx = a.x - cameraPos.x;
                    double dy = a.y - cameraPos.y;
                    double dz = a.z - cameraPos.z;
                    if (dx * dx + dy * dy + dz * dz > maxDistSq) {
                        continue;
                    }
                    if (springEsp) {
                        // Box uses the anchor's tracked height with a fixed 0.28 half-width.
                        double half = 0.28;
                        // An anchor at (10, 64, 10) with height 2 gives a 0.56-wide box from y=64
                        // to y=66.
                        AABB espBox = new AABB(a.x - half, a.y, a.z - half, a.x + half, a.y + a.height, a.z + half);
                        drawFilledBox(gizmos, espBox, springFill);
                    }
                    if (springTracer && tracerStart != null) {
                        // The tracer aims at the anchor's mid point rather than its base.
                        gizmos.addLine(tracerStart, a.mid(), springTracerColor, TRACER_WIDTH);
                    }
                }
            }

            if (spectralEsp || spectralTracer) {
                SpectralTracker.update(client, entities);
            }

            // Anchors are read only after the tracker update just above.
            if (spectralEsp || spectralTracer) {
                int spectralFill = withEspAlpha(ESP_ALPHA, NametagEspConfig.getSpectralColor());
                int spectralTracerColor = withEspAlpha(ESP_ALPHA, NametagEspConfig.getSpectralColor());
                for (SpectralTracker.SpectralAnchor a : SpectralTracker.getActiveAnchors()) {
                    double dx = a.x - cameraPos.x;
                    double dy = a.y - cameraPos.y;
                    double dz = a.z - cameraPos.z;
                    if (dx * dx + dy * dy + dz * dz > maxDistSq) {
                        continue;
                    }
                    if (spectralEsp) {
                        // Box spans y-0.2 .. y+1.2
                        double half = 0.45;
                        // A 0.9-wide, 1.4-tall box; an anchor at y=64 gives a box from 63.8 to
                        // 65.2.
                        AABB espBox = new AABB(a.x - half, a.y - 0.2, a.z - half, a.x + half, a.y + 1.2, a.z + half);
                        drawFilledBox(gizmos, espBox, spectralFill);
                    }
                    if (spectralTracer && tracerStart != null) {
                        gizmos.addLine(tracerStart, a.mid(), spectralTracerColor, TRACER_WIDTH);
                    }
                }
            }

            // Same submit call as the early-exit path; the name cache is built only after all
            // drawing has been queued.
            gizmos.submit(submit, cameraState, true);
            MobEspHooks.maybeBuildNameCache(entities, client, frameCounter);
        } catch (Exception e) {
            // Logged rather than rethrown, so rendering keeps running on later frames.
            NametagEspMod.LOGGER.error("RiftThraller render error", e);
        }
    }

    private static void renderEffigyBeams(
            Minecraft client,
            DrawableGizmoPrimitives gizmos,
            PoseStack poseStack,
            SubmitNodeCollector submit,
            CameraRenderState cameraState,
            Vec3 cameraPos) {
        // With the feature off, the effigy trackers are not updated at all.
        if (!NametagEspConfig.isEffigyEnabled()) {
            return;
        }

        // Tracker state updates in every dimension; only drawing is limited to the End below.
        EffigyTracker.updateSidebar(client);
        EffigyTracker.updateWorld(client);

        if (!"minecraft:the_end".equals(client.level.dimension().identifier().toString())) {
            return;
        }

        if (!EffigyTracker.hasRenderSignal()) {
            return;
        }

        // Game time modulo 40 gives 0..39, the rotation phase of every beam in this frame.
        float animationTime = Math.floorMod(client.level.getGameTime(), 40);
        for (EffigyTracker.Effigy eff : EffigyTracker.all()) {
            // Only effigies the tracker marks as needing a break get a beam and a label.
            if (!EffigyTracker.isSpotNeedsBreak(eff.index)) {
                continue;
            }

            // A 90-block column in opaque red.
            renderBeamColumn(gizmos, eff.center, animationTime, 90, 0xFFFF3333);
            // The label is placed 1.5 blocks above the effigy center in camera-relative
            // coordinates and shows its index in green.
            submit.submitNameTag(
                    poseStack,
                    new Vec3(eff.center.x - cameraPos.x, eff.center.y + 1.5 - cameraPos.y, eff.center.z - cameraPos.z),
                    0,
                    Component.literal(String.valueOf(eff.index)).withStyle(s -> s.withColor(0x55FF55)),
                    true,
                    15728880,
                    cameraState);
        }
    }

    private static void renderBeamColumn(
            DrawableGizmoPrimitives gizmos,
            Vec3 pos,
            float animationTime,
            int height,
            int color) {

        // The column starts 0.3 below pos, so it reaches just under the given point; its top is
        // baseY plus height.
        double baseY = pos.y - 0.3;
        double topY = baseY + height;

        // Rotating inner beam inside a static outer shell.
        double ang = Math.toRadians(animationTime * 2.25f - 45.0f);
        // At t=0 the angle is -45 degrees and at t=39 it is 42.75; the 40 steps cover 90 degrees,
        // and because a square looks the same after a quarter turn the loop has no visible jump.
        double cos = Math.cos(ang);
        double sin = Math.sin(ang);
        double r = 0.2;
        // Corners form a diamond of radius 0.2; rotated by -45 degrees, (0.2, 0) becomes about
        // (0.141, -0.141), an axis-aligned square.
        double[][] corners = {
                {r, 0.0},
                {0.0, r},
                {-r, 0.0},
                {0.0, -r}
        };

        for (int i = 0; i < 4; i++) {
            double[] c1 = corners[i];
            // The modulo wraps the last side back to the first corner, so four quads close the
            // column.
            double[] c2 = corners[(i + 1) % 4];

            // Standard 2D rotation of both corners of the side in the x-z plane.
            double x1 = c1[0] * cos - c1[1] * sin;
            double z1 = c1[0] * sin + c1[1] * cos;
            double x2 = c2[0] * cos - c2[1] * sin;
            double z2 = c2[0] * sin + c2[1] * cos;

            gizmos.addQuad(
                    new Vec3(pos.x + x1, baseY, pos.z + z1),
                    new Vec3(pos.x + x1, topY, pos.z + z1),
                    new Vec3(pos.x + x2, topY, pos.z + z2),
                    new Vec3(pos.x + x2, baseY, pos.z + z2),
                    color
            );
        }

        // Static outer shell in a faint version of the beam color.
        double g = 0.25;
        // Alpha 60 of 255 on the beam's own RGB.
        int glowColor = ARGB.color(60, color);
        // A fixed axis-aligned square of half-width 0.25, just outside the inner beam's maximum
        // reach of 0.2.
        double[][] shell = {
                {-g, -g},
                {g, -g},
                {g, g},
                {-g, g}
        };
        for (int i = 0; i < 4; i++) {
            double[] c1 = shell[i];
            double[] c2 = shell[(i + 1) % 4];
            gizmos.addQuad(
                    new Vec3(pos.x + c1[0], baseY, pos.z + c1[1]),
                    new Vec3(pos.x + c1[0], topY, pos.z + c1[1]),
                    new Vec3(pos.x + c2[0], topY, pos.z + c2[1]),
                    new Vec3(pos.x + c2[0], baseY, pos.z + c2[1]),
                    glowColor
            );
        }
    }

    private static int withEspAlpha(int alpha, int rgb) {
        // Replaces any alpha already in rgb: alpha 153 with 0xFF12AB34 gives 0x9912AB34; the alpha
        // is masked to 8 bits.
        return ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
    }

    private static void drawFilledBox(DrawableGizmoPrimitives gizmos, AABB box, int color) {
        // b1..b4 are the bottom corners and t1..t4 the corners directly above them; each face quad
        // uses four of these.
        Vec3 b1 = new Vec3(box.minX, box.minY, box.minZ);
        Vec3 b2 = new Vec3(box.maxX, box.minY, box.minZ);
        Vec3 b3 = new Vec3(box.maxX, box.minY, box.maxZ);
        Vec3 b4 = new Vec3(box.minX, box.minY, box.maxZ);
        Vec3 t1 = new Vec3(box.minX, box.maxY, box.minZ);
        Vec3 t2 = new Vec3(box.maxX, box.maxY, box.minZ);
        Vec3 t3 = new Vec3(box.maxX, box.maxY, box.maxZ);
        Vec3 t4 = new Vec3(box.minX, box.maxY, box.maxZ);

        gizmos.addQuad(b1, b2, b3, b4, color); // bottom
        gizmos.addQuad(t4, t3, t2, t1, color); // top
        gizmos.addQuad(b1, t1, t2, b2, color); // north
        gizmos.addQuad(b4, b3, t3, t4, color); // south
        gizmos.addQuad(b1, b4, t4, t1, color); // west
        gizmos.addQuad(b2, t2, t3, b3, color); // east
    }

}
