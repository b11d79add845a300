// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.blaze3d.platform;

/** Keys and mouse buttons, by the codes Hextale reads: USB HID usages for keys, buttons from 1. */
public final class InputConstants {
    private InputConstants() {
    }

    /** Whether the key is held; no keyboard is attached to the stand-in, so none is. */
    public static boolean isKeyDown(int key) {
        return false;
    }

    /** What kind of input a key is. */
    public enum Type {
        MOUSE
    }

    /** One key or mouse button: its kind and code. */
    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }
    }
}
