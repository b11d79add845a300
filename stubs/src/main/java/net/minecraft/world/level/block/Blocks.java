// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

import org.jspecify.annotations.Nullable;

/**
 * The vanilla blocks Hextale, its tests and its data name. Each registers into
 * BuiltInRegistries.BLOCK under "minecraft:<name>" when this class initialises.
 */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block STONE = register("stone", Block::new, stone(1.5F, 6.0F));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, stone(2.0F, 6.0F));
    public static final Block GRASS_BLOCK = register("grass_block", GrassBlock::new, soil(0.6F).randomTicks().sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Block::new, soil(0.5F));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, soil(0.5F));
    public static final Block PODZOL = register("podzol", Block::new, soil(0.5F));
    public static final Block MYCELIUM = register("mycelium", Block::new, soil(0.6F).randomTicks().sound(SoundType.GRASS));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, soil(0.65F).sound(SoundType.GRASS));
    public static final Block FARMLAND = register("farmland", FarmlandBlock::new, soil(0.6F).randomTicks());
    public static final Block MUD = register("mud", Block::new, soil(0.5F));
    public static final Block CLAY = register("clay", Block::new, soil(0.6F));
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, soil(0.1F).sound(SoundType.MOSS));
    public static final Block SAND = register("sand", Block::new, soil(0.5F).sound(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", Block::new, soil(0.6F));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, soil(0.5F).sound(SoundType.SAND));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, soil(0.5F).sound(SoundType.SAND));
    public static final Block NETHERRACK = register("netherrack", Block::new, stone(0.4F, 0.4F));
    public static final Block OBSIDIAN = register("obsidian", Block::new, stone(50.0F, 1200.0F));
    public static final Block MAGMA_BLOCK = register("magma_block", MagmaBlock::new, stone(0.5F, 0.5F).lightLevel(state -> 3));
    public static final Block GLASS = register("glass", TransparentBlock::new,
            Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block IRON_ORE = register("iron_ore", Block::new, stone(3.0F, 3.0F));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block::new,
            stone(4.5F, 3.0F).sound(SoundType.DEEPSLATE));
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", Block::new, stone(5.0F, 6.0F));
    public static final Block IRON_BLOCK = register("iron_block", Block::new, stone(5.0F, 6.0F).sound(SoundType.METAL));
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new,
            stone(5.0F, 6.0F).sound(SoundType.METAL));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Block::new, stone(1.5F, 1.5F));
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", Block::new,
            stone(1.5F, 1.5F).randomTicks().pushReaction(PushReaction.POPPED));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", Block::new,
            Properties.of().strength(1.5F).noOcclusion().lightLevel(state -> 5).sound(SoundType.AMETHYST_CLUSTER)
                    .pushReaction(PushReaction.POPPED));

    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, wood(2.0F));
    public static final Block MANGROVE_LOG = register("mangrove_log", RotatedPillarBlock::new, wood(2.0F));
    public static final Block CRIMSON_STEM = register("crimson_stem", RotatedPillarBlock::new, wood(2.0F));
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, wood(2.0F).strength(2.0F, 3.0F));
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new,
            Properties.of().strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                    .pushReaction(PushReaction.POPPED));
    public static final Block OAK_SAPLING = register("oak_sapling",
            p -> new SaplingBlock(TreeGrower.OAK, p), plant().randomTicks());
    public static final Block DARK_OAK_SAPLING = register("dark_oak_sapling",
            p -> new SaplingBlock(TreeGrower.DARK_OAK, p), plant().randomTicks());

    public static final Block WHEAT = register("wheat", CropBlock::new, plant().randomTicks());
    public static final Block MELON = register("melon", Block::new, wood(1.0F));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", AttachedStemBlock::new, plant());
    /**
     * Sugar cane and cactus are plain Blocks here, so their random ticks do nothing; Minecraft
     * uses growing SugarCaneBlock and CactusBlock classes.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", Block::new, plant().randomTicks());
    public static final Block CACTUS = register("cactus", Block::new,
            Properties.of().strength(0.4F).randomTicks().pushReaction(PushReaction.POPPED));
    public static final Block BEE_NEST = register("bee_nest", BeehiveBlock::new, wood(0.3F));

    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), liquid());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), liquid().lightLevel(state -> 15));
    /**
     * Fire here is a plain BaseFireBlock, which does not spread or age; Minecraft registers it as
     * a FireBlock.
     */
    public static final Block FIRE = register("fire", BaseFireBlock::new, fire().lightLevel(state -> 15));
    public static final Block SOUL_FIRE = register("soul_fire", SoulFireBlock::new, fire().lightLevel(state -> 10));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new,
            wood(2.0F).noOcclusion().lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new,
            wood(2.0F).noOcclusion().lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 10 : 0));

    /**
     * A plain Block here, without the filling behaviour of Minecraft's CauldronBlock.
     */
    public static final Block CAULDRON = register("cauldron", Block::new, stone(2.0F, 2.0F).noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", LayeredCauldronBlock::new,
            stone(2.0F, 2.0F).noOcclusion());
    public static final CopperBlockSet LIGHTNING_ROD = new CopperBlockSet(lightningRods());
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new,
            stone(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion());
    public static final Block FLOWER_POT = register("flower_pot", p -> new FlowerPotBlock(null, () -> AIR, p),
            Properties.of().instabreak().noOcclusion().pushReaction(PushReaction.POPPED));

    public static final Block CRAFTING_TABLE = register("crafting_table", CraftingTableBlock::new, wood(2.5F));
    public static final Block GRINDSTONE = register("grindstone", GrindstoneBlock::new, stone(2.0F, 6.0F));
    /**
     * Chest, barrel and the three furnaces share ContainerBlock here, which only creates the block
     * entity; Minecraft gives each its own block class with facing and a menu.
     */
    public static final Block CHEST = register("chest", p -> new ContainerBlock(() -> BlockEntityType.CHEST, p),
            wood(2.5F));
    public static final Block BARREL = register("barrel", p -> new ContainerBlock(() -> BlockEntityType.BARREL, p),
            wood(2.5F));
    public static final Block FURNACE = register("furnace", p -> new ContainerBlock(() -> BlockEntityType.FURNACE, p),
            stone(3.5F, 3.5F));
    public static final Block BLAST_FURNACE = register("blast_furnace",
            p -> new ContainerBlock(() -> BlockEntityType.BLAST_FURNACE, p), stone(3.5F, 3.5F));
    public static final Block SMOKER = register("smoker", p -> new ContainerBlock(() -> BlockEntityType.SMOKER, p),
            stone(3.5F, 3.5F));

    private Blocks() {
    }

    /** The rods, each weathering into the next; registered from the last stage back. */
    private static WeatheringCopperBlocks lightningRods() {
        Block oxidized = register("oxidized_lightning_rod", p -> new WeatheringRodBlock(null, p), rod());
        Block weathered = register("weathered_lightning_rod", p -> new WeatheringRodBlock(oxidized, p), rod());
        Block exposed = register("exposed_lightning_rod", p -> new WeatheringRodBlock(weathered, p), rod());
        Block unaffected = register("lightning_rod", p -> new WeatheringRodBlock(exposed, p), rod());
        return new WeatheringCopperBlocks(unaffected, exposed, weathered, oxidized);
    }

    private static Properties rod() {
        return stone(3.0F, 6.0F).sound(SoundType.COPPER).noOcclusion();
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** Stone-like: needs the right tool to drop anything. */
    private static Properties stone(float hardness, float resistance) {
        return Properties.of().requiresCorrectToolForDrops().strength(hardness, resistance);
    }

    private static Properties soil(float strength) {
        return Properties.of().strength(strength).sound(SoundType.GRAVEL);
    }

    private static Properties wood(float strength) {
        return Properties.of().strength(strength).sound(SoundType.WOOD).ignitedByLava();
    }

    private static Properties plant() {
        return Properties.of().noCollision().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.POPPED);
    }

    private static Properties liquid() {
        return Properties.of().replaceable().noCollision().strength(100.0F).noLootTable()
                .pushReaction(PushReaction.POPPED);
    }

    private static Properties fire() {
        return Properties.of().replaceable().noCollision().instabreak().noLootTable()
                .pushReaction(PushReaction.POPPED);
    }

    /** A copper lightning rod that weathers into the next rod, keeping its facing. */
    private static final class WeatheringRodBlock extends LightningRodBlock implements WeatheringCopper {
        private final @Nullable Block next;

        WeatheringRodBlock(@Nullable Block next, Properties properties) {
            super(properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return next == null ? Optional.empty()
                    : Optional.of(next.defaultBlockState().setValue(FACING, state.getValue(FACING)));
        }
    }

    /** A still source of one fluid. Nothing flows here. */
    private static final class LiquidBlock extends Block {
        private final Fluid fluid;

        LiquidBlock(Fluid fluid, Properties properties) {
            super(properties);
            this.fluid = fluid;
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            // Every state gives the fluid's default state; Minecraft's LiquidBlock picks the fluid
            // state from the block's LEVEL property.
            return fluid.defaultFluidState();
        }
    }

    /** Soul fire burns only on soul sand and soul soil. */
    private static final class SoulFireBlock extends BaseFireBlock {
        SoulFireBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            // Checks the two blocks directly, where Minecraft checks the soul fire base blocks
            // tag.
            BlockState below = level.getBlockState(pos.below());
            return below.is(SOUL_SAND) || below.is(SOUL_SOIL);
        }
    }

    /** A block whose block entity is a container of the given type (chests, barrels, furnaces). */
    private static final class ContainerBlock extends BaseEntityBlock {
        private final Supplier<BlockEntityType<?>> type;

        ContainerBlock(Supplier<BlockEntityType<?>> type, Properties properties) {
            super(properties);
            this.type = type;
        }

        @Override
        public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.get().create(pos, state);
        }
    }
}
