/*
 * Registers the mod's key mappings at startup. It creates one category, registers the open-GUI
 * mapping with Insert as its default key, then passes the same category to MobEspHooks for its
 * binds. OPEN_GUI stays null until register has run, so anything reading it must run afterwards.
 */
package com.velrebex.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.velrebex.render.MobEspHooks;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class KeyBindings {
    private KeyBindings() {}

    public static KeyMapping OPEN_GUI;
    public static KeyMapping ADD_TARGET;
    public static KeyMapping TOGGLE_ESP;
    public static KeyMapping TOGGLE_ESP_STYLE;

    public static void register() {
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("vampaddons", "general")
        );
        // The mapping is typed as a keyboard keysym, so the Insert default is a keyboard key and
        // it can be rebound under this category.
        OPEN_GUI = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.riftthraller.open_gui",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_INSERT,
                category
        ));
        // Mob ESP binds are registered into the same category.
        MobEspHooks.registerKeyBindings(category);
    }
}
