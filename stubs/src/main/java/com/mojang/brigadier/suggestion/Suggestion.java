// Plain stand-in of the host (Mojang Brigadier), written from Hextale's calls.
package com.mojang.brigadier.suggestion;

/** One completion for the word being typed. */
public record Suggestion(String getText) {
}
