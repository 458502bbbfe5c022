/*
 * Checks that slayer kill and quest durations are sent to chat and compared with stored personal
 * bests. The test drives a joined game with server chat lines and a sidebar objective. Each test
 * turns the timers on and clears the bests first, so the first finished run always counts as a
 * best. bossSpawns posts the quest line to chat, then makes "Slay the Boss" absent and then
 * present across two sidebar scans, so the spawn is seen as a change. timerLines keeps only the
 * mod's prefixed chat lines, newest first, and the assertions index into that list.
 */
package com.velrebex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 14: slayer kill and quest times go to chat, with personal bests. */
class SlayerTimerTest {
    /**
     * Matches a duration with exactly two decimals, such as "0.42s". The value itself depends on
     * sleeps and tick timing, so only the shape is checked.
     */
    private static final String TIME = "\\d+\\.\\d\\ds";
    private Scoreboard scoreboard;
    private Objective sidebar;

    @BeforeEach
    void sidebarShown() {
        Minecraft mc = GameTestSupport.joinedGame();
        NametagEspConfig.setSlayerTimersEnabled(true);
        // Bests live in the config, so they are cleared here and again after each test; a faster
        // run left over from another test would otherwise stop this run from being a best.
        NametagEspConfig.resetSlayerPersonalBests();
        scoreboard = mc.level.getScoreboard();
        sidebar = scoreboard.addObjective("sidebar", Component.literal("SKYBLOCK"));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
    }

    @AfterEach
    void bestsCleared() {
        NametagEspConfig.resetSlayerPersonalBests();
    }

    /** Waits out the sidebar scan interval, then ticks once so the sidebar is read. */
    private static void sidebarScan() throws InterruptedException {
        // 210 ms waits out the scan interval, so the single tick that follows reads the sidebar
        // instead of skipping the read.
        Thread.sleep(210);
        StandInGame.tick(1);
    }

    /** The server starts the quest (or cancels one), then the boss spawns: "Slay the Boss" shows on the sidebar. */
    private void bossSpawns(String questLine) throws InterruptedException {
        GameTestSupport.serverChat(questLine);
        // Both lines are removed first, so the next scan finds no boss and the scan after it finds
        // "Slay the Boss" newly present.
        scoreboard.resetSinglePlayerScore("Slay the Boss", sidebar);
        scoreboard.resetSinglePlayerScore("Boss slain", sidebar);
        sidebarScan();
        scoreboard.setScore("Slay the Boss", sidebar, 3);
        sidebarScan();
    }

    /** The timer lines this run sent, newest first. */
    private static List<String> timerLines() {
        return GameTestSupport.chatLines().stream().filter(l -> l.startsWith("[VampAddons] ")).toList();
    }

    @Test
    void killAndQuestTimesArePersonalBestsOnTheFirstRun() throws InterruptedException {
        bossSpawns("SLAYER QUEST STARTED!");
        GameTestSupport.serverChat("  NICE! SLAYER BOSS SLAIN!");
        List<String> lines = timerLines();
        // The list is newest first and the quest time is sent after the kill time, so index 1 is
        // the kill line and index 0 the quest line.
        assertEquals(2, lines.size(), lines.toString());
        assertTrue(lines.get(1).matches("\\[VampAddons] Riftstalker Bloodfiend took " + TIME + " \\(Personal Best!\\)"), lines.get(1));
        assertTrue(lines.get(0).matches("\\[VampAddons] Slayer quest took: " + TIME + " \\(Personal Best!\\)"), lines.get(0));
    }

    @Test
    void fasterRunNamesThePreviousBestSlowerOneIsNoBestAndCancelledRunsReportNothing() throws InterruptedException {
        bossSpawns("SLAYER QUEST STARTED!");
        // The 300 ms sleep makes this first run slow, so the next run beats it and its line names
        // the previous best.
        Thread.sleep(300);
        GameTestSupport.serverChat("SLAYER QUEST COMPLETE!");
        GameTestSupport.serverChat("NICE! SLAYER BOSS SLAIN!");
        assertEquals(2, timerLines().size(), "one report a run");

        bossSpawns("SLAYER QUEST STARTED!");
        GameTestSupport.serverChat("NICE! SLAYER BOSS SLAIN!");
        // With two more lines there are four, and index 1 is again this run's kill line.
        String fast = timerLines().get(1);
        assertTrue(fast.matches(".* took " + TIME + " \\(Personal Best!\\) previous was " + TIME), fast);

        // Joined mid-quest: no quest start seen, the kill shows on the sidebar only; slower than the best.
        bossSpawns("Your Slayer Quest has been cancelled!");
        // Swapping "Slay the Boss" for "Boss slain" reports the kill from the sidebar alone. No
        // quest start was seen, so only a kill line is sent, making five lines. It carries no best
        // marker because it was slower.
        scoreboard.resetSinglePlayerScore("Slay the Boss", sidebar);
        scoreboard.setScore("Boss slain", sidebar, 3);
        sidebarScan();
        List<String> lines = timerLines();
        assertEquals(5, lines.size(), lines.toString());
        assertTrue(lines.getFirst().matches("\\[VampAddons] Riftstalker Bloodfiend took " + TIME), lines.getFirst());

        bossSpawns("SLAYER QUEST STARTED!");
        GameTestSupport.serverChat("SLAYER QUEST FAILED!");
        GameTestSupport.serverChat("NICE! SLAYER BOSS SLAIN!");
        // The kill that follows the failure adds no line, so the count stays at five.
        assertEquals(5, timerLines().size(), "a failed quest resets the run");
    }
}
