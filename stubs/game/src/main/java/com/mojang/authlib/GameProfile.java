// Stand-in of Mojang's authlib game profile for building and running the mod here.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
