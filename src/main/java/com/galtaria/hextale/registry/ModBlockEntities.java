/*
 * Declares the block entity types the mod registers, each tied to the blocks allowed to host it,
 * in a deferred register under the "hextale" namespace. Each entry is a supplier that runs only
 * when the registry is filled, and it reads the matching ModBlocks holders at that moment, so
 * those blocks must already be populated. ModCapabilities later reads these holders to attach item
 * handlers. None of this happens until register hooks BLOCK_ENTITIES to the mod event bus.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.block.ArcSpireBlockEntity;
import com.galtaria.hextale.block.AxolotlTankBlockEntity;
import com.galtaria.hextale.block.BigEssenceJarBlockEntity;
import com.galtaria.hextale.block.ChemBurnerBlockEntity;
import com.galtaria.hextale.block.ChemStillBlockEntity;
import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.block.CrystalBatteryBlockEntity;
import com.galtaria.hextale.block.DrainValveBlockEntity;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.FieldWardBlockEntity;
import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.block.HexFoundryBlockEntity;
import com.galtaria.hextale.block.HexFurnaceBlockEntity;
import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.block.HexSawmillBlockEntity;
import com.galtaria.hextale.block.HexWorkbenchBlockEntity;
import com.galtaria.hextale.block.HexcoreBlockEntity;
import com.galtaria.hextale.block.HextechAltarBlockEntity;
import com.galtaria.hextale.block.LabBenchBlockEntity;
import com.galtaria.hextale.block.LapidaryBlockEntity;
import com.galtaria.hextale.block.MiasmaVentBlockEntity;
import com.galtaria.hextale.block.PedestalBlockEntity;
import com.galtaria.hextale.block.PinkBrazierBlockEntity;
import com.galtaria.hextale.block.PumpBlockEntity;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.block.RuneShacklesBlockEntity;
import com.galtaria.hextale.block.RuneSteleBlockEntity;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.multiblock.MultiblockPartBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Holds every entry below; a holder's get() can only be used once this register has been run
     * by the registry event.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "hextale");

    /**
     * The factory is the block entity's constructor from position and state, and the array lists
     * the only blocks for which this type is valid. ModCapabilities exposes the research table
     * through a side-aware item handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchTableBlockEntity>> RESEARCH_TABLE =
            BLOCK_ENTITIES.register("research_table", () -> new BlockEntityType<>(
                    ResearchTableBlockEntity::new, new Block[]{ModBlocks.RESEARCH_TABLE.get()}));

    /**
     * ModCapabilities registers no item handler for the crucible type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrucibleBlockEntity>> CRUCIBLE =
            BLOCK_ENTITIES.register("crucible", () -> new BlockEntityType<>(
                    CrucibleBlockEntity::new, new Block[]{ModBlocks.CRUCIBLE.get()}));

    /**
     * ModCapabilities wraps this type as a plain container, so every side sees the same slots.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChemBurnerBlockEntity>> CHEM_BURNER =
            BLOCK_ENTITIES.register("chem_burner", () -> new BlockEntityType<>(
                    ChemBurnerBlockEntity::new, new Block[]{ModBlocks.CHEM_BURNER.get()}));

    /**
     * Exposed in ModCapabilities through a side-aware wrapper, so which slots are reachable
     * depends on the face queried.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AxolotlTankBlockEntity>> AXOLOTL_TANK =
            BLOCK_ENTITIES.register("axolotl_tank", () -> new BlockEntityType<>(
                    AxolotlTankBlockEntity::new, new Block[]{ModBlocks.AXOLOTL_TANK.get()}));

    /**
     * Also side-aware in ModCapabilities, where its holder is read only inside the capability
     * event, after registration has run.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LabBenchBlockEntity>> LAB_BENCH =
            BLOCK_ENTITIES.register("lab_bench", () -> new BlockEntityType<>(
                    LabBenchBlockEntity::new, new Block[]{ModBlocks.LAB_BENCH.get()}));

    /**
     * Side-aware in ModCapabilities, like the lab bench and alembic.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChemStillBlockEntity>> CHEM_STILL =
            BLOCK_ENTITIES.register("chem_still", () -> new BlockEntityType<>(
                    ChemStillBlockEntity::new, new Block[]{ModBlocks.CHEM_STILL.get()}));

    /**
     * No item handler is registered for this type in ModCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrystalBatteryBlockEntity>> CRYSTAL_BATTERY =
            BLOCK_ENTITIES.register("crystal_battery", () -> new BlockEntityType<>(
                    CrystalBatteryBlockEntity::new, new Block[]{ModBlocks.CRYSTAL_BATTERY.get()}));

    /**
     * Exposed as one plain container on every side in ModCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PinkBrazierBlockEntity>> PINK_BRAZIER =
            BLOCK_ENTITIES.register("pink_brazier", () -> new BlockEntityType<>(
                    PinkBrazierBlockEntity::new, new Block[]{ModBlocks.PINK_BRAZIER.get()}));

    /**
     * ModCapabilities gives this type no item handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexWorkbenchBlockEntity>> HEX_WORKBENCH =
            BLOCK_ENTITIES.register("hex_workbench", () -> new BlockEntityType<>(
                    HexWorkbenchBlockEntity::new, new Block[]{ModBlocks.HEX_WORKBENCH.get()}));

    /**
     * The field is LAPIDARY but the registry path is "hex_lapidary", matching the block holder
     * HEX_LAPIDARY. Saved block entities record this registry id, so the path string is the one
     * that has to stay stable for existing worlds to load.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LapidaryBlockEntity>> LAPIDARY =
            BLOCK_ENTITIES.register("hex_lapidary", () -> new BlockEntityType<>(
                    LapidaryBlockEntity::new, new Block[]{ModBlocks.HEX_LAPIDARY.get()}));

    /**
     * ModCapabilities gives this type a side-aware item handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexFoundryBlockEntity>> HEX_FOUNDRY =
            BLOCK_ENTITIES.register("hex_foundry", () -> new BlockEntityType<>(
                    HexFoundryBlockEntity::new, new Block[]{ModBlocks.HEX_FOUNDRY.get()}));

    /**
     * Side-aware item handler in ModCapabilities, like the foundry.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexFurnaceBlockEntity>> HEX_FURNACE =
            BLOCK_ENTITIES.register("hex_furnace", () -> new BlockEntityType<>(
                    HexFurnaceBlockEntity::new, new Block[]{ModBlocks.HEX_FURNACE.get()}));

    /**
     * No item handler is registered for this type in ModCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WhirlReaperBlockEntity>> WHIRL_REAPER =
            BLOCK_ENTITIES.register("whirl_reaper", () -> new BlockEntityType<>(
                    WhirlReaperBlockEntity::new, new Block[]{ModBlocks.WHIRL_REAPER.get()}));

    /**
     * No item handler is registered for this type in ModCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexSawmillBlockEntity>> HEX_SAWMILL =
            BLOCK_ENTITIES.register("hex_sawmill", () -> new BlockEntityType<>(
                    HexSawmillBlockEntity::new, new Block[]{ModBlocks.HEX_SAWMILL.get()}));

    /**
     * ModCapabilities registers no item handler for the funnel type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GreedyFunnelBlockEntity>> GREEDY_FUNNEL =
            BLOCK_ENTITIES.register("greedy_funnel", () -> new BlockEntityType<>(
                    GreedyFunnelBlockEntity::new, new Block[]{ModBlocks.GREEDY_FUNNEL.get()}));

    /**
     * ModCapabilities registers no item handler for the spire type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcSpireBlockEntity>> ARC_SPIRE =
            BLOCK_ENTITIES.register("arc_spire", () -> new BlockEntityType<>(
                    ArcSpireBlockEntity::new, new Block[]{ModBlocks.ARC_SPIRE.get()}));

    /**
     * ModCapabilities registers no item handler for the shackles type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RuneShacklesBlockEntity>> RUNE_SHACKLES =
            BLOCK_ENTITIES.register("rune_shackles", () -> new BlockEntityType<>(
                    RuneShacklesBlockEntity::new, new Block[]{ModBlocks.RUNE_SHACKLES.get()}));

    /**
     * ModCapabilities registers no item handler for the condenser type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<XpCondenserBlockEntity>> XP_CONDENSER =
            BLOCK_ENTITIES.register("xp_condenser", () -> new BlockEntityType<>(
                    XpCondenserBlockEntity::new, new Block[]{ModBlocks.XP_CONDENSER.get()}));

    /**
     * ModCapabilities registers no item handler for the vent type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MiasmaVentBlockEntity>> MIASMA_VENT =
            BLOCK_ENTITIES.register("miasma_vent", () -> new BlockEntityType<>(
                    MiasmaVentBlockEntity::new, new Block[]{ModBlocks.MIASMA_VENT.get()}));

    /**
     * ModCapabilities registers no item handler for the ward type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FieldWardBlockEntity>> FIELD_WARD =
            BLOCK_ENTITIES.register("field_ward", () -> new BlockEntityType<>(
                    FieldWardBlockEntity::new, new Block[]{ModBlocks.FIELD_WARD.get()}));

    /**
     * One type serves five blocks: the gathering, sending, relay and siphon pylons and the sorting
     * matrix. The single HexPylonBlockEntity class therefore has to handle all five, and the type
     * is not valid on any block outside this array, so a new pylon block must be added here as
     * well.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexPylonBlockEntity>> HEX_PYLON =
            BLOCK_ENTITIES.register("hex_pylon", () -> new BlockEntityType<>(
                    HexPylonBlockEntity::new,
                    new Block[]{ModBlocks.GATHERING_PYLON.get(),
                    ModBlocks.SENDING_PYLON.get(),
                    ModBlocks.RELAY_PYLON.get(),
                    ModBlocks.SIPHON_PYLON.get(),
                    ModBlocks.SORTING_MATRIX.get()}));

    /**
     * ModCapabilities wraps the alembic with a side-aware item handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlembicBlockEntity>> ALEMBIC =
            BLOCK_ENTITIES.register("alembic", () -> new BlockEntityType<>(
                    AlembicBlockEntity::new, new Block[]{ModBlocks.ALEMBIC.get()}));

    /**
     * ModCapabilities wraps the separator with a side-aware item handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeparatorBlockEntity>> SEPARATOR =
            BLOCK_ENTITIES.register("separator", () -> new BlockEntityType<>(
                    SeparatorBlockEntity::new, new Block[]{ModBlocks.SEPARATOR.get()}));

    /**
     * Shared by the normal and creative essence tank blocks, so both get the same
     * EssenceTankBlockEntity class and the same type id; ModCapabilities registers no item handler
     * for it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EssenceTankBlockEntity>> ESSENCE_TANK =
            BLOCK_ENTITIES.register("essence_tank", () -> new BlockEntityType<>(
                    EssenceTankBlockEntity::new,
                    new Block[]{ModBlocks.ESSENCE_TANK.get(),
                    ModBlocks.CREATIVE_ESSENCE_TANK.get()}));

    /**
     * ModCapabilities registers no item handler for the jar type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BigEssenceJarBlockEntity>> BIG_ESSENCE_JAR =
            BLOCK_ENTITIES.register("big_essence_jar", () -> new BlockEntityType<>(
                    BigEssenceJarBlockEntity::new, new Block[]{ModBlocks.BIG_ESSENCE_JAR.get()}));

    /**
     * ModCapabilities exposes this type through the part's sharedContainer rather than the part
     * itself, and gives no handler when that is null.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MultiblockPartBlockEntity>> MULTIBLOCK_PART =
            BLOCK_ENTITIES.register("multiblock_part", () -> new BlockEntityType<>(
                    MultiblockPartBlockEntity::new, new Block[]{ModBlocks.MULTIBLOCK_PART.get()}));

    /**
     * ModCapabilities registers no item handler for the valve type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DrainValveBlockEntity>> DRAIN_VALVE =
            BLOCK_ENTITIES.register("drain_valve", () -> new BlockEntityType<>(
                    DrainValveBlockEntity::new, new Block[]{ModBlocks.DRAIN_VALVE.get()}));

    /**
     * ModCapabilities registers no item handler for the pump type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PumpBlockEntity>> PUMP =
            BLOCK_ENTITIES.register("pump", () -> new BlockEntityType<>(
                    PumpBlockEntity::new, new Block[]{ModBlocks.PUMP.get()}));

    /**
     * ModCapabilities registers no item handler for the altar type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HextechAltarBlockEntity>> HEXTECH_ALTAR =
            BLOCK_ENTITIES.register("hextech_altar", () -> new BlockEntityType<>(
                    HextechAltarBlockEntity::new, new Block[]{ModBlocks.HEXTECH_ALTAR.get()}));

    /**
     * ModCapabilities exposes the pedestal as one plain container on every side.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PedestalBlockEntity>> PEDESTAL =
            BLOCK_ENTITIES.register("pedestal", () -> new BlockEntityType<>(
                    PedestalBlockEntity::new, new Block[]{ModBlocks.PEDESTAL.get()}));

    /**
     * ModCapabilities registers no item handler for the hexcore type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexcoreBlockEntity>> HEXCORE =
            BLOCK_ENTITIES.register("hexcore", () -> new BlockEntityType<>(
                    HexcoreBlockEntity::new, new Block[]{ModBlocks.HEXCORE.get()}));

    /**
     * ModCapabilities registers no item handler for the stele type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RuneSteleBlockEntity>> RUNE_STELE =
            BLOCK_ENTITIES.register("rune_stele", () -> new BlockEntityType<>(
                    RuneSteleBlockEntity::new, new Block[]{ModBlocks.RUNE_STELE.get()}));

    /**
     * Only static holders live here, so the class is never instantiated.
     */
    private ModBlockEntities() {}

    /**
     * Hooks BLOCK_ENTITIES to the mod bus so its entries are created during the block entity type
     * registry event; a DeferredRegister accepts only one bus, so call this once.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
