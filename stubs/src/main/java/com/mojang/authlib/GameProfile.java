// Stand-in for Mojang authlib: a player's game profile (id and name).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
