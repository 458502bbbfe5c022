package com.velrebex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

/** Job 8: the warning HUD's popups, drawn into the stand-in game's frame. */
class WarningHudTest {
    private static final int SNEAK = 0xFF00FFFB;
    private static final int JUMP = 0xFFECFF00;
    private static final int TWINCLAW = 0xFFFF1E4D;

    private static Minecraft joined(boolean warnings) {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setWarningsEnabled(warnings);
        NametagEspConfig.setWarningSize(4.0);
        Map.of("Sneak", SNEAK, "Jump", JUMP, "TWINCLAW", TWINCLAW).forEach((rule, color) -> {
            NametagEspConfig.setWarningRule(rule, rule);
            NametagEspConfig.setWarningColor(rule, color);
        });
        StandInGame.tick(1); // no screen open: the settings preview is off
        return mc;
    }

    /** Pixels of exactly this colour in a frame, above the chat. */
    private static int pixels(int argb) {
        BufferedImage image = StandInGame.renderFrame().image();
        int n = 0;
        for (int y = 0; y < image.getHeight() - 55; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == argb) n++;
            }
        }
        return n;
    }

    /** Waits out popups left by earlier tests (they linger 2 s). */
    private static void assertNoneShown(int argb) throws InterruptedException {
        for (int i = 0; i < 30 && pixels(argb) > 0; i++) Thread.sleep(100);
        assertEquals(0, pixels(argb));
    }

    private static void title(String text) {
        Minecraft.getInstance().getConnection().setTitleText(new ClientboundSetTitleTextPacket(Component.literal(text)));
    }

    @Test
    void warningTitleIsSwallowedAndDrawnInItsColour() throws InterruptedException {
        Minecraft mc = joined(true);
        Component before = mc.gui.hud.getTitle();
        assertNoneShown(SNEAK);
        title("SNEAK 1.4s");
        assertSame(before, mc.gui.hud.getTitle());
        assertTrue(pixels(SNEAK) > 0);
    }

    @Test
    void nearbyNametagShowsItsWarning() throws InterruptedException {
        joined(true);
        assertNoneShown(JUMP);
        StandInGame.spawn(EntityType.ARMOR_STAND, 3, 1, 0, Component.literal("Jump 2s"));
        Thread.sleep(60); // the nearby-entity list is rebuilt every 50 ms
        assertTrue(pixels(JUMP) > 0);
    }

    @Test
    void twinclawShowsForOwnBossAndForAStrangersOnlyOnceHit() throws InterruptedException {
        joined(true);
        Entity boss = StandInGame.spawn(EntityType.BAT, 10, 0, 0, null);
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2, 0, Component.literal("TWINCLAW"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2.3, 0, Component.literal("Spawned by: Stranger"));
        assertNoneShown(TWINCLAW);
        StandInGame.attack(boss);
        assertTrue(pixels(TWINCLAW) > 0);

        joined(true);
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2, 0, Component.literal("TWINCLAW"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2.3, 0, Component.literal("Spawned by: Player"));
        assertTrue(pixels(TWINCLAW) > 0);
    }

    @Test
    void funnyDropChatLineShowsItsPopup() throws InterruptedException {
        joined(true);
        assertNoneShown(0xFF55FFFF);
        assertNoneShown(0xFFFFAA00);
        GameTestSupport.serverChat("CRAZY RARE DROP! (McGrubber's Burger)");
        assertTrue(pixels(0xFF55FFFF) > 0); // "Burger..." in the rarity's aqua
        assertTrue(pixels(0xFFFFAA00) > 0); // the item in gold
    }

    @Test
    void warningsOffDrawNothing() {
        Minecraft mc = joined(true);
        title("SNEAK 1.4s"); // swallowed while warnings are on
        StandInGame.spawn(EntityType.ARMOR_STAND, 3, 1, 0, Component.literal("Jump 2s"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2, 0, Component.literal("TWINCLAW"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2.3, 0, Component.literal("Spawned by: Player"));
        NametagEspConfig.setWarningsEnabled(false);
        title("JUMP NOW");
        assertEquals("JUMP NOW", mc.gui.hud.getTitle().getString());
        assertEquals(0, pixels(SNEAK) + pixels(JUMP) + pixels(TWINCLAW));
        NametagEspConfig.setWarningsEnabled(true);
    }

    @Test
    void bossOwnerRulesAndSpawnedByMarkers() {
        joined(true);
        assertEquals("Player", WarningHudRenderer.parseSpawnedByOwner("\u00A77Spawned by: \u00A7bPlayer"));
        assertEquals("Bob_2", WarningHudRenderer.parseSpawnedByOwner("spawned by Bob_2"));
        assertNull(WarningHudRenderer.parseSpawnedByOwner("Spawned by: "));
        assertNull(WarningHudRenderer.parseSpawnedByOwner("Zombie 200/200"));
        assertNull(WarningHudRenderer.parseSpawnedByOwner(null));

        List<String> assisted = NametagEspConfig.getAssistedPlayers();
        NametagEspConfig.setAssistedPlayers(List.of(" Helper "));
        assertTrue(WarningHudRenderer.isAllowedBossOwner("pLAYER"));
        assertTrue(WarningHudRenderer.isAllowedBossOwner("HELPER"));
        assertFalse(WarningHudRenderer.isAllowedBossOwner(null));
        NametagEspConfig.setAssistedPlayers(assisted);

        // A hit helps the owner of the nearest marker; leaving the world forgets it.
        Entity boss = StandInGame.spawn(EntityType.BAT, 0, 0, 10, null);
        StandInGame.spawn(EntityType.ARMOR_STAND, 0, 2, 13, Component.literal("Spawned by: Far"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 0, 2, 10, Component.literal("Spawned by: Near"));
        assertFalse(WarningHudRenderer.isAllowedBossOwner("Near"));
        StandInGame.attack(boss);
        assertTrue(WarningHudRenderer.isAllowedBossOwner("near"));
        assertFalse(WarningHudRenderer.isAllowedBossOwner("Far"));
        StandInGame.disconnect();
        StandInGame.tick(1);
        assertFalse(WarningHudRenderer.isAllowedBossOwner("Near"));
    }
}
