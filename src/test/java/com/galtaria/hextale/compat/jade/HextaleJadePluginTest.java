package com.galtaria.hextale.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.AlembicBlock;
import com.galtaria.hextale.block.ArcSpireBlock;
import com.galtaria.hextale.block.AxolotlTankBlock;
import com.galtaria.hextale.block.ChemBurnerBlock;
import com.galtaria.hextale.block.ChemStillBlock;
import com.galtaria.hextale.block.CrucibleBlock;
import com.galtaria.hextale.block.DrainValveBlock;
import com.galtaria.hextale.block.EssenceTankBlock;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.GreedyFunnelBlock;
import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.block.HexFurnaceBlock;
import com.galtaria.hextale.block.HexPylonBlock;
import com.galtaria.hextale.block.HexSawmillBlock;
import com.galtaria.hextale.block.MiasmaVentBlock;
import com.galtaria.hextale.block.PinkBrazierBlock;
import com.galtaria.hextale.block.PumpBlock;
import com.galtaria.hextale.block.RuneShacklesBlock;
import com.galtaria.hextale.block.SeparatorBlock;
import com.galtaria.hextale.block.WhirlReaperBlock;
import com.galtaria.hextale.block.XpCondenserBlock;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeRegistrations;
import snownee.jade.api.WailaPlugin;

/** Jade's part: load the plugin, check its machine providers, and read an essence tank placed in the level. */
class HextaleJadePluginTest {

    @Test
    void readsOutTheMachines() throws Exception {
        ServerLevel level = StandInLauncher.start(true).overworld();

        assertTrue(HextaleJadePlugin.class.isAnnotationPresent(WailaPlugin.class));
        IWailaPlugin plugin = HextaleJadePlugin.class.getDeclaredConstructor().newInstance();
        JadeRegistrations jade = new JadeRegistrations();
        plugin.registerClient(jade);

        assertEquals(Set.of(EssenceTankBlock.class, SeparatorBlock.class, AlembicBlock.class, CrucibleBlock.class,
                ChemBurnerBlock.class, AxolotlTankBlock.class, ChemStillBlock.class, PinkBrazierBlock.class,
                DrainValveBlock.class, PumpBlock.class, HexFurnaceBlock.class, HexPylonBlock.class,
                WhirlReaperBlock.class, HexSawmillBlock.class, GreedyFunnelBlock.class, HexFoundryBlock.class,
                ArcSpireBlock.class, RuneShacklesBlock.class, XpCondenserBlock.class, MiasmaVentBlock.class),
                jade.blockClasses());
        Block tankBlock = ModBlocks.ESSENCE_TANK.get();
        Set<IBlockComponentProvider> providers = jade.providers(tankBlock);
        assertEquals(1, providers.size());
        assertEquals(Hextale.id("essence_works"), providers.iterator().next().getUid());

        // A real tank in the level: empty, then holding 100 mB of fire out of its 256.
        BlockPos pos = new BlockPos(-4096, 0, -4096);
        level.setBlock(pos, tankBlock.defaultBlockState(), Block.UPDATE_ALL);
        EssenceTankBlockEntity tank = (EssenceTankBlockEntity) level.getBlockEntity(pos);
        assertEquals(List.of("block.hextale.essence.empty"), strings(jade.readout(level, pos, Direction.NORTH)));

        tank.tank().fill(EssenceMix.pure(Essence.FIRE, 100), false);
        List<String> lines = strings(jade.readout(level, pos, Direction.NORTH));
        assertEquals(1, lines.size());
        assertEquals(EssenceMix.pure(Essence.FIRE, 100).describe().getString() + " (100/256)", lines.getFirst());
    }

    private static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }
}
