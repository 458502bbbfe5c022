// Stand-in of Fabric API's level render events for building and running the mod here.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>(listeners -> context -> {
        for (BeforeGizmos listener : listeners) listener.beforeGizmos(context);
    });

    private LevelRenderEvents() {
    }

    public interface BeforeGizmos {
        void beforeGizmos(LevelRenderContext context);
    }
}
