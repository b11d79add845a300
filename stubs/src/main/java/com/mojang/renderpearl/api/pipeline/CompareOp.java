// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.renderpearl.api.pipeline;

/** A depth comparison. */
public enum CompareOp {
    GREATER_THAN_OR_EQUAL,
    LESS_THAN_OR_EQUAL
}
