/*
 * Checks the ichor and killer spring helpers by spawning named armor stands, rendering one level
 * frame and picking that frame's box quads and tracer lines out by exact ARGB colour, then
 * matching the HUD timer pixels against a reference drawing of centred text. joined switches to
 * the third-person back view, where tracers show, and turns warnings on. After each test the
 * camera goes back to first person. The ichor test also expects the Mob ESP hook to ask for no
 * entity scan.
 */
package com.velrebex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives.Line;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives.Quad;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 10 (and issue 7's inert Mob ESP hooks): boxes and tracers in the world overlay, timers on the HUD. */
class IchorSpringTest {

    private static Minecraft joined() {
        Minecraft mc = GameTestSupport.joinedGame();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK); // tracers are hidden in first person
        NametagEspConfig.setWarningsEnabled(true);
        return mc;
    }

    @AfterEach
    void firstPerson() {
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
    }

    /**
     * Matching is on the exact colour, alpha included. The ichor colour 0xFFAA0000 shows up in the
     * world as 0x99AA0000.
     */
    private static List<Quad> quads(SubmitNodeCollector world, int argb) {
        return world.quads.stream().filter(q -> q.color() == argb).toList();
    }

    /**
     * Keeps only the end point of each line, where a tracer meets its target.
     */
    private static List<Vec3> tracerEnds(SubmitNodeCollector world, int argb) {
        return world.lines.stream().filter(l -> l.color() == argb).map(Line::to).toList();
    }

    /** The frame's pixels of the colour are exactly those of the text centred at the HUD position. */
    private static void assertHudText(String text, double fx, double fy, int argb) {
        // The text is centred at the fraction of the frame size, cut to an int. Every pixel of the
        // frame must have the colour exactly where the reference has it, so any other drawing in
        // that colour fails the check.
        BufferedImage frame = StandInGame.renderFrame().image();
        GuiGraphicsExtractor expected = new GuiGraphicsExtractor(frame.getWidth(), frame.getHeight());
        expected.centeredText(Minecraft.getInstance().font, Component.literal(text),
                (int) (fx * frame.getWidth()), (int) (fy * frame.getHeight()), argb);
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                assertEquals(expected.image().getRGB(x, y) == argb, frame.getRGB(x, y) == argb, text + " at " + x + "," + y);
            }
        }
    }

    @Test
    void ichorGetsBoxAndTracerExceptNextToABossAndItsTimerShows() {
        Minecraft mc = joined();
        NametagEspConfig.setIchorHelper(true);
        NametagEspConfig.setIchorEspColor(0xFFAA0000);
        NametagEspConfig.setIchorHudPos(0.5, 0.18);
        // The first label carries a timer. The second ichor stands one block from a "Spawned by"
        // stand, and the assertions expect no box or tracer for it.
        StandInGame.spawn(EntityType.ARMOR_STAND, 5, 2, 0, Component.literal("Blood Ichor 12.3s"));
        StandInGame.spawn(EntityType.ARMOR_STAND, -20, 2, 0, Component.literal("Ichor"));
        StandInGame.spawn(EntityType.ARMOR_STAND, -21, 3, 0, Component.literal("Spawned by: Someone"));

        SubmitNodeCollector world = mc.gameRenderer.renderLevel(DeltaTracker.ONE);
        List<Quad> box = quads(world, 0x99AA0000);
        // Six quads make the faces of one box. All of them lie within 0.5 of x = 5, at or below y
        // = 1.3, beneath the label.
        assertEquals(6, box.size());
        assertTrue(box.stream().allMatch(q -> Math.abs(q.a().x - 5) <= 0.5 && q.a().y <= 1.3));
        // A single tracer, ending at x = 5, y = 0.8.
        List<Vec3> tracer = tracerEnds(world, 0x99AA0000);
        assertEquals(1, tracer.size());
        assertEquals(5, tracer.getFirst().x);
        assertEquals(0.8, tracer.getFirst().y, 1e-9);
        // The timer text takes the 12.3s from the label and uses the set colour at full alpha.
        assertHudText("ICHOR 12.3s", 0.5, 0.18, 0xFFAA0000);
        assertFalse(MobEspHooks.needsEntityScan());
    }

    @Test
    void killerSpringAnchorsOnItsEntityUntilRemovedAndItsTimerShows() throws InterruptedException {
        Minecraft mc = joined();
        NametagEspConfig.setKillerSpringHelper(true);
        NametagEspConfig.setKillerSpringEspColor(0xFF00FF00);
        NametagEspConfig.setKillerSpringHudPos(0.5, 0.3);
        // The unnamed stand is the spring itself. The named "Killer Spring" tag and the "5.0s"
        // timer float above it.
        Entity spring = StandInGame.spawn(EntityType.ARMOR_STAND, 0, 0, 8, null);
        Entity tag = StandInGame.spawn(EntityType.ARMOR_STAND, 0, 2.3, 8, Component.literal("Killer Spring"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 0, 2.0, 8, Component.literal("5.0s"));

        SubmitNodeCollector world = mc.gameRenderer.renderLevel(DeltaTracker.ONE);
        // The anchor sits on the unnamed stand and takes its bounding-box height, not the label
        // stands'.
        List<KillerSpringTracker.EspAnchor> anchors = KillerSpringTracker.getEspAnchors();
        assertEquals(1, anchors.size());
        KillerSpringTracker.EspAnchor a = anchors.getFirst();
        assertEquals(List.of(0.0, 0.0, 8.0, (double) spring.getBbHeight()), List.of(a.x, a.y, a.z, a.height));
        // The box faces use alpha 94 (0x5E00FF00) and the tracer 0x99. The tracer ends at half the
        // spring's height.
        assertEquals(6, quads(world, 94 << 24 | 0x00FF00).size());
        assertEquals(spring.getBbHeight() / 2.0, tracerEnds(world, 0x9900FF00).getFirst().y, 1e-6);
        assertHudText("SPRING 5.0s", 0.5, 0.3, 0xFF00FF00);

        // Once the tag is gone and the 50 ms rebuild has passed, there are no anchors and no box.
        // The empty text check requires that no pixel of the timer colour remains anywhere on the
        // frame.
        mc.level.removeEntity(tag);
        Thread.sleep(60); // the nearby-entity list is rebuilt every 50 ms
        world = mc.gameRenderer.renderLevel(DeltaTracker.ONE);
        assertTrue(KillerSpringTracker.getEspAnchors().isEmpty());
        assertTrue(quads(world, 94 << 24 | 0x00FF00).isEmpty());
        assertHudText("", 0.5, 0.3, 0xFF00FF00);
    }
}
