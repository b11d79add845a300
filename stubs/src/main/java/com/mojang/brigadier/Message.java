// Plain stand-in of the host (Mojang Brigadier), written from Hextale's calls.
package com.mojang.brigadier;

/** A text that can be shown to the one who typed a command. */
public interface Message {
    String getString();
}
