/*
 * Feeds party and whisper lines into chat and checks the commands the connection sends in reply.
 * Each enabled command gets one answer, answers leave at most one per second, and switched-off,
 * unknown or non-party lines get none. Every test starts from a fresh connection with all three
 * switches and seven command ids on, and the queue is emptied whenever there is no connection.
 */
package com.velrebex.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 21: party chat commands answer through the connection, one command a second. */
class PartyChatCommandsTest {

    @BeforeEach
    void partyCommandsOn() {
        StandInGame.start();
        StandInGame.disconnect();
        StandInGame.tick(1); // no connection: whatever another test left queued is dropped
        GameTestSupport.joinedGame();
        // The three group switches are turned off after each test; the per-command switches stay
        // as set here.
        NametagEspConfig.setPartyChatCommands(true);
        NametagEspConfig.setPartyFunCommands(true);
        NametagEspConfig.setPartyInviteCommands(true);
        for (String id : new String[] {"warp", "tps", "f?", "m?", "dice", "rate", "pt"}) NametagEspConfig.setPartyCmdEnabled(id, true);
    }

    @AfterEach
    void partyCommandsOff() {
        NametagEspConfig.setPartyChatCommands(false);
        NametagEspConfig.setPartyFunCommands(false);
        NametagEspConfig.setPartyInviteCommands(false);
    }

    /** Ticks the game until the connection has sent the given number of commands. */
    private static List<String> sentOnceTicked(int count) throws InterruptedException {
        List<String> sent = Minecraft.getInstance().getConnection().sentCommands;
        // The wait grows with the count at 1500 ms per command, so five commands get up to 7.5 s.
        // The live list is returned even on timeout, so the assertion shows what was sent.
        long until = System.currentTimeMillis() + 1500L * count;
        while (sent.size() < count && System.currentTimeMillis() < until) {
            StandInGame.tick(1);
            Thread.sleep(20);
        }
        return sent;
    }

    @Test
    void utilFunAndInviteCommandsAnswerOneASecond() throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        // Two time updates give the tps command game time to measure from; the test expects it to
        // report 20.0.
        mc.getConnection().handleSetTime(new ClientboundSetTimePacket(20, 20, true));
        mc.getConnection().handleSetTime(new ClientboundSetTimePacket(40, 40, true));

        GameTestSupport.serverChat("Party > [MVP+] Alice: !warp");
        // The same kind of party line with colour codes in every part still parses as a command.
        GameTestSupport.serverChat("\u00a79Party \u00a78> \u00a7b[MVP\u00a7c+\u00a7b] Alice\u00a7f: !tps");
        GameTestSupport.serverChat("Party > Alice: !f7");
        GameTestSupport.serverChat("Party > [VIP] Alice: !dice");
        GameTestSupport.serverChat("From [MVP+] Bob: !p");

        List<String> sent = sentOnceTicked(1);
        long first = System.currentTimeMillis();
        // Three more ticks right after the first command must not send the second one.
        StandInGame.tick(3);
        assertEquals(List.of("party warp"), sent, "one command per second");
        sentOnceTicked(2);
        assertTrue(System.currentTimeMillis() - first >= 800, "the second command waits about a second");

        // The queue keeps arrival order: tps, the floor seven join, a dice roll from 1 to 6, and
        // an invite for the whisper's sender.
        sentOnceTicked(5);
        assertEquals("pc 20.0 TPS", sent.get(1));
        assertEquals("joininstance CATACOMBS_FLOOR_SEVEN", sent.get(2));
        assertTrue(sent.get(3).matches("pc Alice rolled a [1-6]"), sent.get(3));
        assertEquals("party invite Bob", sent.get(4));
    }

    @Test
    void switchedOffUnknownAndNonPartyLinesAreIgnoredAndNoConnectionDropsTheQueue() throws InterruptedException {
        GameTestSupport.serverChat("Party > Alice: !warp");
        // Disconnecting and ticking drops the queued warp, so it is never sent.
        StandInGame.disconnect();
        StandInGame.tick(1);
        GameTestSupport.joinedGame();

        NametagEspConfig.setPartyCmdEnabled("dice", false);
        NametagEspConfig.setPartyCmdEnabled("m?", false);
        GameTestSupport.serverChat("Party > Alice: !dice");
        GameTestSupport.serverChat("Party > Alice: !m3");
        GameTestSupport.serverChat("Party > Alice: !nope");
        GameTestSupport.serverChat("Party > Alice: !kick");
        GameTestSupport.serverChat("Alice: !warp");
        GameTestSupport.serverChat("[NPC] Bob: !p");
        NametagEspConfig.setPartyFunCommands(false);
        GameTestSupport.serverChat("Party > Alice: !rate Bob");
        NametagEspConfig.setPartyInviteCommands(false);
        GameTestSupport.serverChat("From Bob: !invite");
        // Of all these lines only this one is answered: a trailing stack count does not stop the
        // transfer command.
        GameTestSupport.serverChat("Party > [MVP+] Alice: !pt (x2)");

        assertEquals("party transfer Alice", sentOnceTicked(1).getFirst());
    }
}
