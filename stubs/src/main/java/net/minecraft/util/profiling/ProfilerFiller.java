// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util.profiling;

/** Timing sections of work; nothing is timed here. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
