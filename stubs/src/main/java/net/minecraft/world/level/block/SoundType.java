// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

/** The sounds a block makes; only named here, since nothing plays them. */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster");
    public static final SoundType CALCITE = new SoundType("calcite");
    public static final SoundType CHERRY_LEAVES = new SoundType("cherry_leaves");
    public static final SoundType CHERRY_SAPLING = new SoundType("cherry_sapling");
    public static final SoundType CHERRY_WOOD = new SoundType("cherry_wood");
    public static final SoundType CHERRY_WOOD_HANGING_SIGN = new SoundType("cherry_wood_hanging_sign");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType COPPER_GRATE = new SoundType("copper_grate");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType MOSS = new SoundType("moss");
    public static final SoundType MOSS_CARPET = new SoundType("moss_carpet");
    public static final SoundType MUD_BRICKS = new SoundType("mud_bricks");
    public static final SoundType POLISHED_DEEPSLATE = new SoundType("polished_deepslate");
    public static final SoundType POLISHED_TUFF = new SoundType("polished_tuff");
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block");
    public static final SoundType SPORE_BLOSSOM = new SoundType("spore_blossom");
    public static final SoundType TUFF = new SoundType("tuff");
    public static final SoundType TUFF_BRICKS = new SoundType("tuff_bricks");

    private final String name;

    /**
     * The game's SoundType is built from a volume, a pitch and five sound events (break, step,
     * place, hit, fall), but this stub keeps only a name.
     */
    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
