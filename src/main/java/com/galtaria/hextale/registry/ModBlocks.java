/*
 * Holds the mod's block registrations. Each public constant adds one named entry to a single
 * deferred register under the hextale namespace, pairing a constructor or factory lambda with a
 * supplier of block properties. Nothing is built when the class loads: the register creates each
 * block, and calls its properties supplier, only after register has attached it to the mod event
 * bus and the block registry event fires. Shared property recipes live in private helpers that
 * return a new builder on every call, so callers can chain overrides such as a sound or strength
 * without affecting other blocks. The stair factories call get() on their base block, so they rely
 * on entries being built in declaration order.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.block.AlembicBlock;
import com.galtaria.hextale.block.ArcSpireBlock;
import com.galtaria.hextale.block.AxolotlTankBlock;
import com.galtaria.hextale.block.BigEssenceJarBlock;
import com.galtaria.hextale.block.BrassPipeBlock;
import com.galtaria.hextale.block.ChalkMarkBlock;
import com.galtaria.hextale.block.ChemBurnerBlock;
import com.galtaria.hextale.block.ChemStillBlock;
import com.galtaria.hextale.block.CreativeEssenceTankBlock;
import com.galtaria.hextale.block.CrucibleBlock;
import com.galtaria.hextale.block.CrystalBatteryBlock;
import com.galtaria.hextale.block.DrainValveBlock;
import com.galtaria.hextale.block.EssenceTankBlock;
import com.galtaria.hextale.block.FieldWardBlock;
import com.galtaria.hextale.block.GreedyFunnelBlock;
import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.block.HexFurnaceBlock;
import com.galtaria.hextale.block.HexPylonBlock;
import com.galtaria.hextale.block.HexSawmillBlock;
import com.galtaria.hextale.block.HexWispBlock;
import com.galtaria.hextale.block.HexWorkbenchBlock;
import com.galtaria.hextale.block.HexcoreBlock;
import com.galtaria.hextale.block.HextechAltarBlock;
import com.galtaria.hextale.block.HextechLampBlock;
import com.galtaria.hextale.block.LabBenchBlock;
import com.galtaria.hextale.block.LapidaryBlock;
import com.galtaria.hextale.block.MagicLeavesBlock;
import com.galtaria.hextale.block.MagicSaplingBlock;
import com.galtaria.hextale.block.MiasmaVentBlock;
import com.galtaria.hextale.block.NullstoneBlock;
import com.galtaria.hextale.block.PedestalBlock;
import com.galtaria.hextale.block.PinkBrazierBlock;
import com.galtaria.hextale.block.PumpBlock;
import com.galtaria.hextale.block.ResearchTableBlock;
import com.galtaria.hextale.block.RuneShacklesBlock;
import com.galtaria.hextale.block.RuneSteleBlock;
import com.galtaria.hextale.block.SeparatorBlock;
import com.galtaria.hextale.block.ShimmerbloomBlock;
import com.galtaria.hextale.block.WhirlReaperBlock;
import com.galtaria.hextale.block.XpCondenserBlock;
import com.galtaria.hextale.multiblock.MultiblockPartBlock;
import com.galtaria.hextale.transport.PylonKind;

import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A static holder only. The private constructor blocks instances, and each block is reached
 * through its DeferredBlock constant, whose get() works only after the register has run.
 */
public final class ModBlocks {

    /**
     * The one register that every constant below feeds into. The string is the namespace, so the
     * research table becomes hextale:research_table. Entries added here do nothing until
     * register(IEventBus) hands this object to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("hextale");

    /**
     * Every state of ResearchTableBlock must carry LIT, because the light function calls getValue
     * on each state. The single-argument strength sets both hardness and blast resistance to 2.5.
     * ignitedByLava lets nearby lava set it alight, as it does for wooden blocks.
     */
    public static final DeferredBlock<ResearchTableBlock> RESEARCH_TABLE = BLOCKS.registerBlock(
            "research_table",
            ResearchTableBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
                    // soft light while the table is lit
                    .lightLevel(state -> state.getValue(ResearchTableBlock.LIT) ? 7 : 0)
                    .pushReaction(PushReaction.IMMOVEABLE));

    /**
     * A lit alembic emits 5 and an unlit one emits 0, read from AlembicBlock.LIT. The copper sound
     * and gold map colour match the other brass fittings, such as the separator, valve and pump.
     */
    public static final DeferredBlock<AlembicBlock> ALEMBIC = BLOCKS.registerBlock(
            "alembic",
            AlembicBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.5F)
                    .sound(SoundType.COPPER)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(AlembicBlock.LIT) ? 5 : 0));

    /**
     * Same brass-fitting profile as the alembic but with no light function, so every state emits
     * no light.
     */
    public static final DeferredBlock<SeparatorBlock> SEPARATOR = BLOCKS.registerBlock(
            "separator",
            SeparatorBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.5F)
                    .sound(SoundType.COPPER)
                    .noOcclusion());

    /**
     * Strength 0.3 gives both hardness and blast resistance 0.3, the same single-number form
     * vanilla glass uses. noOcclusion stops the tank from hiding the faces of the blocks next to
     * it.
     */
    public static final DeferredBlock<EssenceTankBlock> ESSENCE_TANK = BLOCKS.registerBlock(
            "essence_tank",
            EssenceTankBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion());

    /**
     * MapColor.NONE leaves the jar transparent on maps, and strength 0.6 serves as both hardness
     * and blast resistance.
     */
    public static final DeferredBlock<BigEssenceJarBlock> BIG_ESSENCE_JAR = BLOCKS.registerBlock(
            "big_essence_jar",
            BigEssenceJarBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(0.6F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .noLootTable()); // no drops

    /**
     * Shares the big jar's profile exactly: 0.6 strength, glass sound, no loot table and no map
     * colour.
     */
    public static final DeferredBlock<MultiblockPartBlock> MULTIBLOCK_PART = BLOCKS.registerBlock(
            "multiblock_part",
            MultiblockPartBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(0.6F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .noLootTable());

    /**
     * A strength of 1.0 makes the pipe quicker to break than the 1.5 brass machines around it, and
     * noOcclusion stops it hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<BrassPipeBlock> BRASS_PIPE = BLOCKS.registerBlock(
            "brass_pipe",
            BrassPipeBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion());

    /**
     * A destroy time of -1 is the vanilla marker for a block no tool can mine. The 3,600,000 blast
     * resistance matches bedrock, so explosions cannot remove it either.
     */
    public static final DeferredBlock<CreativeEssenceTankBlock> CREATIVE_ESSENCE_TANK =
            BLOCKS.registerBlock("creative_essence_tank", CreativeEssenceTankBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_MAGENTA)
                            .strength(-1.0F, 3_600_000.0F) // unbreakable
                            .sound(SoundType.GLASS)
                            .noOcclusion()
                            .noLootTable()); // nothing to drop

    /**
     * Same brass-fitting profile, with the pipe's lower 1.0 strength instead of the 1.5 used by
     * the pump and alembic.
     */
    public static final DeferredBlock<DrainValveBlock> DRAIN_VALVE = BLOCKS.registerBlock(
            "drain_valve", DrainValveBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion());

    public static final DeferredBlock<PumpBlock> PUMP = BLOCKS.registerBlock(
            "pump", PumpBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.5F)
                    .sound(SoundType.COPPER)
                    .noOcclusion());

    // ---- Magic stone palette ----

    public static final DeferredBlock<Block> MAGIC_STONE = BLOCKS.registerBlock(
            "magic_stone",
            Block::new,
            () -> magicStoneProperties().sound(SoundType.TUFF));

    /**
     * Starts from the shared magic stone recipe and only swaps the sound. The map colour,
     * note-block instrument, tool requirement and 2.0/6.0 strength all come from
     * magicStoneProperties.
     */
    public static final DeferredBlock<Block> POLISHED_MAGIC_STONE = BLOCKS.registerBlock(
            "polished_magic_stone",
            Block::new,
            () -> magicStoneProperties().sound(SoundType.POLISHED_TUFF));

    /**
     * Brick strength is 2.5 hardness and 6.0 resistance, which overrides the 2.0 hardness of the
     * stone base it is built on.
     */
    public static final DeferredBlock<Block> MAGIC_BRICKS = BLOCKS.registerBlock(
            "magic_bricks",
            Block::new,
            () -> ModBlocks.brickProperties());

    /**
     * The stair factory calls MAGIC_BRICKS.get() while this block is being constructed, so the
     * bricks must already be registered. They are, because they are declared above and the
     * register builds entries in the order they were added. Swapping these two fields would make
     * get() fail during registration.
     */
    public static final DeferredBlock<StairBlock> MAGIC_BRICK_STAIRS = BLOCKS.registerBlock(
            "magic_brick_stairs",
            properties -> new StairBlock(MAGIC_BRICKS.get().defaultBlockState(), properties),
            () -> ModBlocks.brickProperties());

    /**
     * The slab and wall reuse the same brick recipe, so they mine and resist blasts exactly like
     * the full block.
     */
    public static final DeferredBlock<SlabBlock> MAGIC_BRICK_SLAB = BLOCKS.registerBlock(
            "magic_brick_slab",
            SlabBlock::new,
            () -> ModBlocks.brickProperties());

    /**
     * forceSolidOn sets the legacy solid flag, which a wall's partial shape would not otherwise
     * get, just as vanilla walls do.
     */
    public static final DeferredBlock<WallBlock> MAGIC_BRICK_WALL = BLOCKS.registerBlock(
            "magic_brick_wall",
            WallBlock::new,
            () -> ModBlocks.brickProperties().forceSolidOn());

    public static final DeferredBlock<Block> CHISELED_MAGIC_BRICKS = BLOCKS.registerBlock(
            "chiseled_magic_bricks",
            Block::new,
            () -> ModBlocks.brickProperties());

    // ---- The Hextech altar ----

    public static final DeferredBlock<HextechAltarBlock> HEXTECH_ALTAR = BLOCKS.registerBlock(
            "hextech_altar",
            HextechAltarBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(3.5F, 9.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 6) // always faintly aglow
    );

    /**
     * Constant light 3, half the altar's 6, with 2.5 hardness and 6.0 blast resistance.
     */
    public static final DeferredBlock<PedestalBlock> PEDESTAL = BLOCKS.registerBlock(
            "pedestal",
            PedestalBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 3));

    /**
     * At 11 this is the brightest of the altar group. Unlike the deepslate-coloured altar and
     * pedestal, it uses the sand map colour of the magic stone palette.
     */
    public static final DeferredBlock<HexcoreBlock> HEXCORE = BLOCKS.registerBlock(
            "hexcore",
            HexcoreBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(3.5F, 9.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 11));

    /**
     * The stele is never fully dark: LIT set to true emits 9, and false still emits 2.
     */
    public static final DeferredBlock<RuneSteleBlock> RUNE_STELE = BLOCKS.registerBlock(
            "rune_stele", RuneSteleBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(RuneSteleBlock.LIT) ? 9 : 2));

    /**
     * A non-solid light source of constant level 13. replaceable lets a placed block overwrite it,
     * noCollision lets entities pass through it, instabreak gives zero hardness, and with no loot
     * table, breaking it leaves nothing.
     */
    public static final DeferredBlock<HexWispBlock> HEX_WISP = BLOCKS.registerBlock(
            "hex_wisp",
            HexWispBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .replaceable()
                    .noCollision()
                    .instabreak()
                    .noLootTable()
                    .lightLevel(state -> 13)
                    .sound(SoundType.AMETHYST_CLUSTER)
                    .pushReaction(PushReaction.POPPED));

    /**
     * Full light 15 in every state. Strength 3.5 is both hardness and blast resistance, and
     * requiresCorrectToolForDrops means breaking it with the wrong tool drops nothing.
     */
    public static final DeferredBlock<HextechLampBlock> HEXTECH_LAMP = BLOCKS.registerBlock(
            "hextech_lamp",
            HextechLampBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5F)
                    .sound(SoundType.LANTERN)
                    .lightLevel(state -> 15)
                    .noOcclusion()
                    .pushReaction(PushReaction.POPPED)
                    .requiresCorrectToolForDrops());

    // ---- Forges ----

    public static final DeferredBlock<HexFurnaceBlock> HEX_FURNACE = BLOCKS.registerBlock(
            "hex_furnace",
            HexFurnaceBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BLUE)
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.TUFF_BRICKS)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(HexFurnaceBlock.LIT) ? 13 : 3));

    /**
     * The furnace above still glows 3 when idle, but the foundry emits nothing until LIT is true,
     * and then emits 13.
     */
    public static final DeferredBlock<HexFoundryBlock> HEX_FOUNDRY = BLOCKS.registerBlock(
            "hex_foundry",
            HexFoundryBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(HexFoundryBlock.LIT) ? 13 : 0));

    // ---- Fire bricks ----

    public static final DeferredBlock<Block> FIRE_BRICKS = BLOCKS.registerBlock(
            "fire_bricks",
            Block::new,
            () -> fireBrickProperties());

    /**
     * Same ordering rule as the magic brick stairs: FIRE_BRICKS.get() runs inside this factory, so
     * FIRE_BRICKS must stay declared above this field.
     */
    public static final DeferredBlock<StairBlock> FIRE_BRICK_STAIRS = BLOCKS.registerBlock(
            "fire_brick_stairs",
            properties -> new StairBlock(FIRE_BRICKS.get().defaultBlockState(), properties),
            () -> fireBrickProperties());

    /**
     * The slab and wall share fireBrickProperties, so they match the full block's hardness, tool
     * rule and mud brick sound.
     */
    public static final DeferredBlock<SlabBlock> FIRE_BRICK_SLAB = BLOCKS.registerBlock(
            "fire_brick_slab",
            SlabBlock::new,
            () -> fireBrickProperties());

    /**
     * forceSolidOn marks the wall solid, as with the magic brick wall.
     */
    public static final DeferredBlock<WallBlock> FIRE_BRICK_WALL = BLOCKS.registerBlock(
            "fire_brick_wall",
            WallBlock::new,
            () -> fireBrickProperties().forceSolidOn());

    /**
     * Constant light 4. With no tool requirement, it drops whatever it is broken with.
     */
    public static final DeferredBlock<HexWorkbenchBlock> HEX_WORKBENCH = BLOCKS.registerBlock(
            "hex_workbench",
            HexWorkbenchBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .lightLevel(state -> 4));

    /**
     * Strength 2.5 for both hardness and blast resistance. Unlike the wooden workbench and
     * lapidary, it drops only when mined with the correct tool.
     */
    public static final DeferredBlock<CrucibleBlock> CRUCIBLE = BLOCKS.registerBlock(
            "crucible",
            CrucibleBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.5F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .requiresCorrectToolForDrops());

    /**
     * The registry name hex_lapidary is what worlds store for placed blocks. Renaming that string
     * orphans existing blocks, while renaming the field or the class does not.
     */
    public static final DeferredBlock<LapidaryBlock> HEX_LAPIDARY = BLOCKS.registerBlock(
            "hex_lapidary",
            LapidaryBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion());

    // ---- Ores ----

    public static final DeferredBlock<DropExperienceBlock> SPHALERITE_ORE = BLOCKS.registerBlock(
            "sphalerite_ore",
            properties -> new DropExperienceBlock(ConstantInt.of(0), properties),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE));

    /**
     * ofFullCopy takes every property of vanilla deepslate iron ore, including its hardness, sound
     * and tool requirement. ConstantInt.of(0) makes this DropExperienceBlock award zero experience
     * on every break, the same as both sphalerite ores.
     */
    public static final DeferredBlock<DropExperienceBlock> DEEPSLATE_SPHALERITE_ORE = BLOCKS.registerBlock(
            "deepslate_sphalerite_ore",
            properties -> new DropExperienceBlock(ConstantInt.of(0), properties),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE));

    // ---- Metal storage blocks ----

    public static final DeferredBlock<Block> RAW_ZINC_BLOCK = BLOCKS.registerBlock(
            "raw_zinc_block",
            Block::new,
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.RAW_IRON_BLOCK)
                    .mapColor(MapColor.COLOR_LIGHT_GRAY));

    /**
     * Copies the vanilla iron block's properties, then replaces only the map colour; the later
     * mapColor call overwrites the copied one.
     */
    public static final DeferredBlock<Block> ZINC_BLOCK = BLOCKS.registerBlock(
            "zinc_block",
            Block::new,
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .mapColor(MapColor.COLOR_LIGHT_GRAY));

    /**
     * Same iron block copy, with a blue map colour instead of light grey.
     */
    public static final DeferredBlock<Block> HEXSTEEL_BLOCK = BLOCKS.registerBlock(
            "hexsteel_block",
            Block::new,
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .mapColor(MapColor.COLOR_BLUE));

    /**
     * Built from scratch rather than copied, with hardness 4.0, blast resistance 6.0 and the
     * copper sound used across the brass blocks.
     */
    public static final DeferredBlock<Block> BRASS_BLOCK = BLOCKS.registerBlock(
            "brass_block",
            Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(4.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .requiresCorrectToolForDrops());

    // ---- Pylons ----

    public static final DeferredBlock<HexPylonBlock> GATHERING_PYLON = BLOCKS.registerBlock(
            "gathering_pylon", p -> new HexPylonBlock(PylonKind.GATHERING, p),
            () -> pylonProperties());

    /**
     * Identical to the gathering pylon except for the PylonKind passed to the shared HexPylonBlock
     * class. The kind and the properties are the only constructor arguments.
     */
    public static final DeferredBlock<HexPylonBlock> SENDING_PYLON = BLOCKS.registerBlock(
            "sending_pylon", p -> new HexPylonBlock(PylonKind.SENDING, p),
            () -> pylonProperties());

    /**
     * The relay pylon does not use pylonProperties. It has a calcite sound, a white terracotta map
     * colour and 2.0/6.0 strength, but keeps the same constant light of 5.
     */
    public static final DeferredBlock<HexPylonBlock> RELAY_PYLON = BLOCKS.registerBlock(
            "relay_pylon", p -> new HexPylonBlock(PylonKind.RELAY, p),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.CALCITE)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 5));

    /**
     * Unlike the other pylons, this one has no tool requirement, so it drops however it is broken.
     * A strength of 1.5 is both hardness and blast resistance.
     */
    public static final DeferredBlock<HexPylonBlock> SIPHON_PYLON = BLOCKS.registerBlock(
            "siphon_pylon", p -> new HexPylonBlock(PylonKind.SIPHON, p),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.5F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .lightLevel(state -> 5));

    /**
     * Another HexPylonBlock, set apart by PylonKind.SORTING, with a copper sound, 3.0/6.0 strength
     * and constant light 6.
     */
    public static final DeferredBlock<HexPylonBlock> SORTING_MATRIX = BLOCKS.registerBlock(
            "sorting_matrix", p -> new HexPylonBlock(PylonKind.SORTING, p),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 6));

    /**
     * Takes its sand map colour, instrument and tool requirement from magicStoneProperties, then
     * overrides the strength to 2.5/6.0 and the sound to copper.
     */
    public static final DeferredBlock<WhirlReaperBlock> WHIRL_REAPER = BLOCKS.registerBlock(
            "whirl_reaper", WhirlReaperBlock::new,
            () -> magicStoneProperties()
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion()
                    .lightLevel(state -> 4));

    /**
     * Wood sound, no tool requirement, constant light 4.
     */
    public static final DeferredBlock<HexSawmillBlock> HEX_SAWMILL = BLOCKS.registerBlock(
            "hex_sawmill", HexSawmillBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .lightLevel(state -> 4));

    /**
     * Needs the correct tool and has no light function, so it stays dark in every state.
     */
    public static final DeferredBlock<ArcSpireBlock> ARC_SPIRE = BLOCKS.registerBlock(
            "arc_spire", ArcSpireBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .requiresCorrectToolForDrops()
                    .noOcclusion());

    /**
     * Without a noOcclusion call, the block is treated as able to occlude the faces of
     * neighbouring blocks.
     */
    public static final DeferredBlock<RuneShacklesBlock> RUNE_SHACKLES = BLOCKS.registerBlock(
            "rune_shackles", RuneShacklesBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .requiresCorrectToolForDrops());

    /**
     * Glass sound with no tool requirement, hardness 2.0 and blast resistance 6.0.
     */
    public static final DeferredBlock<XpCondenserBlock> XP_CONDENSER = BLOCKS.registerBlock(
            "xp_condenser", XpCondenserBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.GLASS)
                    .noOcclusion());

    public static final DeferredBlock<MiasmaVentBlock> MIASMA_VENT = BLOCKS.registerBlock(
            "miasma_vent", MiasmaVentBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .requiresCorrectToolForDrops());

    /**
     * Magic stone base with a polished tuff sound, 2.5/6.0 strength and constant light 7.
     */
    public static final DeferredBlock<FieldWardBlock> FIELD_WARD = BLOCKS.registerBlock(
            "field_ward", FieldWardBlock::new,
            () -> magicStoneProperties()
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.POLISHED_TUFF)
                    .noOcclusion()
                    .lightLevel(state -> 7));

    public static final DeferredBlock<GreedyFunnelBlock> GREEDY_FUNNEL = BLOCKS.registerBlock(
            "greedy_funnel", GreedyFunnelBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .requiresCorrectToolForDrops()
                    .noOcclusion());

    // ---- Magic stone structural blocks ----

    public static final DeferredBlock<Block> WHORLED_MAGIC_STONE = BLOCKS.registerBlock(
            "whorled_magic_stone", Block::new,
            () -> magicStoneProperties().sound(SoundType.POLISHED_TUFF));

    /**
     * RotatedPillarBlock adds an axis state, so the pillar can lie along any axis while sharing
     * one properties set.
     */
    public static final DeferredBlock<RotatedPillarBlock> MAGIC_STONE_PILLAR = BLOCKS.registerBlock(
            "magic_stone_pillar", RotatedPillarBlock::new,
            () -> magicStoneProperties().sound(SoundType.POLISHED_TUFF));

    /**
     * A see-through metal block. The three false predicates stop mobs spawning on it, stop it
     * conducting redstone power and stop it suffocating entities inside it.
     */
    public static final DeferredBlock<TransparentBlock> BRASS_GRATE = BLOCKS.registerBlock(
            "brass_grate", TransparentBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.COPPER_GRATE)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .isValidSpawn((s, g, p, e) -> false)
                    .isRedstoneConductor((s, g, p) -> false)
                    .isSuffocating((s, g, p) -> false));

    // ---- Magic wood set, using cherry wood sounds ----

    public static final net.minecraft.world.level.block.state.properties.BlockSetType MAGIC_SET =
            new net.minecraft.world.level.block.state.properties.BlockSetType(
                    "hextale_magic",
                    true, true, true,
                    net.minecraft.world.level.block.state.properties.BlockSetType.PressurePlateSensitivity.EVERYTHING,
                    SoundType.CHERRY_WOOD,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_DOOR_CLOSE,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_DOOR_OPEN,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_TRAPDOOR_CLOSE,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_TRAPDOOR_OPEN,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_PRESSURE_PLATE_CLICK_OFF,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_PRESSURE_PLATE_CLICK_ON,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_BUTTON_CLICK_OFF,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_BUTTON_CLICK_ON);

    /**
     * Pairs MAGIC_SET with a wood type of the same name. The fence gate takes this type for its
     * cherry open and close sounds, while the door, trapdoor, button and plate take MAGIC_SET
     * directly. MAGIC_SET must be declared first, because static fields initialise top to bottom
     * and it would still be null here otherwise. Its EVERYTHING sensitivity lets the magic
     * pressure plate react to any entity, as wooden plates do.
     */
    public static final net.minecraft.world.level.block.state.properties.WoodType MAGIC_WOOD_TYPE =
            new net.minecraft.world.level.block.state.properties.WoodType(
                    "hextale_magic", MAGIC_SET, SoundType.CHERRY_WOOD,
                    SoundType.CHERRY_WOOD_HANGING_SIGN,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_FENCE_GATE_CLOSE,
                    net.minecraft.sounds.SoundEvents.CHERRY_WOOD_FENCE_GATE_OPEN);

    /**
     * The four log and wood variants differ only in registry name. ModBlocks::magicWoodProperties
     * is passed as the supplier itself, so each build gets a new builder with strength 2.0 for
     * both hardness and resistance.
     */
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_MAGIC_LOG = BLOCKS.registerBlock(
            "stripped_magic_log", RotatedPillarBlock::new, ModBlocks::magicWoodProperties);
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_MAGIC_WOOD = BLOCKS.registerBlock(
            "stripped_magic_wood", RotatedPillarBlock::new, ModBlocks::magicWoodProperties);
    public static final DeferredBlock<RotatedPillarBlock> MAGIC_LOG = BLOCKS.registerBlock(
            "magic_log", RotatedPillarBlock::new, ModBlocks::magicWoodProperties);
    public static final DeferredBlock<RotatedPillarBlock> MAGIC_WOOD = BLOCKS.registerBlock(
            "magic_wood", RotatedPillarBlock::new, ModBlocks::magicWoodProperties);
    /**
     * Planks and the blocks made from them override strength to 2.0 hardness and 3.0 blast
     * resistance, the same pair vanilla planks use.
     */
    public static final DeferredBlock<Block> MAGIC_PLANKS = BLOCKS.registerBlock(
            "magic_planks", Block::new, () -> magicWoodProperties().strength(2.0F, 3.0F));
    /**
     * Same get()-in-factory rule as the other stairs: MAGIC_PLANKS must be registered before this
     * entry, so it must stay declared above it.
     */
    public static final DeferredBlock<StairBlock> MAGIC_STAIRS = BLOCKS.registerBlock(
            "magic_stairs",
            p -> new StairBlock(MAGIC_PLANKS.get().defaultBlockState(), p),
            () -> magicWoodProperties().strength(2.0F, 3.0F));
    public static final DeferredBlock<SlabBlock> MAGIC_SLAB = BLOCKS.registerBlock(
            "magic_slab", SlabBlock::new, () -> magicWoodProperties().strength(2.0F, 3.0F));
    /**
     * FenceBlock handles its own connections; only the wood recipe and the plank strength are
     * supplied here.
     */
    public static final DeferredBlock<FenceBlock> MAGIC_FENCE = BLOCKS.registerBlock(
            "magic_fence", FenceBlock::new, () -> magicWoodProperties().strength(2.0F, 3.0F));
    /**
     * The gate takes the WoodType rather than the block set, and forceSolidOn marks it solid, as
     * vanilla gates are.
     */
    public static final DeferredBlock<FenceGateBlock> MAGIC_FENCE_GATE = BLOCKS.registerBlock(
            "magic_fence_gate", p -> new FenceGateBlock(MAGIC_WOOD_TYPE, p),
            () -> magicWoodProperties().strength(2.0F, 3.0F).forceSolidOn());
    /**
     * Strength 3.0 for both values, and noOcclusion so the door's thin panel does not hide the
     * faces of neighbouring blocks.
     */
    public static final DeferredBlock<DoorBlock> MAGIC_DOOR = BLOCKS.registerBlock(
            "magic_door", p -> new DoorBlock(MAGIC_SET, p),
            () -> magicWoodProperties().strength(3.0F).noOcclusion()
                    .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED));
    /**
     * isValidSpawn returning false keeps mobs from spawning on the trapdoor.
     */
    public static final DeferredBlock<TrapDoorBlock> MAGIC_TRAPDOOR = BLOCKS.registerBlock(
            "magic_trapdoor", p -> new TrapDoorBlock(MAGIC_SET, p),
            () -> magicWoodProperties().strength(3.0F).noOcclusion()
                    .isValidSpawn((s, g, p, e) -> false));
    /**
     * The 30 is how many ticks the button stays pressed, which is 1.5 seconds at 20 ticks per
     * second. This builder does not start from magicWoodProperties, so it has no map colour,
     * instrument or cherry break sound of its own; its click sounds come from MAGIC_SET.
     */
    public static final DeferredBlock<ButtonBlock> MAGIC_BUTTON = BLOCKS.registerBlock(
            "magic_button", p -> new ButtonBlock(MAGIC_SET, 30, p),
            () -> BlockBehaviour.Properties.of().noCollision().strength(0.5F)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED));
    /**
     * forceSolidOn together with noCollision lets entities walk through the plate while it still
     * counts as solid. A strength of 0.5 is both hardness and resistance.
     */
    public static final DeferredBlock<PressurePlateBlock> MAGIC_PRESSURE_PLATE = BLOCKS.registerBlock(
            "magic_pressure_plate", p -> new PressurePlateBlock(MAGIC_SET, p),
            () -> magicWoodProperties().forceSolidOn().noCollision().strength(0.5F)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED));

    /**
     * randomTicks lets the world deliver random ticks to MagicLeavesBlock. The three false
     * predicates keep mobs from spawning on the leaves, stop them suffocating entities and stop
     * them conducting redstone.
     */
    public static final DeferredBlock<MagicLeavesBlock> MAGIC_LEAVES = BLOCKS.registerBlock(
            "magic_leaves", MagicLeavesBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(0.2F)
                    .randomTicks()
                    .sound(SoundType.CHERRY_LEAVES)
                    .noOcclusion()
                    .isValidSpawn((s, g, p, e) -> false)
                    .isSuffocating((s, g, p) -> false)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED)
                    .isRedstoneConductor((s, g, p) -> false));

    /**
     * Random ticks reach MagicSaplingBlock, instabreak gives it zero hardness, and its light is a
     * constant 4.
     */
    public static final DeferredBlock<MagicSaplingBlock> MAGIC_SAPLING = BLOCKS.registerBlock(
            "magic_sapling", MagicSaplingBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .noCollision()
                    .randomTicks()
                    .instabreak()
                    .sound(SoundType.CHERRY_SAPLING)
                    .lightLevel(state -> 4)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED));

    /**
     * The first supplier names the vanilla empty pot this one returns to when emptied.
     * MAGIC_SAPLING is passed as a DeferredBlock, which is itself a supplier, so the sapling is
     * not resolved while this factory runs. The cast is needed because Blocks.FLOWER_POT is
     * declared as a plain Block. A light of 4 matches the loose sapling.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.FlowerPotBlock> POTTED_MAGIC_SAPLING =
            BLOCKS.registerBlock("potted_magic_sapling",
                    p -> new net.minecraft.world.level.block.FlowerPotBlock(
                            () -> (net.minecraft.world.level.block.FlowerPotBlock) Blocks.FLOWER_POT,
                            MAGIC_SAPLING, p),
                    () -> BlockBehaviour.Properties.of()
                            .instabreak().noOcclusion()
                            .lightLevel(state -> 4)
                            .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED));

    // ---- Flow-chemistry rig ----

    public static final DeferredBlock<ChemBurnerBlock> CHEM_BURNER = BLOCKS.registerBlock(
            "chem_burner", ChemBurnerBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(ChemBurnerBlock.LIT) ? 10 : 0));

    /** A multiface block that can cover any of the six faces. */
    public static final DeferredBlock<MultifaceBlock> CHEM_GLOW = BLOCKS.registerBlock(
            "chem_glow", MultifaceBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GLOW_LICHEN)
                    .replaceable()
                    .noCollision()
                    .instabreak()
                    .noLootTable()
                    .sound(SoundType.SLIME_BLOCK)
                    .lightLevel(GlowLichenBlock.emission(12))
                    .pushReaction(PushReaction.POPPED));

    /**
     * Besides the spawn, redstone and suffocation predicates, isViewBlocking returning false stops
     * this glass being treated as blocking vision.
     */
    public static final DeferredBlock<TransparentBlock> CHEM_GLASS = BLOCKS.registerBlock(
            "chem_glass", TransparentBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(0.6F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((s, g, p, e) -> false)
                    .isRedstoneConductor((s, g, p) -> false)
                    .isSuffocating((s, g, p) -> false)
                    .isViewBlocking((s, g, p) -> false));
    /**
     * IronBarsBlock provides the connecting pane shape, the same class vanilla glass panes use. A
     * strength of 0.3 matches the chem glass family's fragility.
     */
    public static final DeferredBlock<IronBarsBlock> CHEM_GLASS_PANE = BLOCKS.registerBlock(
            "chem_glass_pane", IronBarsBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion());

    // ---- Rusted plating ----

    public static final DeferredBlock<Block> RUSTED_PLATING = BLOCKS.registerBlock(
            "rusted_plating", Block::new, () -> platingProperties());
    /**
     * Same ordering rule as the other stairs: RUSTED_PLATING.get() runs inside this factory.
     */
    public static final DeferredBlock<StairBlock> RUSTED_PLATING_STAIRS = BLOCKS.registerBlock(
            "rusted_plating_stairs",
            p -> new StairBlock(RUSTED_PLATING.get().defaultBlockState(), p),
            () -> platingProperties());
    /**
     * The slab shares platingProperties unchanged, so it mines and resists blasts like the full
     * plating.
     */
    public static final DeferredBlock<SlabBlock> RUSTED_PLATING_SLAB = BLOCKS.registerBlock(
            "rusted_plating_slab", SlabBlock::new, () -> platingProperties());
    public static final DeferredBlock<Block> RIVETED_RUSTED_PLATING = BLOCKS.registerBlock(
            "riveted_rusted_plating", Block::new, () -> platingProperties());

    // ---- Shimmerbloom and shimmer moss ----

    public static final DeferredBlock<ShimmerbloomBlock> SHIMMERBLOOM = BLOCKS.registerBlock(
            "shimmerbloom", ShimmerbloomBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.SPORE_BLOSSOM)
                    .lightLevel(state -> 10)
                    .offsetType(BlockBehaviour.OffsetType.XZ)
                    .pushReaction(PushReaction.POPPED));

    /**
     * Built the same way as the potted sapling, with the vanilla pot as the empty form and a light
     * of 10 to match the loose shimmerbloom.
     */
    public static final DeferredBlock<FlowerPotBlock> POTTED_SHIMMERBLOOM = BLOCKS.registerBlock(
            "potted_shimmerbloom",
            p -> new FlowerPotBlock(
                    () -> (FlowerPotBlock) Blocks.FLOWER_POT,
                    SHIMMERBLOOM, p),
            () -> BlockBehaviour.Properties.of()
                    .instabreak().noOcclusion()
                    .lightLevel(state -> 10)
                    .pushReaction(PushReaction.POPPED));

    /**
     * Light 4 in every state. A strength of 0.1 makes it break almost at once, though unlike
     * instabreak it is not zero.
     */
    public static final DeferredBlock<Block> SHIMMER_MOSS = BLOCKS.registerBlock(
            "shimmer_moss", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(0.1F)
                    .sound(SoundType.MOSS)
                    .lightLevel(state -> 4)
                    .pushReaction(PushReaction.POPPED));

    /**
     * The carpet emits 3, one less than the full moss block, and has the same 0.1 strength.
     */
    public static final DeferredBlock<CarpetBlock> SHIMMER_MOSS_CARPET = BLOCKS.registerBlock(
            "shimmer_moss_carpet", CarpetBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(0.1F)
                    .sound(SoundType.MOSS_CARPET)
                    .lightLevel(state -> 3)
                    .pushReaction(PushReaction.POPPED));

    // ---- Lab ----

    public static final DeferredBlock<AxolotlTankBlock> AXOLOTL_TANK = BLOCKS.registerBlock(
            "axolotl_tank", AxolotlTankBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion()
                    .lightLevel(state -> 6)
                    .isValidSpawn((s, g, p, e) -> false)
                    .isRedstoneConductor((s, g, p) -> false)
                    .isSuffocating((s, g, p) -> false));

    /**
     * LIT set to true emits 6 and false emits 0; hardness is 2.5 and blast resistance 6.0.
     */
    public static final DeferredBlock<LabBenchBlock> LAB_BENCH = BLOCKS.registerBlock(
            "lab_bench", LabBenchBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(LabBenchBlock.LIT) ? 6 : 0)
                    .pushReaction(PushReaction.IMMOVEABLE)); // pistons cannot move it

    /**
     * Reads WORKING rather than LIT: it emits 7 while working and 3 otherwise, so the still is
     * never fully dark.
     */
    public static final DeferredBlock<ChemStillBlock> CHEM_STILL = BLOCKS.registerBlock(
            "chem_still", ChemStillBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(ChemStillBlock.WORKING) ? 7 : 3));

    /**
     * When LIT it gives the maximum block light of 15; when unlit the brazier emits nothing.
     */
    public static final DeferredBlock<PinkBrazierBlock> PINK_BRAZIER = BLOCKS.registerBlock(
            "pink_brazier", PinkBrazierBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(PinkBrazierBlock.LIT) ? 15 : 0));

    /**
     * Shares the wisp's behaviour as replaceable, collision-free and instantly broken, but its
     * light depends on ChalkMarkBlock.LIT: 6 when lit, 0 otherwise.
     */
    public static final DeferredBlock<ChalkMarkBlock> CHALK_MARK = BLOCKS.registerBlock(
            "chalk_mark", ChalkMarkBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ) // white chalk
                    .replaceable()
                    .noCollision()
                    .instabreak()
                    .noLootTable() // no drops
                    .sound(SoundType.CALCITE)
                    .pushReaction(PushReaction.POPPED)
                    .lightLevel(state -> state.getValue(ChalkMarkBlock.LIT) ? 6 : 0));

    // ---- Nullstone ----

    public static final DeferredBlock<NullstoneBlock> NULLSTONE = BLOCKS.registerBlock(
            "nullstone", NullstoneBlock::new,
            () -> nullstoneProperties()
                    // brighter the more saturated it is
                    .lightLevel(state -> state.getValue(NullstoneBlock.SATURATION) * 3));

    /**
     * The polished and brick variants have no light function, so only NullstoneBlock glows, at
     * three per SATURATION step; for example, saturation 2 gives 2 × 3 = 6.
     */
    public static final DeferredBlock<Block> POLISHED_NULLSTONE = BLOCKS.registerBlock(
            "polished_nullstone", Block::new, () -> nullstoneProperties());

    /**
     * Only the sound differs from polished nullstone; the hardness, tool rule and map colour come
     * from nullstoneProperties.
     */
    public static final DeferredBlock<Block> NULLSTONE_BRICKS = BLOCKS.registerBlock(
            "nullstone_bricks", Block::new, () -> nullstoneProperties().sound(SoundType.DEEPSLATE_BRICKS));

    // ---- Crystal battery ----

    public static final DeferredBlock<CrystalBatteryBlock> CRYSTAL_BATTERY = BLOCKS.registerBlock(
            "crystal_battery", CrystalBatteryBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    // three light levels per charge level
                    .lightLevel(state -> state.getValue(CrystalBatteryBlock.LEVEL) * 3));

    /**
     * Private and empty, because the class only holds static registrations.
     */
    private ModBlocks() {
    }

    /**
     * Each call builds a new builder, so the many callers that chain strength, noOcclusion or
     * forceSolidOn onto it share no state. The base strength of 2.0 sets hardness and resistance
     * alike.
     */
    private static BlockBehaviour.Properties magicWoodProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.QUARTZ)
                .instrument(NoteBlockInstrument.BASS)
                .strength(2.0F)
                .sound(SoundType.CHERRY_WOOD);
    }

    /**
     * The rusted plating recipe: iron xylophone note, tool required, 4.0 hardness and 6.0 blast
     * resistance. The plating block, stairs, slab and riveted variant all use it unchanged.
     */
    private static BlockBehaviour.Properties platingProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.TERRACOTTA_BROWN)
                .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                .requiresCorrectToolForDrops()
                .strength(4.0F, 6.0F)
                .sound(SoundType.COPPER);
    }

    /**
     * Base for the magic stone family. It sets no sound, and every caller in this class adds its
     * own, such as tuff, polished tuff, tuff bricks or copper.
     */
    private static BlockBehaviour.Properties magicStoneProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.SAND)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(2.0F, 6.0F);
    }

    /**
     * Same colour, instrument, tool rule and 2.0/6.0 strength as magicStoneProperties, but written
     * out on its own with a mud brick sound rather than built from it, so edits to the stone base
     * do not reach the fire bricks.
     */
    private static BlockBehaviour.Properties fireBrickProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.SAND)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(2.0F, 6.0F)
                .sound(SoundType.MUD_BRICKS);
    }

    /**
     * Builds on the stone base: the later strength call replaces 2.0/6.0 with 2.5/6.0, because
     * each builder call overwrites the earlier value.
     */
    private static BlockBehaviour.Properties brickProperties() {
        return magicStoneProperties()
                .strength(2.5F, 6.0F)
                .sound(SoundType.TUFF_BRICKS);
    }

    /**
     * The hardest shared recipe, at 3.0 hardness and 9.0 blast resistance. NULLSTONE chains a
     * light function onto it, and NULLSTONE_BRICKS swaps the sound.
     */
    private static BlockBehaviour.Properties nullstoneProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.TERRACOTTA_GRAY)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(3.0F, 9.0F)
                .sound(SoundType.DEEPSLATE);
    }

    /** Shared by the gathering and sending pylons. */
    private static BlockBehaviour.Properties pylonProperties() {
        // Same override pattern as brickProperties, adding noOcclusion and a constant light of 5;
        // the relay pylon deliberately builds its own properties instead.
        return magicStoneProperties()
                .strength(2.5F, 6.0F)
                .sound(SoundType.POLISHED_TUFF)
                .noOcclusion()
                .lightLevel(state -> 5);
    }

    /**
     * Call this once, with the mod event bus, before the registry event fires. Without it, none of
     * the DeferredBlock constants is ever bound, and every get() on them fails.
     */
    public static void register(IEventBus modBus) {
        // Hands the register to the bus, so its entries are created when the block registry event
        // fires.
        BLOCKS.register(modBus);
    }
}
