/*
 * Runs a heated crucible block entity that holds water, an essence mix, an optional brew with a
 * dose count, and transmuted results waiting to rise. Each server tick moves the temperature by
 * the heat of the block below, plays out a boil-dry, releases waiting results and scans for
 * dropped items. Those items go through take(): a transmutation recipe first, then a brew recipe
 * at full boil, and otherwise they dissolve into essence. Any change to the contents goes through
 * changed(), which saves the state and sends it to clients through getUpdateTag. clientTick then
 * draws steam and bubbles from the synced phase.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.chem.HeatUser;
import com.galtaria.hextale.crafting.BrewRecipe;
import com.galtaria.hextale.crafting.CrucibleRecipe;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.BurnerRune;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.ToolEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Implements HeatUser through wantsHeat, which asks for heat only while there is liquid and no
 * boil-dry is running.
 */
public class CrucibleBlockEntity extends BlockEntity implements HeatUser {
	/**
	 * Volume in mb at which the surface reaches BRIM; spillOver trims anything above it.
	 */
	public static final int CAPACITY = 1500;
	public static final int BUCKET = 1000;
	public static final int WATER_BOTTLE = 250;
	/**
	 * Also the ceiling for temperature: tick clamps to it and loadAdditional clamps saved values
	 * to 0..BOILING.
	 */
	public static final float BOILING = 100f;
	/**
	 * Degrees gained per tick per point of heat, so lava (heat 4) adds 0.4 a tick and takes 250
	 * ticks to go from 0 to 100.
	 */
	public static final float RISE = 0.1f;
	/**
	 * Degrees lost per tick with no heat; an empty crucible cools four times as fast, 0.6 a tick.
	 */
	public static final float FALL = 0.15f;
	/** mb of liquid per essence point. */
	public static final int MB_PER_POINT = 1;
	/**
	 * Ticks a transmuted result waits under the surface before rise() throws it out.
	 */
	public static final int SOAK_TICKS = 24;
	/**
	 * takeItems runs only on ticks divisible by this, so every other tick.
	 */
	private static final int SCAN_TICKS = 2;
	/**
	 * How far above the block's top the capture box reaches while boiling, so items thrown from
	 * above are caught.
	 */
	private static final double CAPTURE_HEIGHT = 2.5;
	/**
	 * Length of the boil-dry animation started by boilAway; drying() is true for this many ticks
	 * after dryingAt.
	 */
	public static final int BOIL_DRY_TICKS = 30;
	/**
	 * While only the temperature has changed, syncs go out at most once every this many ticks.
	 */
	private static final int SYNC_TICKS = 10;
	/**
	 * BOTTOM and BRIM are block-relative heights of the liquid surface when empty and when at
	 * CAPACITY.
	 */
	public static final float BOTTOM = 0.25f;
	public static final float BRIM = 0.875f;
	/**
	 * Inner walls as fractions of the block; the inside capture box and client particles stay
	 * within them.
	 */
	public static final float INSIDE_MIN = 0.1875f;
	public static final float INSIDE_MAX = 0.8125f;
	private static final int STEAM = 0xE8EEF2;
	/**
	 * Upper limit on doses; brew() stops taking items once a recipe's doses no longer fit, and
	 * clamps the total here.
	 */
	public static final int MAX_DOSES = 12;

	public enum Phase {
		COLD(0f),
		WARMING(40f),
		SIMMERING(75f),
		BOILING(100f);

		private final float from;
		Phase(float from) { this.from = from; }

		/**
		 * Values are declared in rising threshold order, so the last one matched is the highest
		 * reached: 80 gives SIMMERING, 100 gives BOILING, and anything below 40, negatives
		 * included, stays COLD.
		 */
		public static Phase of(float temperature) {
			Phase phase = COLD;
			for (Phase p : values())
				if (temperature >= p.from)
					phase = p;
			return phase;
		}

		public Component describe() {
			return Component.translatable("block.hextale.crucible.phase." + name().toLowerCase(Locale.ROOT));
		}
	}

	/**
	 * Water in mb; liquid() and volume() add the essence total to it.
	 */
	private int water;
	private float temperature;
	private EssenceMix essence = EssenceMix.EMPTY;
	@Nullable
	private Brew brew;
	private int doses;
	/**
	 * Set when the temperature changes, cleared when tick sends the throttled sync.
	 */
	private boolean dirty;
	/**
	 * Timestamps start at -1000 so that, with game time never negative, drying() is false and the
	 * animation times read as long past.
	 */
	private long pouredAt = -1000;
	private int pouredColor;
	private long sankAt = -1000;
	private ItemStack sank = ItemStack.EMPTY;
	private float sankFrom = 1f;
	private long dryingAt = -1000;
	private int dryingFrom;
	/**
	 * Results from transmute waiting to rise, merged by item and components; rise() spawns and
	 * clears them once the game time reaches risesAt.
	 */
	private final List<ItemStack> rising = new ArrayList<>();
	private long risesAt;
	/**
	 * Client-side game time at which each essence last increased, indexed by ordinal and filled in
	 * by loadAdditional.
	 */
	private final long[] grewAt = new long[Essence.values().length];
	/**
	 * Item entities thrown out by rise(), keyed by UUID with the spawn time, so the scan ignores
	 * them for 40 ticks instead of swallowing them again.
	 */
	private final Map<UUID, Long> thrownOut = new HashMap<>();

	public CrucibleBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.CRUCIBLE.get(), pos, state);
	}

	/** The heat given by the block below, 0 when none. */
	public static int heat(BlockState below) {
		if (ChemBurnerBlock.isLit(below))
			return 5;
		if (below.is(Blocks.CAMPFIRE) || below.is(Blocks.SOUL_CAMPFIRE))
			return below.getValue(CampfireBlock.LIT)
				? below.is(Blocks.SOUL_CAMPFIRE) ? 3 : 2 : 0;
		if (below.is(Blocks.SOUL_FIRE))
			return 3;
		if (below.is(BlockTags.FIRE) || below.is(Blocks.MAGMA_BLOCK))
			return 2;
		if (below.is(Blocks.LAVA))
			return 4;
		return 0;
	}

	public int heat() {
		return level == null ? 0 : heat(level.getBlockState(worldPosition.below()));
	}

	/**
	 * Casts to ServerLevel because this ticker is the server one; clientTick handles the client
	 * side.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, CrucibleBlockEntity crucible) {
		crucible.tick((ServerLevel) level);
	}

	private void tick(ServerLevel level) {
		int heat = heat();
		Phase before = phase();
		float next;
		// Cooling is checked first, so an empty crucible on a fire still cools instead of heating.
		if (liquid() <= 0)
			next = Math.max(0, temperature - FALL * 4);
		else if (heat > 0)
			next = Math.min(BOILING, temperature + RISE * heat);
		else
			next = Math.max(0, temperature - FALL);
		if (next != temperature) {
			temperature = next;
			dirty = true;
		}
		long now = level.getGameTime();
		// Runs after the temperature update and returns early, so nothing rises or is taken during
		// a boil-dry, and boilDry does its own sync.
		if (drying()) {
			boilDry(level, now);
			return;
		}
		if (!rising.isEmpty() && now >= risesAt)
			rise(level);
		if (now % SCAN_TICKS == 0 && liquid() > 0)
			takeItems(level);
		// Reads as phase change OR (dirty AND sync tick): a phase change syncs at once, while
		// smaller temperature drift waits for the SYNC_TICKS boundary.
		if (phase() != before || dirty && now % SYNC_TICKS == 0) {
			dirty = false;
			setChanged();
			sync();
		}
	}

	private void takeItems(ServerLevel level) {
		double x = worldPosition.getX();
		double y = worldPosition.getY();
		double z = worldPosition.getZ();
		// While boiling, items are caught from above the rim too; otherwise only inside.
		AABB over = new AABB(x, y + BOTTOM, z, x + 1, y + 1 + CAPTURE_HEIGHT, z + 1);
		AABB inside = new AABB(x + INSIDE_MIN, y + BOTTOM, z + INSIDE_MIN,
			x + INSIDE_MAX, y + surface() + 0.1, z + INSIDE_MAX);
		long now = level.getGameTime();
		// Forgets thrown-out items after 40 ticks so they can be caught again if they fall back
		// in.
		thrownOut.values().removeIf(at -> now - at > 40);
		for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, boiling() ? over : inside, Entity::isAlive)) {
			if (thrownOut.containsKey(entity.getUUID()))
				continue;
			ItemStack stack = entity.getItem();
			// Height the item was caught at, never below the surface, kept in sankFrom for the
			// sinking animation.
			float caughtAt = (float) Math.max(surface(), entity.getY() - y);
			Player thrower = entity.getOwner() instanceof Player owner ? owner : null;
			// reached is true inside the liquid or whenever boiling, so transmute and brew only
			// run on items that reached the liquid, except at a full boil when the wider box
			// counts.
			int taken = take(stack, stack.getCount(), entity.getBoundingBox().intersects(inside) || boiling(), thrower);
			if (taken > 0) {
				sankFrom = caughtAt;
				stack.shrink(taken);
				if (stack.isEmpty())
					entity.discard();
				else
					entity.setItem(stack);
			} else if (entity.getBoundingBox().intersects(inside) && entity.getDeltaMovement().y <= 0.05) {
				entity.setDeltaMovement((level.getRandom().nextDouble() - 0.5) * 0.25, 0.35,
					(level.getRandom().nextDouble() - 0.5) * 0.25);
				level.playSound(null, worldPosition, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.3f, 1.4f);
			}
		}
	}

	/**
	 * Transmutes, brews or dissolves the given items, returning how many were taken. Items that
	 * dissolve in place of a locked recipe tell the researcher which research is missing.
	 */
	public int take(ItemStack stack, int count, boolean reached, @Nullable Player researcher) {
		// A boil-dry or an empty pot takes nothing, and the item entity stays as it is.
		if (stack.isEmpty() || count <= 0 || drying() || liquid() <= 0)
			return 0;
		CrucibleRecipe recipe = CrucibleRecipe.find(stack, essence, researcher);
		// A found transmutation wins outright: when not reached it returns 0 without trying
		// brewing or dissolving.
		if (recipe != null)
			return reached ? transmute(recipe, stack, count) : 0;
		// Topic of a transmutation that exists but is locked for this researcher, or null; it is
		// only reported if the item then dissolves.
		ResearchTopic locked = CrucibleRecipe.lockedFor(stack, essence, researcher);
		// Brewing only happens at a full boil.
		if (boiling()) {
			BrewRecipe brewing = BrewRecipe.find(stack, essence, heat(), brew);
			if (brewing != null && brewing.mayBrew(researcher))
				return reached ? brew(brewing, stack, count) : 0;
			// A brew recipe matched but is not allowed for this researcher, so its research topic
			// replaces the transmutation one in the message.
			if (brewing != null)
				locked = ResearchTopics.forBrew(brewing.brew());
			else if (researcher instanceof ServerPlayer player)
				hintBrew(stack, player);
		}
		// dissolve itself requires boiling, so below a boil an unmatched item is not taken and
		// gets bounced by takeItems.
		int dissolved = dissolve(stack, count);
		if (dissolved > 0 && locked != null && researcher instanceof ServerPlayer player)
			player.sendOverlayMessage(Component.translatable("research.hextale.locked",
				Component.translatable(locked.translationKey()).withColor(locked.color())));
		return dissolved;
	}

	/** Tells the player why an item did not brew: too little heat, or another brew in the pot. */
	private void hintBrew(ItemStack stack, ServerPlayer player) {
		// Look up the recipe at the highest heat to see whether only the fire is lacking.
		BrewRecipe hot = BrewRecipe.find(stack, essence, 5, brew);
		// Heat 5 is the most heat(BlockState) returns, so a recipe found there but needing more
		// than the current heat means only the fire is lacking; the message names the needed heat
		// by its number.
		if (hot != null && hot.heat() > heat()) {
			player.sendOverlayMessage(Component.translatable("block.hextale.crucible.say.needs_heat",
				Component.translatable("block.hextale.crucible.heat." + hot.heat())));
			return;
		}
		// Searching again with no current brew shows whether the brew already in the pot is what
		// blocks the match.
		if (brew != null && BrewRecipe.find(stack, essence, 5, null) != null)
			player.sendOverlayMessage(Component.translatable("block.hextale.crucible.say.other_brew",
				Component.translatable(brew.translationKey()).withColor(brew.color())));
	}

	private int brew(BrewRecipe recipe, ItemStack stack, int count) {
		// Items taken are capped by how many times the essence covers the recipe and by free dose
		// slots: with 9 doses and a 2-dose recipe, (12 - 9) / 2 = 1 item.
		count = Math.min(count, Math.min(essence.timesHolds(recipe.essences()), (MAX_DOSES - doses) / recipe.doses()));
		if (count <= 0 || level == null)
			return 0;
		essence = essence.minus(recipe.essences().times(count));
		int made = recipe.doses() * count;
		// Burner runes below roll per brew: steam for extra doses, radiance for experience.
		ChemBurnerBlockEntity burner = ChemBurnerBlockEntity.under(level, worldPosition);
		Vec3 at = Vec3.atLowerCornerOf(worldPosition).add(0.5, surface(), 0.5);
		if (burner != null && level instanceof ServerLevel server) {
			int steam = burner.strength(BurnerRune.STEAM);
			// Each brewed item gets one roll for a bonus dose at the steam rune's chance; extra
			// doses are still cut off by MAX_DOSES.
			for (int i = 0; i < count && steam > 0; i++)
				if (server.getRandom().nextFloat() < HolderRune.at(BurnerRune.MORE_DOSES, steam)) {
					made++;
					ToolEffects.puff(server, at.add(0, 0.2, 0), BurnerRune.STEAM.rune(), 10, 0.25);
				}
			int radiance = burner.strength(BurnerRune.RADIANCE);
			if (radiance > 0) {
				// Experience scales with the number of items brewed, not with the doses made.
				ExperienceOrb.award(server, at.add(0, 0.4, 0),
					HolderRune.at(BurnerRune.EXPERIENCE, radiance) * count);
				ToolEffects.puff(server, at.add(0, 0.3, 0), BurnerRune.RADIANCE.rune(), 8, 0.25);
			}
		}
		brew = recipe.brew();
		doses = Math.min(MAX_DOSES, doses + made);
		long now = level.getGameTime();
		// sank/sankAt and pouredColor/pouredAt are synced fields the client reads to animate the
		// item sinking and the colour poured.
		sank = stack.copyWithCount(1);
		sankAt = now;
		pouredColor = recipe.brew().color();
		pouredAt = now;
		playAt(ModSounds.CRUCIBLE_BREW.get(), 0.8f, 0.95f + level.getRandom().nextFloat() * 0.1f);
		if (level instanceof ServerLevel server) {
			server.sendParticles(ModParticles.wisp(recipe.brew().color()),
				at.x, at.y + 0.1, at.z, 10, 0.22, 0.05, 0.22, 0.01);
			server.sendParticles(ModParticles.bubble(recipe.brew().color()),
				at.x, at.y + 0.02, at.z, 14, 0.22, 0.01, 0.22, 0.01);
			server.sendParticles(ModParticles.glint(recipe.brew().color()),
				at.x, at.y + 0.30, at.z, 8, 0.20, 0.20, 0.20, 0.03);
		}
		changed();
		return count;
	}

	/** The brew in the crucible, or null when there is none. */
	@Nullable
	public Brew brew() {
		return brew;
	}

	public int doses() {
		return doses;
	}

	/** Draws one vial of the brew, or empty when there is none. */
	public ItemStack bottle() {
		// Each call takes out one dose; the last dose clears the brew so the pot is plain again.
		if (brew == null || doses <= 0)
			return ItemStack.EMPTY;
		ItemStack vial = ChemVialItem.of(brew);
		doses--;
		if (doses <= 0) {
			brew = null;
			doses = 0;
		}
		playAt(SoundEvents.BOTTLE_FILL, 0.8f, 1f);
		changed();
		return vial;
	}

	@Override
	public boolean wantsHeat() {
		return liquid() > 0 && !drying();
	}

	private int transmute(CrucibleRecipe recipe, ItemStack stack, int count) {
		// Limited only by how many times the essence covers the recipe cost, and the result count
		// is multiplied by the items taken.
		count = Math.min(count, essence.timesHolds(recipe.essences()));
		if (count <= 0)
			return 0;
		essence = essence.minus(recipe.essences().times(count));
		ItemStack result = recipe.result().create();
		result.setCount(result.getCount() * count);
		// Results of the same kind waiting to rise merge into one stack.
		boolean merged = false;
		// Only the first matching stack grows; a new kind of result is added as its own entry.
		for (ItemStack held : rising)
			if (!merged && ItemStack.isSameItemSameComponents(held, result)) {
				held.grow(result.getCount());
				merged = true;
			}
		if (!merged)
			rising.add(result);
		long now = level == null ? 0 : level.getGameTime();
		// Reset on every transmute, so a later catch also delays results already waiting until
		// SOAK_TICKS after now.
		risesAt = now + SOAK_TICKS;
		sank = stack.copyWithCount(1);
		sankAt = now;
		pouredColor = recipe.essences().color();
		pouredAt = now;
		playAt(SoundEvents.FISHING_BOBBER_SPLASH, 0.4f, 0.8f);
		playAt(ModSounds.CRUCIBLE_DISSOLVE.get(), 0.4f, 0.7f);
		if (level instanceof ServerLevel server) {
			Vec3 at = Vec3.atLowerCornerOf(worldPosition).add(0.5, surface(), 0.5);
			server.sendParticles(ModParticles.drop(pouredColor),
				at.x, at.y + 0.05, at.z, 8, 0.12, 0.02, 0.12, 0.08);
			server.sendParticles(ModParticles.wisp(pouredColor),
				at.x, at.y + 0.08, at.z, 5, 0.20, 0.03, 0.20, 0.008);
		}
		changed();
		return count;
	}

	private void rise(ServerLevel level) {
		Vec3 at = Vec3.atLowerCornerOf(worldPosition).add(0.5, surface() + 0.15, 0.5);
		RandomSource random = level.getRandom();
		for (ItemStack stack : rising) {
			// Splits results above their max stack size into several entities; each gets a random
			// sideways push, an upward kick and a 10-tick pickup delay.
			while (!stack.isEmpty()) {
				ItemStack part = stack.split(stack.getMaxStackSize());
				ItemEntity entity = new ItemEntity(level, at.x, at.y, at.z, part);
				double angle = random.nextDouble() * Math.PI * 2;
				entity.setDeltaMovement(Math.cos(angle) * 0.12, 0.38, Math.sin(angle) * 0.12);
				entity.setPickUpDelay(10);
				// Recorded so the next scan does not count the thrown result as a newly dropped
				// item.
				thrownOut.put(entity.getUUID(), level.getGameTime());
				level.addFreshEntity(entity);
			}
		}
		rising.clear();
		level.sendParticles(ModParticles.wisp(pouredColor), at.x, at.y, at.z, 10, 0.22, 0.12, 0.22, 0.01);
		level.sendParticles(ModParticles.glint(pouredColor), at.x, at.y + 0.1, at.z, 12, 0.20, 0.20, 0.20, 0.04);
		level.sendParticles(ModParticles.drop(pouredColor), at.x, at.y, at.z, 12, 0.20, 0.02, 0.20, 0.10);
		level.sendParticles(ModParticles.ring(pouredColor),
			at.x, at.y + 0.02, at.z, 0, 0.6, 1.0, 0.0, 1.0);
		playAt(ModSounds.BLOCK_AWAKEN.get(), 0.6f, 1.2f);
		playAt(SoundEvents.GENERIC_SPLASH, 0.35f, 1.2f);
		changed();
	}

	/** What an item dissolves into, or empty when it has none. */
	public static EssenceMix essencesOf(ItemStack stack) {
		ItemEssences essences = ResearchItems.of(stack);
		// Items with no entry in ResearchItems give EMPTY, which dissolve then refuses.
		return essences == null ? EssenceMix.EMPTY : EssenceMix.boiled(essences, 1);
	}

	public boolean drying() {
		return level != null && level.getGameTime() - dryingAt < BOIL_DRY_TICKS;
	}

	private void boilDry(ServerLevel level, long now) {
		// t counts up from the start to 1 over BOIL_DRY_TICKS, and water shrinks by 1 - t squared,
		// slowly at first: from 1000 mb, 14 ticks in, t = 0.5 and water is 750; at 29 ticks t
		// reaches 1 and the pot is emptied.
		float t = Math.min(1f, (now - dryingAt + 1) / (float) BOIL_DRY_TICKS);
		water = Math.round(dryingFrom * (1f - t * t));
		Vec3 at = Vec3.atLowerCornerOf(worldPosition).add(0.5, surface(), 0.5);
		level.sendParticles(ModParticles.vapour(0xF4F6F8), at.x, at.y + 0.1, at.z, 4, 0.22, 0.05, 0.22, 0.02);
		if (now % 3 == 0)
			level.sendParticles(ModParticles.bubble(liquidColor()),
				at.x, at.y + 0.02, at.z, 6, 0.25, 0.00, 0.25, 0.005);
		if (t >= 1f) {
			dryingAt = -1000;
			empty();
		} else {
			// Each step is synced because the surface height the client draws depends on water.
			setChanged();
			sync();
		}
	}

	/** Height of the surface above the block, rising with the contents. */
	public float surface() {
		// Linear between BOTTOM and BRIM and capped at CAPACITY: 750 mb gives 0.25 + 0.625 * 0.5 =
		// 0.5625.
		return BOTTOM + (BRIM - BOTTOM) * Math.min(1f, volume() / (float) CAPACITY);
	}

	public int water() {
		return water;
	}

	public float temperature() {
		return temperature;
	}

	public Phase phase() {
		// An empty crucible reports COLD whatever its temperature, which also stops client steam.
		return liquid() <= 0 ? Phase.COLD : Phase.of(temperature);
	}

	public boolean boiling() {
		// Needs heat below right now, so removing the fire stops brewing and dissolving at once
		// even while temperature still reads 100.
		return liquid() > 0 && temperature >= BOILING && heat() > 0;
	}

	public EssenceMix essence() {
		return essence;
	}

	/** Copies of the results waiting to rise. */
	public List<ItemStack> rising() {
		// Copies, so callers cannot change the stacks that rise() will spawn.
		return rising.stream().map(ItemStack::copy).toList();
	}

	public long grewAt(Essence essence) {
		return grewAt[essence.ordinal()];
	}

	public long pouredAt() {
		return pouredAt;
	}

	public int pouredColor() {
		return pouredColor;
	}

	public long sankAt() {
		return sankAt;
	}

	public ItemStack sank() {
		return sank;
	}

	public float sankFrom() {
		return sankFrom;
	}

	public int liquid() {
		return water + essence.total();
	}

	public int volume() {
		return water + essence.total();
	}

	public int fillWater(int amount, boolean simulate) {
		// Refused only when full of plain water; with essence present water is still added and
		// spillOver sheds both in proportion, diluting the mix. Returns the full amount even if
		// part of it spills, and simulate changes nothing.
		if (drying() || water >= CAPACITY && essence.isEmpty())
			return 0;
		if (!simulate) {
			water += amount;
			spillOver();
			changed();
			playAt(SoundEvents.BUCKET_EMPTY, 0.8f, 1f);
		}
		return amount;
	}

	/** Overflow above capacity is lost, water and essence in proportion. */
	private void spillOver() {
		int excess = volume() - CAPACITY;
		if (excess <= 0)
			return;
		int liquid = water + essence.total();
		// Water loses its share of the excess, rounded, and essence loses the rest: 1200 water and
		// 500 essence give 200 excess, 141 water lost and 59 essence lost, back to 1500.
		int waterLoss = liquid <= 0 ? 0 : Math.round((float) (excess * water) / liquid);
		water = Math.max(0, water - waterLoss);
		essence = essence.part(Math.max(0, essence.total() - (excess - waterLoss)));
		// Splash over the brim.
		if (level instanceof ServerLevel server) {
			double x = worldPosition.getX() + 0.5;
			double y = worldPosition.getY() + BRIM + 0.05;
			double z = worldPosition.getZ() + 0.5;
			server.sendParticles(ModParticles.drop(liquidColor()), x, y, z, 24, 0.42, 0.02, 0.42, 0.06);
			server.sendParticles(ModParticles.drop(liquidColor()), x, y - 0.1, z, 16, 0.48, 0.05, 0.48, 0.0);
		}
		playAt(SoundEvents.GENERIC_SPLASH, 0.35f, 1.3f);
	}

	public void setWater(int water) {
		// Clamps only water, without spillOver, so water plus essence can still exceed CAPACITY
		// here.
		this.water = Mth.clamp(water, 0, CAPACITY);
		changed();
	}

	/** Pours a mix in while boiling, returning what was taken. */
	public EssenceMix pour(EssenceMix offer) {
		// Takes the whole offer while boiling and returns it unchanged, even if spillOver then
		// drops part of it.
		if (!boiling() || drying() || offer.isEmpty())
			return EssenceMix.EMPTY;
		EssenceMix taken = offer;
		essence = essence.plus(taken);
		spillOver();
		pouredColor = taken.color();
		pouredAt = level == null ? 0 : level.getGameTime();
		playAt(ModSounds.CRUCIBLE_POUR.get(), 1f, 0.9f + (level == null ? 0 : level.getRandom().nextFloat() * 0.2f));
		if (level instanceof ServerLevel server) {
			Vec3 at = Vec3.atLowerCornerOf(worldPosition).add(0.5, surface(), 0.5);
			server.sendParticles(ModParticles.drop(taken.color()),
				at.x, at.y + 0.05, at.z, 8, 0.12, 0.02, 0.12, 0.07);
			server.sendParticles(ModParticles.wisp(taken.color()),
				at.x, at.y + 0.10, at.z, 6, 0.18, 0.04, 0.18, 0.008);
		}
		changed();
		return taken;
	}

	/** Dissolves an item's essence into the boil, returning how many were taken. */
	public int dissolve(ItemStack stack, int count) {
		// Essence of a single item, multiplied by the count dissolved.
		EssenceMix each = essencesOf(stack);
		if (!boiling() || stack.isEmpty() || count <= 0 || each.isEmpty())
			return 0;
		essence = essence.plus(each.times(count));
		spillOver();
		sank = stack.copyWithCount(1);
		sankAt = level == null ? 0 : level.getGameTime();
		pouredColor = each.color();
		playAt(SoundEvents.FISHING_BOBBER_SPLASH, 0.35f, 1f + (level == null ? 0 : level.getRandom().nextFloat() * 0.3f));
		playAt(ModSounds.CRUCIBLE_DISSOLVE.get(), 0.25f, 0.9f + (level == null ? 0 : level.getRandom().nextFloat() * 0.2f));
		if (level instanceof ServerLevel server) {
			Vec3 at = Vec3.atLowerCornerOf(worldPosition).add(0.5, surface(), 0.5);
			server.sendParticles(ModParticles.drop(liquidColor()),
				at.x, at.y + 0.05, at.z, 6, 0.15, 0.02, 0.15, 0.06);
			server.sendParticles(ModParticles.wisp(each.color()),
				at.x, at.y + 0.10, at.z, 4, 0.12, 0.05, 0.12, 0.008);
		}
		changed();
		return count;
	}

	/** Empties the crucible into a bucket when it holds at least a bucketful. */
	public boolean takeBucket() {
		// Any mix of water and essence adding up to a bucket qualifies, and the whole content,
		// brew and waiting results included, is removed.
		if (drying() || water + essence.total() < BUCKET)
			return false;
		empty();
		playAt(SoundEvents.BUCKET_FILL, 0.8f, 1f);
		return true;
	}

	/** Starts boiling the contents away over a few ticks, discarding essence, brew and results. */
	public void boilAway() {
		if (liquid() <= 0 || drying())
			return;
		if (level == null)
			return;
		dryingAt = level.getGameTime();
		// The whole liquid, essence included, is turned into water so boilDry can shrink a single
		// number; essence, brew, doses and waiting results are dropped now.
		dryingFrom = liquid();
		water = dryingFrom;
		essence = EssenceMix.EMPTY;
		brew = null;
		doses = 0;
		rising.clear();
		playAt(SoundEvents.LAVA_EXTINGUISH, 0.8f, 0.75f + level.getRandom().nextFloat() * 0.1f);
		playAt(SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, 0.6f, 0.9f);
		changed();
	}

	private void empty() {
		water = 0;
		// Temperature resets too, so a refill starts heating from cold.
		temperature = 0;
		essence = EssenceMix.EMPTY;
		brew = null;
		doses = 0;
		rising.clear();
		changed();
	}

	private void playAt(SoundEvent sound, float volume, float pitch) {
		if (level != null && !level.isClientSide())
			level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, volume, pitch);
	}

	/**
	 * Every change to the contents goes through here so the saved state and the clients stay in
	 * step.
	 */
	private void changed() {
		setChanged();
		sync();
	}

	private void sync() {
		if (level != null && !level.isClientSide())
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	/** Steam, bubbles and boiling sounds, more often the hotter the phase. */
	public static void clientTick(Level level, BlockPos pos, BlockState state, CrucibleBlockEntity crucible) {
		Phase phase = crucible.phase();
		if (phase == Phase.COLD)
			return;
		RandomSource random = level.getRandom();
		double y = pos.getY() + crucible.surface();
		// Each tick picks one random point on the surface inside the inner walls for every effect.
		double x = pos.getX() + INSIDE_MIN + random.nextDouble() * (INSIDE_MAX - INSIDE_MIN);
		double z = pos.getZ() + INSIDE_MIN + random.nextDouble() * (INSIDE_MAX - INSIDE_MIN);
		// One chance in this many per tick for steam: WARMING 30, SIMMERING 10, BOILING 3.
		int steamEvery = switch (phase) {
			case WARMING -> 30;
			case SIMMERING -> 10;
			default -> 3;
		};
		if (random.nextInt(steamEvery) == 0)
			level.addParticle(ModParticles.vapour(0xF4F6F8),
				x, y + 0.05, z, 0, 0.01 + random.nextDouble() * 0.015, 0);
		if (phase == Phase.BOILING) {
			if (random.nextInt(2) == 0)
				level.addParticle(ModParticles.bubble(crucible.liquidColor()),
					x, y + 0.01, z, 0, 0, 0);
			if (random.nextInt(14) == 0)
				level.addParticle(ModParticles.drop(crucible.liquidColor()),
					x, y + 0.05, z, (random.nextDouble() - 0.5) * 0.06, 0.12, (random.nextDouble() - 0.5) * 0.06);
			if (random.nextInt(40) == 0)
				level.playLocalSound(pos, ModSounds.CRUCIBLE_BOIL.get(), SoundSource.BLOCKS,
					0.22f + random.nextFloat() * 0.08f,
					0.9f + random.nextFloat() * 0.20f, false);
		} else if (phase == Phase.SIMMERING) {
			if (random.nextInt(6) == 0)
				level.addParticle(ModParticles.bubble(crucible.liquidColor()),
					x, y + 0.01, z, 0, 0, 0);
		}
	}

	public int liquidColor() {
		// Fades from the plain water colour toward the essence colour by essence total / 128,
		// fully reached at 128 points, then moves 70% of the way toward the brew colour when a
		// brew is held.
		int color = essence.isEmpty() ? 0xA6DCF6 : mix(0xA6DCF6, essence.color(), Math.min(1f, essence.total() / 128f));
		return brew == null ? color : mix(color, brew.color(), 0.7f);
	}

	private static int mix(int from, int to, float t) {
		// Blends each 8-bit channel linearly: mix(0x000000, 0xFFFFFF, 0.5) gives 127.5 per
		// channel, rounded to 128, so 0x808080.
		int r = Math.round(Mth.lerp(t, from >> 16 & 0xFF, to >> 16 & 0xFF));
		int g = Math.round(Mth.lerp(t, from >> 8 & 0xFF, to >> 8 & 0xFF));
		int b = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
		return r << 16 | g << 8 | b;
	}

	public static int steamColor() {
		return STEAM;
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Clamps loaded values to their ranges; missing keys fall back to the same start values
		// the fields have.
		water = Mth.clamp(input.getIntOr("water", 0), 0, CAPACITY);
		temperature = Mth.clamp(input.getFloatOr("temperature", 0f), 0f, BOILING);
		EssenceMix before = essence;
		essence = input.read("essence", EssenceMix.CODEC).orElse(EssenceMix.EMPTY);
		// On the client, note when each essence grew as syncs arrive.
		if (level != null && level.isClientSide())
			for (Essence e : Essence.values())
				if (essence.get(e) > before.get(e))
					grewAt[e.ordinal()] = level.getGameTime();
		brew = input.read("brew", Brew.CODEC).orElse(null);
		// Doses are read only when a brew loaded, keeping doses at 0 with no brew.
		doses = brew == null ? 0 : Mth.clamp(input.getIntOr("doses", 0), 0, MAX_DOSES);
		rising.clear();
		// Replaces rather than adds, since each sync carries the full list.
		rising.addAll(input.read("rising", ItemStack.CODEC.listOf()).orElse(List.of()));
		pouredAt = input.getLongOr("poured_at", -1000);
		pouredColor = input.getIntOr("poured_color", 0);
		sankAt = input.getLongOr("sank_at", -1000);
		sank = input.read("sank", ItemStack.CODEC).orElse(ItemStack.EMPTY);
		sankFrom = input.getFloatOr("sank_from", 1f);
		dryingAt = input.getLongOr("drying_at", -1000);
		dryingFrom = input.getIntOr("drying_from", 0);
		risesAt = input.getLongOr("rises_at", 0);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("water", water);
		output.putFloat("temperature", temperature);
		// Empty essence, no brew and no waiting results are left out; loading falls back to EMPTY,
		// null and an empty list, and rises_at is only written alongside rising.
		if (!essence.isEmpty())
			output.store("essence", EssenceMix.CODEC, essence);
		if (brew != null) {
			output.store("brew", Brew.CODEC, brew);
			output.putInt("doses", doses);
		}
		if (!rising.isEmpty()) {
			output.store("rising", ItemStack.CODEC.listOf(), List.copyOf(rising));
			output.putLong("rises_at", risesAt);
		}
		output.putLong("poured_at", pouredAt);
		output.putInt("poured_color", pouredColor);
		output.putLong("sank_at", sankAt);
		output.putFloat("sank_from", sankFrom);
		output.putLong("drying_at", dryingAt);
		output.putInt("drying_from", dryingFrom);
		if (!sank.isEmpty())
			output.store("sank", ItemStack.CODEC, sank);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Sends the same custom fields that are saved, so the client holds the full state the
		// renderer and clientTick read.
		return saveCustomOnly(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
