// Plain stand-in of the host (Mojang authlib), written from Hextale's calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: id and name. */
public record GameProfile(UUID id, String name) {
}
