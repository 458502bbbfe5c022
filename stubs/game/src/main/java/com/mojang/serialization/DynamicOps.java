// Stand-in of DataFixerUpper's DynamicOps for building and running the mod here: only JsonOps exists.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
