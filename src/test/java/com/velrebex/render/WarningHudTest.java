/*
 * Exercises the warning HUD from end to end. Trigger text arrives as titles, nametags, chat and
 * sidebar lines, and the tests count pixels of exact colours in rendered frames to see which
 * popups were drawn. joined sets warnings on or off, the popup size, and three rules whose display
 * text is their own key, each with its own colour, so the pixel counts tell the popups apart.
 * Popups linger, so a test that looks for a colour first waits for earlier popups of that colour
 * to clear. Other tests call the rift reminder, the slayer sidebar tracker and the boss owner
 * parsing directly, sampling after sleeps that outlast their scan intervals.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.Test;

/** Job 8: the warning HUD's popups, drawn into the stand-in game's frame. */
class WarningHudTest {
    /**
     * Each rule has its own ARGB colour, and pixels counts only exact matches, so the count for
     * one rule is not mixed with another rule's popup.
     */
    private static final int SNEAK = 0xFF00FFFB;
    private static final int JUMP = 0xFFECFF00;
    private static final int TWINCLAW = 0xFFFF1E4D;
    /**
     * Shared by the rift time reminder and the boss spawn soon popup. The rift test tells the two
     * apart only by the count of this colour rising.
     */
    private static final int RED = 0xFFFF5555;

    private static Minecraft joined(boolean warnings) {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setWarningsEnabled(warnings);
        NametagEspConfig.setWarningSize(4.0);
        // Map.of has no fixed order, but each rule is set on its own, so the order does not
        // matter.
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
        // Leaves out the bottom 55 rows, where chat is drawn, so chat text of the same colour is
        // not counted.
        return GameTestSupport.pixels(image, 0, 0, image.getWidth(), image.getHeight() - 55, argb);
    }

    /** Waits out popups left by earlier tests (they linger 2 s). */
    private static void assertNoneShown(int argb) throws InterruptedException {
        // Polls up to 30 times at 100 ms, about 3 s, which outlasts the 2 s linger, then asserts
        // that nothing of this colour is left.
        for (int i = 0; i < 30 && pixels(argb) > 0; i++) Thread.sleep(100);
        assertEquals(0, pixels(argb));
    }

    /** Shows the lines on the sidebar, the first at the top. */
    private static Scoreboard sidebar(String... lines) {
        Scoreboard scoreboard = Minecraft.getInstance().level.getScoreboard();
        Objective objective = scoreboard.addObjective("sidebar", Component.literal("SKYBLOCK"));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        // Scores count down from lines.length to 1, so the sidebar sorts the first line to the
        // top; three lines, for example, get 3, 2 and 1.
        for (int i = 0; i < lines.length; i++) scoreboard.setScore(lines[i], objective, lines.length - i);
        return scoreboard;
    }

    private static void actionBar(String text) {
        // Sends the text through the client connection's handler, the same path as a server
        // packet, so the warning code can act on it before the HUD does.
        Minecraft.getInstance().getConnection().setActionBarText(new ClientboundSetActionBarTextPacket(Component.literal(text)));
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
        // The HUD still holds the same title object as before, yet the popup pixels appear, which
        // shows the title was swallowed and drawn as a popup instead.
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
        // The bat is the boss. The armor stands 2 and 2.3 above it are its TWINCLAW tag and its
        // owner marker.
        Entity boss = StandInGame.spawn(EntityType.BAT, 10, 0, 0, null);
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2, 0, Component.literal("TWINCLAW"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2.3, 0, Component.literal("Spawned by: Stranger"));
        assertNoneShown(TWINCLAW);
        // The hit makes the stranger owner allowed, as bossOwnerRulesAndSpawnedByMarkers shows, so
        // its TWINCLAW tag now draws.
        StandInGame.attack(boss);
        assertTrue(pixels(TWINCLAW) > 0);

        // After a fresh join, a marker naming Player draws at once with no hit, because that name
        // is accepted as an owner without any hit.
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
        // The rarity word and the item name are drawn in two colours, and both must be present.
        GameTestSupport.serverChat("CRAZY RARE DROP! (McGrubber's Burger)");
        assertTrue(pixels(0xFF55FFFF) > 0); // "Burger..." in the rarity's aqua
        assertTrue(pixels(0xFFFFAA00) > 0); // the item in gold
    }

    @Test
    void riftTimeReminderAndBossSpawnSoonPopUpWhenTheSidebarReachesThem() throws InterruptedException {
        joined(true);
        NametagEspConfig.setRiftTimeReminder(true);
        Scoreboard scoreboard = sidebar("Rift Dimension", "Motes: 120", "Slayer Quest", "16/17 Kills");
        // 4m 01s is 241 s, above the limit, so nothing fires. The next line, 4m 00s, reaches 240 s
        // and fires the reminder.
        actionBar("Time left: 4m 01s");
        assertNoneShown(RED);
        actionBar("Time left: 4m 00s");
        Thread.sleep(260); // the sidebar is read four times a second
        // Saves the reminder's red pixel count, so the later check passes only if the boss popup
        // adds more of the same red.
        int rift = pixels(RED);
        assertTrue(rift > 0);
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        // Replacing the line puts 17/17 Kills under the Slayer Quest header, which fires the boss
        // spawn soon popup.
        scoreboard.resetSinglePlayerScore("16/17 Kills", objective);
        scoreboard.setScore("17/17 Kills", objective, 1);
        Thread.sleep(260);
        assertTrue(pixels(RED) > rift, "both popups");
    }

    /** One sidebar read after the scan interval; true when it fired the reminder. */
    private static boolean riftSample(String actionBar, int xpLevel) throws InterruptedException {
        // The action bar goes straight to the tracker and the XP level is set directly, so update
        // reads both once the wait is over.
        RiftTimeReminderTracker.onActionBar(actionBar);
        Minecraft.getInstance().player.experienceLevel = xpLevel;
        Thread.sleep(260);
        RiftTimeReminderTracker.update(Minecraft.getInstance());
        return RiftTimeReminderTracker.consumeTrigger();
    }

    @Test
    void riftReminderReadsTheActionBarElseTheXpLevelAndFiresOncePerDropBelowFourMinutesInTheRift() throws InterruptedException {
        Minecraft mc = joined(true);
        NametagEspConfig.setRiftTimeReminder(true);
        // Hours, minutes and seconds add up, so 1h 44m gives 6240. Colour codes are skipped, a
        // bare count of seconds is taken, and "5m" with no seconds gives -1.
        assertEquals(List.of(6240, 240, 240, 59, -1), Stream.of("1h 44m 00s", "\u00a7a4m \u00a7a00s", "240s Left", "Time: 59s", "5m")
                .map(RiftTimeReminderTracker::parseTimeSeconds).toList());

        List<Boolean> fired = new ArrayList<>();
        fired.add(riftSample("3m 00s", 0)); // no sidebar: not in the rift
        sidebar("Motes: 120");
        fired.add(riftSample("3m 00s", 0)); // motes alone are not the rift
        sidebar("Rift Dimension", "Motes: 120");
        fired.add(riftSample("3m 00s", 0)); // first sample already below
        fired.add(riftSample("2m 00s", 0));
        fired.add(riftSample("5m 00s", 0)); // above again: re-armed
        fired.add(riftSample("3m 59s", 0));
        fired.add(riftSample("", 300)); // no time on the action bar: the XP level counts
        fired.add(riftSample("", 0)); // unknown: keeps the state
        // An XP level of 0 counts as unknown, so the 300 before it kept the reminder armed and 200
        // fires again.
        fired.add(riftSample("", 200));
        // With the reminder off, neither rising above four minutes nor dropping below it fires.
        NametagEspConfig.setRiftTimeReminder(false);
        fired.add(riftSample("5m 00s", 0));
        fired.add(riftSample("3m 00s", 0));
        assertEquals(List.of(false, false, true, false, false, true, false, false, true, false, false), fired);
        // Puts the XP level back, so later tests do not read it as rift time.
        mc.player.experienceLevel = 0;
    }

    /** One sidebar read after the scan interval; true when it fired the boss warning. */
    private static boolean bossSample(String... lines) throws InterruptedException {
        sidebar(lines);
        Thread.sleep(260);
        SlayerSidebarTracker.update(Minecraft.getInstance());
        return SlayerSidebarTracker.consumeBossSoonTrigger();
    }

    @Test
    void bossSpawnSoonFiresOnceFromSeventeenKillsOrOver820Of900CombatXpUnderTheSlayerQuestOnly() throws InterruptedException {
        joined(true);
        // 17/17 fires, and 18/17 adds no second warning. A sample that does not qualify re-arms
        // the warning, so 821/900 fires after 820/900. A kill line four rows under the header is
        // outside its window, while one three rows under is inside.
        List<Boolean> fired = List.of(
                bossSample("Slayer Quest", "Bloodfiend", "16/17 Kills"),
                bossSample("Slayer Quest", "Bloodfiend", "17/17 Kills"),
                bossSample("Slayer Quest", "Bloodfiend", "18/17 Kills"), // still soon: no second warning
                bossSample("Slayer Quest", "(820/900) Combat XP"),
                bossSample("Slayer Quest", "(821/900) Combat XP"),
                bossSample("Slayer Quest", "(950/1000) Combat XP"),
                bossSample("17/17 Kills", "Slayer Quest"), // above the header: another section
                bossSample("Slayer Quest", "Motes: 5", "17/17 Kills"),
                bossSample("Slayer Quest", "a", "b", "c", "d", "17/17 Kills"), // past the header's window
                bossSample("Slayer Quest", "a", "b", "c", "17/17 Kills"));
        assertEquals(List.of(false, true, false, false, true, false, false, false, false, true), fired);
    }

    @Test
    void warningsOffDrawNothing() {
        // The triggers are set up with warnings on, then warnings are turned off, so the off
        // switch is the only thing keeping them from drawing.
        Minecraft mc = joined(true);
        title("SNEAK 1.4s"); // swallowed while warnings are on
        StandInGame.spawn(EntityType.ARMOR_STAND, 3, 1, 0, Component.literal("Jump 2s"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2, 0, Component.literal("TWINCLAW"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 10, 2.3, 0, Component.literal("Spawned by: Player"));
        NametagEspConfig.setWarningsEnabled(false);
        title("JUMP NOW");
        // With warnings off, a title reaches the HUD unchanged.
        assertEquals("JUMP NOW", mc.gui.hud.getTitle().getString());
        assertEquals(0, pixels(SNEAK) + pixels(JUMP) + pixels(TWINCLAW));
        // Config outlives the test, so warnings are turned back on for the tests after this one.
        NametagEspConfig.setWarningsEnabled(true);
    }

    @Test
    void nametagWarningsTakeTheFirstTimerAfterTheirTriggerOnlyWhenPositiveOnceEachAndLeaveBossesOut() {
        joined(true);
        // Six tags at one spot. Each warning text is the rule's display text plus the first
        // positive timer after the trigger, and the same text appears only once. A 0s timer leaves
        // the bare name, TWINCLAW is left out and Sprint matches no rule.
        List<Entity> named = Stream.of("Jump 2s Sneak 1.4s", "SNEAK 1.4s", "Sneak 2s", "sneak 0s", "TWINCLAW 3s", "Sprint")
                .<Entity>map(name -> StandInGame.spawn(EntityType.ARMOR_STAND, 3, 1, 0, Component.literal(name))).toList();
        assertEquals(List.of("Jump 2s", "Sneak", "Sneak 1.4s", "Sneak 2s"), NametagEspConfig.checkWarnings(named).stream()
                .map(w -> w.text).sorted().toList());
        // Checking only the first tag shows that its Jump warning carries the Jump rule's colour.
        assertEquals(JUMP, NametagEspConfig.checkWarnings(named.subList(0, 1)).stream()
                .filter(w -> w.text.equals("Jump 2s")).findFirst().orElseThrow().color);
    }

    @Test
    void bossOwnerRulesAndSpawnedByMarkers() {
        joined(true);
        // The owner is the text after "Spawned by", with colour codes stripped and the colon
        // optional. Empty text, unrelated text or null gives null.
        assertEquals("Player", WarningHudRenderer.parseSpawnedByOwner("\u00A77Spawned by: \u00A7bPlayer"));
        assertEquals("Bob_2", WarningHudRenderer.parseSpawnedByOwner("spawned by Bob_2"));
        assertNull(WarningHudRenderer.parseSpawnedByOwner("Spawned by: "));
        assertNull(WarningHudRenderer.parseSpawnedByOwner("Zombie 200/200"));
        assertNull(WarningHudRenderer.parseSpawnedByOwner(null));

        List<String> assisted = NametagEspConfig.getAssistedPlayers();
        NametagEspConfig.setAssistedPlayers(List.of(" Helper "));
        // Owner checks ignore case and the spaces around assisted names. The player's own name
        // passes without being listed.
        assertTrue(WarningHudRenderer.isAllowedBossOwner("pLAYER"));
        assertTrue(WarningHudRenderer.isAllowedBossOwner("HELPER"));
        assertFalse(WarningHudRenderer.isAllowedBossOwner(null));
        // Puts the assisted list back as it was, since config outlives the test.
        NametagEspConfig.setAssistedPlayers(assisted);

        // A hit helps the owner of the nearest marker; leaving the world forgets it.
        Entity boss = StandInGame.spawn(EntityType.BAT, 0, 0, 10, null);
        StandInGame.spawn(EntityType.ARMOR_STAND, 0, 2, 13, Component.literal("Spawned by: Far"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 0, 2, 10, Component.literal("Spawned by: Near"));
        assertFalse(WarningHudRenderer.isAllowedBossOwner("Near"));
        // The hit credits the owner of the marker nearest the boss: Near stands at the boss's own
        // z, while Far is 3 blocks off.
        StandInGame.attack(boss);
        assertTrue(WarningHudRenderer.isAllowedBossOwner("near"));
        assertFalse(WarningHudRenderer.isAllowedBossOwner("Far"));
        // Leaving the world and ticking once forgets the owners that hits had allowed.
        StandInGame.disconnect();
        StandInGame.tick(1);
        assertFalse(WarningHudRenderer.isAllowedBossOwner("Near"));
    }
}
