/*
 * Drives the client through a freshly joined world to check two things. The Insert key and each of
 * the three command roots must open the crimson settings screen. The tps and ping subcommands must
 * reply with a chat line prefixed "[VampAddons] ".
 */
package com.velrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.screen.crimson.CrimsonConfigScreen;
import com.velrebex.standin.StandInGame;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Jobs 2 and 3: the client start registers the key binding, the commands and the tick handler. */
class ClientStartTest {

    @Test
    void insertKeyAndVaCommandsOpenSettingsAndSubcommandsAnswer() {
        Minecraft mc = GameTestSupport.joinedGame();

        // 260 is the GLFW code for Insert, and the key is held across one tick so a per-tick key
        // check can see it down.
        StandInGame.pressKey(260); // Insert
        StandInGame.tick(1);
        StandInGame.releaseKey(260);
        assertInstanceOf(CrimsonConfigScreen.class, mc.screen);
        // The screen is closed after each check, so each later assertion depends only on the step
        // just before it.
        mc.setScreen(null);

        for (String root : new String[] {"va", "vampaddons", "vempaddons"}) {
            StandInGame.chat("/" + root);
            StandInGame.tick(1);
            assertInstanceOf(CrimsonConfigScreen.class, mc.screen, root);
            mc.setScreen(null);
        }

        StandInGame.chat("/va tps");
        // No time packets have arrived since the fresh join, so the tps reply reads as
        // unavailable.
        assertEquals("[VampAddons] tps unavailable", GameTestSupport.chatLines().getFirst());
        StandInGame.chat("/vempaddons ping");
        assertTrue(GameTestSupport.chatLines().getFirst().startsWith("[VampAddons] "));
    }
}
