/*
 * Flies a thrown chem vial that carries its item stack, leaves a brew-colored drop trail on the
 * client, and on the server splashes the stored brew where it lands before removing itself. The
 * brew is read from the carried stack with ChemVialItem.brew at each use, so a stack without a
 * brew flies with no trail and lands with no splash.
 */
package com.galtaria.hextale.entity;

import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.BrewEffects;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A brew flung as a chem vial. It falls under gravity and bursts on impact
 * through the shared {@link BrewEffects#splash} API.
 */
public class ThrownChemVial extends ThrowableItemProjectile {

    public ThrownChemVial(EntityType<? extends ThrownChemVial> type, Level level) {
        super(type, level);
    }

    public ThrownChemVial(Level level, LivingEntity thrower, ItemStack stack) {
        super(ModEntities.THROWN_CHEM_VIAL.get(), thrower, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.CHEM_VIAL.get();
    }

    @Override
    protected double getDefaultGravity() {
        // Downward speed removed each tick while airborne.
        return 0.05D;
    }

    @Override
    public void tick() {
        super.tick();
        Brew brew = ChemVialItem.brew(getItem());
        // Even tick counts only (0, 2, 4…), so the trail spawns one particle every other client
        // tick.
        if (level().isClientSide() && brew != null && tickCount % 2 == 0) {
            level().addParticle(ModParticles.drop(brew.color()), getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Client copies stop after the base hit handling, so the splash and removal happen once,
        // on the server.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // A block hit moves the splash point 0.25 out along the struck face, e.g. a floor top at
        // y=64.0 bursts at y=64.25, so the splash is centered in front of the block rather than on
        // its surface.
        Vec3 at = hit instanceof BlockHitResult block
                ? hit.getLocation().add(block.getDirection().getUnitVec3().scale(0.25))
                : hit.getLocation();
        Brew brew = ChemVialItem.brew(getItem());
        if (brew != null) {
            BrewEffects.splash(serverLevel, at, brew, getOwner());
        }
        // Removed even when the stack held no brew.
        discard();
    }
}
