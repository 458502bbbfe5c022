// Stand-in of Minecraft's numeric NBT tags for building and running the mod here: one record for
// int (id 3), long (4) and double (6) values.
package net.minecraft.nbt;

import java.util.Optional;

public record NumericTag(byte id, Number value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }
}
