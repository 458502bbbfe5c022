package com.velrebex.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** Job 19: chat history is restored from <config dir>/vampaddons-chat-history.json on join and saved back. */
class ChatHistoryTest {

    @Test
    void historyIsRestoredOnJoinAndNewLinesAreSaved() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("vampaddons-chat-history.json");
        Files.createDirectories(file.getParent());
        // An earlier session's file: a visible line, a line a hide rule matches, and entries to skip.
        Files.writeString(file, "{\"messages\":[{\"text\":\"Earlier line\",\"source\":\"NO_SUCH_SOURCE\"},"
                + "{\"text\":\"Earlier spam\"},{\"source\":\"SYSTEM_SERVER\"},7]}");
        NametagEspConfig.setHiddenChatMessages(List.of("spam"));
        NametagEspConfig.setPersistentChatHistory(true);
        try {
            long until = System.currentTimeMillis() + 5000;
            // The file is read once the setting is on; every join after that restores it.
            do {
                GameTestSupport.joinedGame();
                StandInGame.tick(1);
                Thread.sleep(20);
            } while (GameTestSupport.chatLines().isEmpty() && System.currentTimeMillis() < until);
            assertEquals(List.of("Earlier line"), GameTestSupport.chatLines());

            GameTestSupport.serverChat("Fresh line");
            while (!Files.readString(file).contains("Fresh line") && System.currentTimeMillis() < until) {
                StandInGame.tick(1);
                Thread.sleep(20);
            }
            String saved = Files.readString(file);
            assertTrue(saved.contains("Fresh line") && saved.contains("Earlier line") && saved.contains("Earlier spam"), saved);
        } finally {
            NametagEspConfig.setPersistentChatHistory(false);
            NametagEspConfig.setHiddenChatMessages(List.of());
        }
    }
}
