// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.material;

/** A block's colour on maps; maps are not drawn, so a colour is only its name. */
public final class MapColor {
    /**
     * Unlike Minecraft, where each MapColor carries a numeric id and an RGB value, these instances
     * hold no data and differ only by identity.
     */
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_BROWN = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor();
    public static final MapColor COLOR_MAGENTA = new MapColor();
    public static final MapColor COLOR_ORANGE = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor DEEPSLATE = new MapColor();
    public static final MapColor GLOW_LICHEN = new MapColor();
    public static final MapColor GOLD = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor NONE = new MapColor();
    public static final MapColor QUARTZ = new MapColor();
    public static final MapColor SAND = new MapColor();
    public static final MapColor SNOW = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor TERRACOTTA_BLUE = new MapColor();
    public static final MapColor TERRACOTTA_BROWN = new MapColor();
    public static final MapColor TERRACOTTA_GRAY = new MapColor();
    public static final MapColor TERRACOTTA_WHITE = new MapColor();
    public static final MapColor WOOD = new MapColor();

    private MapColor() {}
}
