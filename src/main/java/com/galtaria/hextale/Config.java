/*
 * Declares four integer settings for the lightning-through-amethyst reaction on one shared builder
 * and seals them into SPEC, which Hextale registers as a synced config.
 */
package com.galtaria.hextale;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Hextale's synced config. These numbers tune the lightning-through-amethyst
 * reaction; the config is registered as SYNCED, so every client gets the
 * server's values on join.
 */
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Defaults to 1, the same as MAX_ORBS, so the two bounds start out equal; both accept 0 to 16.
     */
    public static final ModConfigSpec.IntValue MIN_ORBS = BUILDER
            .comment("Fewest unstable hextech orbs each amethyst block or cluster shatters into when lightning runs through it.")
            .translation("hextale.configuration.minOrbs")
            .defineInRange("minOrbs", 1, 0, 16);

    public static final ModConfigSpec.IntValue MAX_ORBS = BUILDER
            .comment("Most unstable hextech orbs each amethyst block or cluster shatters into when lightning runs through it.")
            .translation("hextale.configuration.maxOrbs")
            .defineInRange("maxOrbs", 1, 0, 16);

    public static final ModConfigSpec.IntValue CHAIN_RADIUS = BUILDER
            .comment("How far (in blocks, every way from the struck block) lightning runs on through touching amethyst.")
            .translation("hextale.configuration.chainRadius")
            .defineInRange("chainRadius", 5, 0, 16);

    public static final ModConfigSpec.IntValue MAX_CHAIN = BUILDER
            .comment("Most amethyst blocks and clusters one strike shatters.")
            .translation("hextale.configuration.maxChain")
            .defineInRange("maxChain", 125, 1, 1024);

    /**
     * Built after every define call because static fields initialise from top to bottom. A setting
     * defined below this line would not be part of the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {}
}
