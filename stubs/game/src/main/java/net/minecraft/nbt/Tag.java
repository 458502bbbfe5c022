// Stand-in of Minecraft's NBT Tag for building and running the mod here.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    /** The NBT type id: 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound. */
    byte getId();

    Tag copy();

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<String> asString() {
        return Optional.empty();
    }
}
