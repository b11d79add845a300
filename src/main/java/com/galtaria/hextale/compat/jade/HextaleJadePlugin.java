/*
 * Supplies Jade's in-world tooltips for Hextale's machine blocks. registerClient hands the single
 * Machines provider to Jade once for each listed block class, and Jade then calls appendTooltip
 * whenever a player looks at one of those blocks. appendTooltip picks one readout per block with a
 * chain of instanceof tests on the block entity, and falls back to the block itself for the valve
 * and the pump. The shared contents helper formats an essence tank, and one identifier from getUid
 * covers every registration.
 */
package com.galtaria.hextale.compat.jade;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.AlembicBlock;
import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.block.ArcSpireBlock;
import com.galtaria.hextale.block.ArcSpireBlockEntity;
import com.galtaria.hextale.block.AxolotlTankBlock;
import com.galtaria.hextale.block.AxolotlTankBlockEntity;
import com.galtaria.hextale.block.ChemBurnerBlock;
import com.galtaria.hextale.block.ChemBurnerBlockEntity;
import com.galtaria.hextale.block.ChemStillBlock;
import com.galtaria.hextale.block.ChemStillBlockEntity;
import com.galtaria.hextale.block.CrucibleBlock;
import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.block.DrainValveBlock;
import com.galtaria.hextale.block.EssenceTankBlock;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.GreedyFunnelBlock;
import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.block.HexFoundryBlockEntity;
import com.galtaria.hextale.block.HexFurnaceBlock;
import com.galtaria.hextale.block.HexFurnaceBlockEntity;
import com.galtaria.hextale.block.HexPylonBlock;
import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.block.HexSawmillBlock;
import com.galtaria.hextale.block.HexSawmillBlockEntity;
import com.galtaria.hextale.block.MiasmaVentBlock;
import com.galtaria.hextale.block.MiasmaVentBlockEntity;
import com.galtaria.hextale.block.PinkBrazierBlock;
import com.galtaria.hextale.block.PinkBrazierBlockEntity;
import com.galtaria.hextale.block.PumpBlock;
import com.galtaria.hextale.block.RuneShacklesBlock;
import com.galtaria.hextale.block.RuneShacklesBlockEntity;
import com.galtaria.hextale.block.SeparatorBlock;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.block.WhirlReaperBlock;
import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.block.XpCondenserBlock;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.essence.EssenceTank;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** Jade readouts for Hextale's machines. */
@WailaPlugin
public class HextaleJadePlugin implements IWailaPlugin {

    /**
     * Each call binds the same provider to one block class, so a block missing from this list gets
     * no Hextale readout even if its entity has a branch below.
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(Machines.INSTANCE, EssenceTankBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, SeparatorBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, AlembicBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, CrucibleBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, ChemBurnerBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, AxolotlTankBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, ChemStillBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, PinkBrazierBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, DrainValveBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, PumpBlock.class);
        // the hex furnace layer - one readout for them all
        registration.registerBlockComponent(Machines.INSTANCE, HexFurnaceBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, HexPylonBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, WhirlReaperBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, HexSawmillBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, GreedyFunnelBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, HexFoundryBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, ArcSpireBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, RuneShacklesBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, XpCondenserBlock.class);
        registration.registerBlockComponent(Machines.INSTANCE, MiasmaVentBlock.class);
    }

    /**
     * An enum with one constant gives a single stateless provider that every registration can
     * share.
     */
    private enum Machines implements IBlockComponentProvider {
        INSTANCE;

        /**
         * One identifier serves the whole provider, so Jade sees all these readouts as a single
         * component rather than one per machine.
         */
        private static final Identifier UID = Hextale.id("essence_works");

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // The first matching branch wins and the rest are skipped, so each looked-at block
            // gets at most one readout.
            BlockEntity be = accessor.getBlockEntity();
            if (be instanceof EssenceTankBlockEntity tank) {
                tooltip.add(contents(tank.tank()));
            } else if (be instanceof SeparatorBlockEntity sep) {
                // Each of the separator's three tanks gets its own labelled line, formatted by
                // contents.
                tooltip.add(Component.translatable("jade.hextale.mixture").append(": ").append(contents(sep.mix())));
                tooltip.add(Component.translatable("jade.hextale.concentrate").append(": ").append(contents(sep.extract())));
                tooltip.add(Component.translatable("jade.hextale.rest").append(": ").append(contents(sep.rest())));
                // the side you're aimed at, and what that side is set to
                SeparatorBlock.Side side = SeparatorBlock.Side.of(accessor.getSide(),
                        accessor.getBlockState().getValue(SeparatorBlock.FACING));
                // Side.of can give null, for example for a face with no mapped side relative to
                // FACING, and then the port line is left out.
                if (side != null) {
                    com.galtaria.hextale.block.PortMode mode = sep.mode(side);
                    tooltip.add(Component.translatable("gui.hextale.separator.side."
                            + side.name().toLowerCase(java.util.Locale.ROOT))
                            .append(": ")
                            .append(Component.translatable("gui.hextale.port." + mode.getSerializedName()))
                            .withStyle(ChatFormatting.GRAY));
                }
                // if the separator won't run, say why here too, not only on the GUI
                String blocked = sep.blocked();
                // Only these three reasons produce a line. Writing the literal first keeps the
                // check from throwing when blocked() returns null, and any other value, or null,
                // adds nothing.
                if ("no_essence".equals(blocked) || "no_fuel".equals(blocked) || "missing".equals(blocked)) {
                    tooltip.add(Component.translatable("gui.hextale.separator." + blocked)
                            .withStyle(ChatFormatting.RED));
                }
            } else if (be instanceof CrucibleBlockEntity crucible) {
                // one line: the crucible's current state
                tooltip.add(CrucibleBlock.status(crucible));
                // The status line always shows, but the essence line is added only when the
                // crucible holds something.
                if (!crucible.essence().isEmpty()) {
                    tooltip.add(crucible.essence().describe().withStyle(ChatFormatting.GRAY));
                }
            } else if (be instanceof AxolotlTankBlockEntity axo) {
                tooltip.add(axo.status());
            } else if (be instanceof ChemStillBlockEntity still) {
                tooltip.add(still.status());
            } else if (be instanceof PinkBrazierBlockEntity brazier) {
                tooltip.add(brazier.status());
            } else if (be instanceof ChemBurnerBlockEntity burner) {
                tooltip.add(burner.status());
                // Same pattern as the crucible: the tank description appears only when the tank is
                // not empty.
                if (!burner.tank().isEmpty()) tooltip.add(burner.tank().describe().withStyle(ChatFormatting.GRAY));
            } else if (be instanceof AlembicBlockEntity alembic) {
                // name the bottleneck, not just the bars
                tooltip.add(Component.translatable("gui.hextale.alembic.water",
                        alembic.water(), 2000));
                // The water line above passes the current water and the fixed 2000 as its two
                // format arguments.
                tooltip.add(Component.translatable("jade.hextale.essence").append(": ").append(contents(alembic.tank())));
                // The red warnings are ordered. An unlit alembic reports cold even if it also
                // lacks water, and the boiling line appears only when it is lit, has at least 250
                // water and has progress above zero.
                if (!accessor.getBlockState().getValue(AlembicBlock.LIT)) {
                    tooltip.add(Component.translatable("gui.hextale.alembic.cold").withStyle(ChatFormatting.RED));
                } else if (alembic.water() < 250) {
                    tooltip.add(Component.translatable("gui.hextale.alembic.no_water").withStyle(ChatFormatting.RED));
                } else if (alembic.progress() > 0) {
                    // Progress is turned into a whole percentage with integer division, so 40
                    // gives 4000 / 80 = 50, and 1 gives 100 / 80 = 1.
                    tooltip.add(Component.translatable("jade.hextale.boiling",
                            alembic.progress() * 100 / 80));
                }
            } else if (be instanceof HexFurnaceBlockEntity hex) {
                // only shown when it's stuck, and then says why
                if (!hex.blocked().isEmpty()) {
                    // The blocked reason is used as a translation key suffix, so each value it can
                    // return needs a matching language entry.
                    tooltip.add(Component.translatable("gui.hextale.hex_furnace." + hex.blocked())
                            .withStyle(ChatFormatting.RED));
                }
            } else if (be instanceof HexFoundryBlockEntity foundry) {
                // status line, only once the foundry is formed
                if (accessor.getBlockState().getValue(HexFoundryBlock.FORMED)) {
                    // copy() gives a fresh mutable component, so styling it gray leaves whatever
                    // status returned untouched. The sawmill, shackles, spire, funnel, reaper and
                    // pylon lines below follow the same pattern.
                    tooltip.add(HexFoundryBlock.status(foundry).copy().withStyle(ChatFormatting.GRAY));
                }
            } else if (be instanceof HexSawmillBlockEntity saw) {
                tooltip.add(HexSawmillBlock.status(saw).copy().withStyle(ChatFormatting.GRAY));
            } else if (be instanceof MiasmaVentBlockEntity miasma) {
                // A dry vent shows a fixed message, and otherwise the charge count fills the
                // status text.
                tooltip.add((miasma.dry() ? Component.translatable("block.hextale.miasma_vent.status.dry")
                        : Component.translatable("block.hextale.miasma_vent.status", miasma.charges()))
                        .withStyle(ChatFormatting.GRAY));
            } else if (be instanceof XpCondenserBlockEntity cond) {
                // The stored points and the fixed 5345 go in as the two format arguments of the
                // status text.
                tooltip.add(Component.translatable("block.hextale.xp_condenser.status",
                        cond.points(), 5345).withStyle(ChatFormatting.GRAY));
            } else if (be instanceof RuneShacklesBlockEntity plate) {
                tooltip.add(RuneShacklesBlock.status(plate).copy().withStyle(ChatFormatting.GRAY));
            } else if (be instanceof ArcSpireBlockEntity spire) {
                tooltip.add(ArcSpireBlock.status(spire).copy().withStyle(ChatFormatting.GRAY));
            } else if (be instanceof GreedyFunnelBlockEntity gf) {
                tooltip.add(GreedyFunnelBlock.status(gf).copy().withStyle(ChatFormatting.GRAY));
            } else if (be instanceof WhirlReaperBlockEntity wr) {
                tooltip.add(WhirlReaperBlock.status(wr).copy().withStyle(ChatFormatting.GRAY));
            } else if (be instanceof HexPylonBlockEntity pylon) {
                tooltip.add(HexPylonBlock.status(pylon).copy().withStyle(ChatFormatting.GRAY));
                // the pylon's runes, each with its stars
                for (com.galtaria.hextale.runework.PickaxeRunes.Entry e
                        : pylon.runes().entries()) {
                    // Each rune gets one line in its own colour, followed by one gold star per
                    // level. Three stars give " ★★★", and zero stars leave only the space.
                    tooltip.add(Component.translatable(e.rune().translationKey())
                            .withColor(e.rune().color())
                            .append(Component.literal(" " + "★".repeat(e.stars()))
                                    .withStyle(ChatFormatting.GOLD)));
                }
            } else if (accessor.getBlock() instanceof DrainValveBlock) {
                // The valve and pump have no entity branch here, so they are matched on the block
                // and read only from block state. They are reached only after every entity check
                // above has failed.
                boolean open = accessor.getBlockState().getValue(DrainValveBlock.OPEN);
                tooltip.add(Component.translatable(open ? "block.hextale.drain_valve.open"
                        : "block.hextale.drain_valve.shut")
                        .withStyle(open ? ChatFormatting.GOLD : ChatFormatting.GRAY));
            } else if (accessor.getBlock() instanceof PumpBlock) {
                // The pump counts as working only when its state is waterlogged, and otherwise it
                // is flagged dry in red.
                boolean wet = accessor.getBlockState().getValue(PumpBlock.WATERLOGGED);
                tooltip.add(Component.translatable(wet ? "jade.hextale.pump.working" : "jade.hextale.pump.dry")
                        .withStyle(wet ? ChatFormatting.AQUA : ChatFormatting.RED));
            }
        }

        /**
         * An empty tank shows the gray empty text. Otherwise the contents description is followed
         * by the gray fill, so 500 of 1000 appends " (500/1000)".
         */
        private static Component contents(EssenceTank tank) {
            return tank.isEmpty()
                    ? Component.translatable("block.hextale.essence.empty").withStyle(ChatFormatting.GRAY)
                    : tank.contents().describe().append(
                            Component.literal(" (" + tank.amount() + "/" + tank.capacity() + ")")
                                    .withStyle(ChatFormatting.GRAY));
        }

        @Override
        public Identifier getUid() {
            // The same constant is returned on every call, which keeps the provider's identity
            // stable across all the block classes it was registered for.
            return UID;
        }
    }
}
