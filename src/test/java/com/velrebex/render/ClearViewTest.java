/*
 * Checks that the clear-overlays, fullbright and skip-front-view settings change what the player
 * sees in a joined test game, flipping each NametagEspConfig switch on and off between assertions.
 * view gathers the screen effects of one rendered level frame, whether blindness and darkness fog
 * apply, the darkness each fog environment returns, and the nausea and darkness blend factors into
 * one list, so a single assertEquals compares the whole state. Each test leaves its switch off
 * before it ends.
 */
package com.velrebex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.fog.environment.BlindnessFogEnvironment;
import net.minecraft.client.renderer.fog.environment.DarknessFogEnvironment;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.material.FogType;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 25, 26 and 27: clear overlays, fullbright and skipping the front view. */
class ClearViewTest {

    /** What the player sees: screen effects, effect fog, darkness and nausea distortion. */
    private static List<Object> view(LocalPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        // The two getModifiedDarkness calls pass 0.25 as the incoming darkness, so the result
        // shows whether the fog raised it (to 1) or left it at 0.25.
        return List.of(mc.gameRenderer.renderLevel(DeltaTracker.ONE).screenEffects,
                new BlindnessFogEnvironment().isApplicable(FogType.NONE, player),
                new DarknessFogEnvironment().isApplicable(FogType.NONE, player),
                new BlindnessFogEnvironment().getModifiedDarkness(player, 0.25F, 1F),
                new DarknessFogEnvironment().getModifiedDarkness(player, 0.25F, 1F),
                player.getEffectBlendFactor(MobEffects.NAUSEA, 1F),
                player.getEffectBlendFactor(MobEffects.DARKNESS, 1F));
    }

    @Test
    void clearOverlaysRemoveEffectFogNauseaFireAndWater() {
        // The player gets nausea, blindness and darkness, burns and has the eye in water, so every
        // overlay and fog the switch covers has a cause.
        LocalPlayer player = GameTestSupport.joinedGame().player;
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA));
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS));
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS));
        player.setRemainingFireTicks(100);
        player.wasEyeInWater = true;

        NametagEspConfig.setClearOverlays(true);
        // With overlays cleared there are no screen effects and no effect fog, the darkness input
        // comes back as 0.25 and the nausea blend is 0. The darkness blend factor stays 1, so only
        // the nausea distortion is cut among the blend factors.
        assertEquals(List.of(List.of(), false, false, 0.25F, 0.25F, 0F, 1F), view(player));
        NametagEspConfig.setClearOverlays(false);
        // With the switch off, the fire and water overlays come back in that order, both fogs
        // apply, darkness is raised to 1 and both blend factors are 1.
        assertEquals(List.of(List.of("fire", "water"), true, true, 1F, 1F, 1F, 1F), view(player));
    }

    @Test
    void fullbrightRaisesOnlyTheGammaOption() {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setFullbright(true);
        // Fullbright gives the game's gamma option 5.0, while a fresh OptionInstance with a 0.5
        // default still reads 0.5, so only the game's own gamma option is raised.
        assertEquals(List.of(5.0, 0.5), List.of(mc.options.gamma().get(), new OptionInstance<>(0.5).get()));
        NametagEspConfig.setFullbright(false);
        // Turning fullbright off returns gamma to 0.5.
        assertEquals(0.5, mc.options.gamma().get());
    }

    /**
     * One press and release of F5 followed by a tick, so the game handles the key before the
     * camera type is read.
     */
    private static void cyclePerspective() {
        StandInGame.pressKey(GLFW.GLFW_KEY_F5);
        StandInGame.releaseKey(GLFW.GLFW_KEY_F5);
        StandInGame.tick(1);
    }

    @Test
    void perspectiveKeySkipsTheFrontViewWhenSet() {
        Minecraft mc = GameTestSupport.joinedGame();
        List<CameraType> seen = new ArrayList<>();
        // Each pass starts in first person and records three cycles, giving six entries: the first
        // three with skipping on, the last three with it off.
        for (boolean skip : new boolean[] {true, false}) {
            NametagEspConfig.setSkipFaceView(skip);
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            for (int i = 0; i < 3; i++) {
                cyclePerspective();
                seen.add(mc.options.getCameraType());
            }
        }
        // Starting on the front view with skipping on checks the way out of a front view that was
        // set directly.
        NametagEspConfig.setSkipFaceView(true);
        mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        cyclePerspective();
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType(), "the front view leads back to first person");
        NametagEspConfig.setSkipFaceView(false);
        // With skipping on, the cycle runs back, first, back and never reaches the front view.
        // With it off, the game's usual order is back, front, first.
        assertEquals(List.of(CameraType.THIRD_PERSON_BACK, CameraType.FIRST_PERSON, CameraType.THIRD_PERSON_BACK,
                CameraType.THIRD_PERSON_BACK, CameraType.THIRD_PERSON_FRONT, CameraType.FIRST_PERSON), seen);
    }
}
