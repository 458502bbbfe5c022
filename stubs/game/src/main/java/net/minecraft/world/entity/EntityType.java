// Stand-in of Minecraft's entity types for building and running the mod here; only the types the stand-in world spawns.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F, 1.7775F);
    public static final EntityType<Bat> BAT = register("bat", Bat::new, 0.5F, 0.9F, 0.45F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0.2125F);
    /**
     * PLAYER has no factory, so create on it throws a NullPointerException in this stub, whereas
     * the game's factory for players returns null.
     */
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 1.62F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory,
                                                             float width, float height, float eyeHeight) {
        EntityType<T> type = new EntityType<>(factory, width, height, eyeHeight);
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("minecraft", name), type);
        return type;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float eyeHeight() {
        return eyeHeight;
    }
}
