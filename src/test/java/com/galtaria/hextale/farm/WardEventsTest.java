/*
 * Checks two effects of a field ward in a sandbox world: natural monster spawning leaves the
 * ward's watched ground empty, and mobs falling onto farmland trample it outside the ward but not
 * inside. The first test ticks 2000 times with a survival player standing far from the ward, then
 * checks monster positions against the ward entity's watches. The second drops a zombie from four
 * blocks above each of two farmland blocks and compares the blocks afterwards.
 */
package com.galtaria.hextale.farm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.FieldWardBlockEntity;
import com.galtaria.hextale.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The field ward against the world's own spawns and trampling. */
class WardEventsTest {

    @Test
    void monstersSpringUpNearAPlayerButNotOnWardedGround() {
        try (Sandbox box = new Sandbox()) {
            // The ward is at x 12, and the player stands at x -40.
            FieldWardBlockEntity ward = box.entity(box.set(12, 0, 0, ModBlocks.FIELD_WARD.get()));
            // The player stands on a block off the corner's west edge, so all of its floor is far enough to spawn on.
            BlockPos stand = box.set(-40, -1, 0, Blocks.STONE);
            // Places the player on top of the stone, at y 0.
            box.player(GameType.SURVIVAL).snapTo(stand.getX() + 0.5, 0, stand.getZ() + 0.5, 0, 0);
            // 2000 ticks give the world's spawning time to place monsters.
            box.tick(2000);
            box.level.removeBlock(stand, false);
            List<Monster> monsters = box.entities(Monster.class);
            // At least one monster outside the ward shows that spawning ran, so the next check is
            // not passing on an empty list.
            assertTrue(monsters.stream().anyMatch(monster -> !ward.watches(monster.position())), "monsters came");
            assertTrue(monsters.stream().noneMatch(monster -> ward.watches(monster.position())),
                    "none on warded ground");
        }
    }

    @Test
    void aFallingMobTramplesFarmlandButNotOnWardedGround() {
        try (Sandbox box = new Sandbox()) {
            box.set(8, 0, 0, ModBlocks.FIELD_WARD.get());
            // open is 20 blocks west of the ward at x 8; warded is 4 blocks west of it.
            BlockPos open = box.set(-12, 0, 0, Blocks.FARMLAND), warded = box.set(4, 0, 0, Blocks.FARMLAND);
            for (BlockPos farmland : List.of(open, warded)) {
                Zombie zombie = EntityTypes.ZOMBIE.create(box.level, EntitySpawnReason.TRIGGERED);
                // Dropped from four blocks above the centre of the farmland.
                zombie.snapTo(farmland.getX() + 0.5, farmland.getY() + 4, farmland.getZ() + 0.5, 0, 0);
                box.level.addFreshEntity(zombie);
            }
            box.tick(20);
            // Trampled farmland turns to dirt.
            assertTrue(box.level.getBlockState(open).is(Blocks.DIRT), "trampled");
            assertFalse(box.level.getBlockState(warded).is(Blocks.DIRT), "the ward kept it");
        }
    }
}
