// Stand-in of Fabric API's client command internals for building and running the mod here: the client command tree and running a command typed in chat.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandBuildContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientCommandInternals {
    private static final Logger LOGGER = LoggerFactory.getLogger("fabric-client-commands");
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
    };
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandInternals() {
    }

    /** Builds a fresh client command tree and lets every listener register into it. */
    public static void finalizeInit() {
        activeDispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(activeDispatcher, new CommandBuildContext() {
        });
    }

    /**
     * Runs a command (without its "/") if it is a client command; false when it is not one, so the
     * caller sends it to the server.
     */
    public static boolean executeCommand(String command) {
        if (activeDispatcher == null) return false;
        try {
            activeDispatcher.execute(command, SOURCE);
            return true;
        } catch (CommandSyntaxException e) {
            return false;
        } catch (RuntimeException e) {
            LOGGER.warn("Error while executing client command '{}'", command, e);
            return true;
        }
    }
}
