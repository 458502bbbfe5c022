// Stand-in of Fabric Loader's start for building and running the mod here: reads each fabric.mod.json on the classpath and calls the mods' entry points, then builds the client command tree.
package com.velrebex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

public final class StandInLoader {
    private static boolean launched;

    private StandInLoader() {
    }

    /** Runs once per JVM: every "main" entry point, then every "client" one, then client command registration. */
    public static synchronized void launch() {
        if (launched) return;
        launched = true;
        List<JsonObject> mods = readModFiles();
        for (JsonObject mod : mods) {
            for (Object entry : entrypoints(mod, "main")) ((ModInitializer) entry).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (Object entry : entrypoints(mod, "client")) ((ClientModInitializer) entry).onInitializeClient();
        }
        ClientCommandInternals.finalizeInit();
    }

    private static List<JsonObject> readModFiles() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(StandInLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) {
        List<Object> instances = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(kind)) return instances;
        for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
            // Only a class name is read here, while Fabric Loader also honours an entry's
            // "adapter" key and "Class::field" or "Class::method" references, which this stub
            // would pass whole to Class.forName and fail on.
            String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            try {
                instances.add(Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entry point " + className, e);
            }
        }
        return instances;
    }
}
