// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block.state.properties;

/** The sound a note block plays over a block; only recorded on block properties here. */
public enum NoteBlockInstrument {
    HARP,
    BASEDRUM,
    BASS,
    IRON_XYLOPHONE
}
