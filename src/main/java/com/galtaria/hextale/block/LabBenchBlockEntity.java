package com.galtaria.hextale.block;

import com.galtaria.hextale.chem.Flask;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.item.ResearchNotesItem;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.menu.LabBenchMenu;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.ResearchMessagePayload;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.research.ExperimentPlan;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.LabRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.ToolEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The lab bench: a flask that reacts essence drawn from the surrounding jars, a sample slot and an
 * output slot for the research notes a sealed experiment produces.
 *
 * <ul>
 *   <li>{@value #FLASK} — the vessel, a glass bottle.</li>
 *   <li>{@value #SAMPLE} — the sample the experiment may require.</li>
 *   <li>{@value #OUTPUT} — the research notes.</li>
 * </ul>
 */
public class LabBenchBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {

	/**
	 * SIZE must stay equal to the number of slot indices; the item list and the container size
	 * both use it.
	 */
	public static final int FLASK = 0, SAMPLE = 1, OUTPUT = 2, SIZE = 3;

	/** How much essence one drop draws from the jars. */
	public static final int DROP_MB = 4;

	/** Ticks during which a draw or formed essence still counts as recent. */
	public static final int STREAM_TICKS = 40;

	/** Interval in ticks between syncs of a changed flask. */
	private static final int SYNC_TICKS = 5;

	private static final int[] TOP    = {FLASK, SAMPLE};
	private static final int[] BOTTOM = {OUTPUT};

	/** Result of the last seal or burst. */
	public static final int OUTCOME_NONE = 0, OUTCOME_SEALED = 1,
			/** The flask shattered. */
			OUTCOME_BURST = -1,
			/** Heat Eater vented the flask instead of letting it burst. */
			OUTCOME_CAUGHT = 2;

	private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

	private final Flask flask = new Flask();
	private @Nullable ResearchTopic topic;
	private PickaxeRunes runes = PickaxeRunes.EMPTY;

	private List<JarReach.Draw> draws = List.of();
	/**
	 * Starting at -1000 puts the last draw far in the past: at game time 0 the gap is 1000 ticks,
	 * well over STREAM_TICKS (40), so nothing counts as recent until a real draw happens.
	 */
	private long drawnAt = -1000;

	/** What the flask last produced, and when. */
	private @Nullable Essence formed;

	private long formedAt = -1000;

	private int outcome;
	private long outcomeAt = -1000;

	/** Changed since the last sync. */
	private boolean dirty;

	public LabBenchBlockEntity(BlockPos worldPosition, BlockState state)
	{
		super(ModBlockEntities.LAB_BENCH.get(), worldPosition, state);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, LabBenchBlockEntity bench)
	{
		bench.tick((ServerLevel) level, state);
	}

	public static void clientTick(Level level, BlockPos pos, BlockState state, LabBenchBlockEntity bench)
	{
		// Runs the reaction on the client as well, between syncs.
		if (bench.flask.active())
			bench.flask.tick(bench.tuning());
	}

	// ----- server -----

	private void tick(ServerLevel level, BlockState state)
	{
		if (flask.active())
		{
			List<Essence> made = flask.tick(tuning());
			if (!made.isEmpty())
			{
				Essence first = made.getFirst();
				// Only sound the reaction when the essence changes or after a quiet spell.
				if (first != formed || level.getGameTime() - formedAt > STREAM_TICKS)
					level.playSound(null, worldPosition, ModSounds.LAB_REACT.get(), SoundSource.BLOCKS,
							0.5f, 0.9f + level.getRandom().nextFloat() * 0.2f);
				formed = first;
				formedAt = level.getGameTime();

				for (ServerPlayer viewer : viewers(level))
					Research.observe(viewer, made);
			}
			if (flask.burst())
				burst(level);
			// This is set on every tick while the flask is active, even with nothing formed. An
			// active flask therefore syncs at every SYNC_TICKS boundary, and a burst, which does
			// not call changed() itself, reaches clients this way.
			dirty = true;
		}

		boolean lit = flask.flame() > 0;
		// The block is set only when the LIT value differs, so a burning flame does not cause a
		// block update every tick.
		if (state.hasProperty(LabBenchBlock.LIT) && state.getValue(LabBenchBlock.LIT) != lit)
			level.setBlock(worldPosition, state.setValue(LabBenchBlock.LIT, lit), Block.UPDATE_ALL);

		// Sync at most every SYNC_TICKS ticks.
		if (dirty && level.getGameTime() % SYNC_TICKS == 0)
		{
			dirty = false;
			changed();
		}
	}

	private List<ServerPlayer> viewers(ServerLevel level)
	{
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer player : level.players())
			if (player.containerMenu instanceof com.galtaria.hextale.menu.LabBenchMenu menu
					&& menu.pos().equals(worldPosition))
				out.add(player);
		return out;
	}

	/** Reaction tuning from the Haste and Tempering runes. */
	public Flask.Tuning tuning()
	{
		// A rune strength of 0 gives a factor of 1, which leaves the reaction speed unchanged.
		int haste = strength(LabRune.HASTE), tempering = strength(LabRune.TEMPERING);
		return new Flask.Tuning(
				haste > 0 ? HolderRune.at(LabRune.FASTER, haste) : 1f,
				tempering > 0 ? HolderRune.at(LabRune.CALMER, tempering) : 1f);
	}

	// ----- reads -----

	public Flask flask()
	{
		return flask;
	}

	public @Nullable ResearchTopic topic()
	{
		return topic;
	}

	public @Nullable ExperimentPlan plan()
	{
		return topic == null || level == null ? null : ExperimentPlan.of(topic, level.isClientSide());
	}

	public @Nullable Essence formed()
	{
		return formed;
	}

	public long formedAt()
	{
		return formedAt;
	}

	public int outcome()
	{
		return outcome;
	}

	public long outcomeAt()
	{
		return outcomeAt;
	}

	public boolean hasFlask()
	{
		return items.get(FLASK).is(Items.GLASS_BOTTLE);
	}

	/** The essence jars around the bench. */
	public InkSupply supply()
	{
		return InkSupply.around(level, worldPosition, facing());
	}

	/** Recent draws from the jars; empty once {@value #STREAM_TICKS} ticks have passed. */
	public List<JarReach.Draw> draws()
	{
		return level == null || level.getGameTime() - drawnAt > STREAM_TICKS ? List.of() : draws;
	}

	public long sinceDrawn()
	{
		// Long.MAX_VALUE before the level is set, so any "recent" test on the result fails.
		return level == null ? Long.MAX_VALUE : level.getGameTime() - drawnAt;
	}

	/** Whether the flask holds enough of the target essence at the required purity. */
	public boolean ready()
	{
		ExperimentPlan plan = plan();
		return plan != null
				&& flask.amount(plan.target()) >= plan.amount() - 0.05f
				&& flask.purity(plan.target()) >= plan.purity() - 0.005f;
	}

	public Direction facing()
	{
		BlockState state = getBlockState();
		// This falls back to NORTH when the state has no FACING property, so position math always
		// has a direction.
		return state.hasProperty(LabBenchBlock.FACING) ? state.getValue(LabBenchBlock.FACING) : Direction.NORTH;
	}

	// ----- mutations -----

	/**
	 * Chooses the research topic; refused while the flask still holds contents and the topic would change.
	 */
	public void select(ServerPlayer player, @Nullable ResearchTopic chosen)
	{
		// Non-lab topics, and topics the player may not research yet, are ignored without a
		// message.
		if (chosen != null && !chosen.lab())
			return;
		if (chosen != null && !Guide.server().canResearch(chosen, Research.of(player)))
			return;
		// Re-selecting the current topic is allowed with a full flask; only a change of topic is
		// refused. A null choice clears the topic, subject to the same rule.
		if (!flask.isEmpty() && chosen != topic)
		{
			message(player, Component.translatable("gui.hextale.lab_bench.say.pour_first"), ResearchMessagePayload.Tone.BAD);
			return;
		}
		topic = chosen;
		changed();
	}

	/** Adds one drop of {@code essence} to the flask, drawn from the jars unless the Dam rune makes it free. */
	public void drop(ServerPlayer player, Essence essence)
	{
		if (!(level instanceof ServerLevel server) || !hasFlask())
			return;
		InkSupply supply = supply();
		// Availability is checked before the flask is touched; with less than DROP_MB (4) of that
		// essence in reach, nothing changes and no message is sent.
		if (supply.available()[essence.ordinal()] < DROP_MB)
			return; // not enough essence in reach

		// The flask is filled before any essence is spent, so a full flask refuses the drop
		// without drawing from the jars.
		if (!flask.drop(essence))
		{
			// The flask is full.
			message(player, Component.translatable("gui.hextale.lab_bench.say.full"), ResearchMessagePayload.Tone.BAD);
			return;
		}

		int dam = strength(LabRune.DAM);
		Map<EssenceTankBlockEntity, Essence> drawn;
		if (dam > 0 && server.getRandom().nextFloat() < HolderRune.at(LabRune.FREE_DROP, dam))
		{
			// Dam rune: the drop costs nothing.
			drawn = Map.of();
			ToolEffects.puff(server, flaskPosition(), LabRune.DAM.rune(), 5, 0.12);
		}
		else
		{
			int[] ink = new int[Essence.COUNT];
			ink[essence.ordinal()] = DROP_MB;
			drawn = supply.spend(ink);
		}

		// A free Dam drop leaves the draw list and its time untouched, so earlier draws keep
		// streaming until they age out.
		if (!drawn.isEmpty())
		{
			// Avoid stacking the draw sound on rapid drops.
			if (server.getGameTime() - drawnAt > STREAM_TICKS)
				server.playSound(null, worldPosition, ModSounds.ESSENCE_DRAW.get(), SoundSource.BLOCKS, 0.35f, 1.3f);

			draws = drawn.keySet().stream()
					.map(jar -> new JarReach.Draw(jar.getBlockPos(), essence))
					.toList();
			drawnAt = server.getGameTime();
		}
		server.playSound(null, worldPosition, ModSounds.LAB_DROP.get(), SoundSource.BLOCKS,
				0.6f, 0.9f + server.getRandom().nextFloat() * 0.25f);
		changed();
	}

	public void setFlame(int flame)
	{
		if (flame != flask.flame())
		{
			// The ignite sound plays only when the flame goes from zero to lit, not on later
			// changes of strength.
			boolean lighting = flask.flame() == 0 && flame > 0;
			flask.setFlame(flame);
			if (lighting && level != null)
				level.playSound(null, worldPosition, ModSounds.CHEM_BURNER_IGNITE.get(), SoundSource.BLOCKS, 0.4f, 1.3f);
			changed();
		}
	}

	public void vent()
	{
		// There is nothing to vent when the flask has no pressure and no contents.
		if (!(level instanceof ServerLevel server) || (flask.pressure() <= 0f && flask.isEmpty()))
			return;
		flask.vent();
		Vec3 at = flaskPosition().add(0, 0.25, 0);
		server.sendParticles(ModParticles.vapour(0xF4F6F8), at.x, at.y, at.z, 10, 0.05, 0.05, 0.05, 0.03);
		server.sendParticles(ModParticles.wisp(flask.color()), at.x, at.y, at.z, 4, 0.08, 0.08, 0.08, 0.01);
		server.playSound(null, worldPosition, ModSounds.LAB_VENT.get(), SoundSource.BLOCKS, 0.6f, 1f);
		changed();
	}

	/** Empties the flask. */
	public void pour()
	{
		if (level == null || flask.isEmpty())
			return;
		flask.pour();
		level.playSound(null, worldPosition, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.7f, 0.9f);
		changed();
	}

	/**
	 * Completes the experiment once the flask is ready: consumes the sample if one is needed, empties the
	 * flask and delivers the research notes.
	 */
	public void seal(ServerPlayer player)
	{
		ExperimentPlan plan = plan();
		if (!(level instanceof ServerLevel server) || plan == null || !ready())
			return;

		ItemStack sample = items.get(SAMPLE);
		// The sample is checked before anything is consumed, so a refused seal leaves the flask,
		// the sample and the output untouched.
		if (!plan.sampleFits(sample))
		{
			message(player, Component.translatable("gui.hextale.lab_bench.say.sample"), ResearchMessagePayload.Tone.BAD);
			return;
		}

		if (plan.needsSample())
			sample.shrink(1);

		ResearchTopic done = plan.topic();
		// The flask is emptied before the notes are delivered; outcome then records the seal for
		// the UI.
		flask.pour();
		deliver(player, ResearchNotesItem.of(done));

		outcome = OUTCOME_SEALED;
		outcomeAt = server.getGameTime();

		Vec3 at = flaskPosition();
		int radiance = strength(LabRune.RADIANCE);
		if (radiance > 0)
		{
			ExperienceOrb.award(server, at.add(0, 0.4, 0), HolderRune.at(LabRune.EXPERIENCE, radiance));
			ToolEffects.puff(server, at.add(0, 0.3, 0), LabRune.RADIANCE.rune(), 8, 0.25);
		}
		server.sendParticles(ModParticles.glint(plan.target().color()), at.x, at.y + 0.1, at.z,
				16, 0.15, 0.15, 0.15, 0.03);
		server.sendParticles(ModParticles.ring(plan.target().color()), at.x, at.y + 0.1, at.z,
				0, 0.7, 0, 0, 1.0);
		server.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y + 0.2, at.z, 6, 0.08, 0.1, 0.08, 0.03);
		server.playSound(null, worldPosition, ModSounds.LAB_SEAL.get(), SoundSource.BLOCKS, 0.9f, 1f);
		message(player, Component.translatable("gui.hextale.lab_bench.say.sealed",
				Component.translatable(done.translationKey()).withColor(done.color())), ResearchMessagePayload.Tone.WIN);
		changed();
	}

	private void burst(ServerLevel server)
	{
		Vec3 at = flaskPosition();

		// The Heat Eater rune may vent the flask instead of letting it burst.
		int heatEater = strength(LabRune.HEAT_EATER);
		// A caught burst returns before the bottle is consumed: the flask vents and stays on the
		// bench.
		if (heatEater > 0 && server.getRandom().nextFloat() < HolderRune.at(LabRune.CAUGHT, heatEater))
		{
			flask.vent();
			ToolEffects.puff(server, at.add(0, 0.2, 0), LabRune.HEAT_EATER.rune(), 14, 0.2);
			server.playSound(null, worldPosition, ModSounds.LAB_VENT.get(), SoundSource.BLOCKS, 0.8f, 0.8f);
			outcome = OUTCOME_CAUGHT;
			outcomeAt = server.getGameTime();
			return;
		}

		// The colour is captured first so the burst particles use the flask's state from before
		// shatter().
		int color = flask.color();
		flask.shatter();
		// The bottle in the FLASK slot is destroyed along with its contents.
		items.get(FLASK).shrink(1);
		outcome = OUTCOME_BURST;
		outcomeAt = server.getGameTime();

		server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GLASS.defaultBlockState()),
				at.x, at.y, at.z, 24, 0.12, 0.12, 0.12, 0.15);
		server.sendParticles(ModParticles.drop(color), at.x, at.y, at.z, 24, 0.15, 0.1, 0.15, 0.15);
		server.sendParticles(ModParticles.wisp(color), at.x, at.y, at.z, 8, 0.2, 0.15, 0.2, 0.02);
		server.sendParticles(ModParticles.vapour(0x3C3632), at.x, at.y + 0.1, at.z, 8, 0.15, 0.1, 0.15, 0.03);
		server.playSound(null, worldPosition, ModSounds.LAB_BURST.get(), SoundSource.BLOCKS, 1f, 1f);
		server.playSound(null, worldPosition, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8f, 1.1f);

		for (ServerPlayer viewer : viewers(server))
			message(viewer, Component.translatable("gui.hextale.lab_bench.say.burst"), ResearchMessagePayload.Tone.BAD);
	}

	/** World position of the flask on the bench. */
	public Vec3 flaskPosition()
	{
		return TableGeometry.toWorld(worldPosition, facing(), LabBenchBlock.FLASK);
	}

	public Vec3 mouthPosition()
	{
		return TableGeometry.toWorld(worldPosition, facing(), LabBenchBlock.MOUTH);
	}

	/** Puts the notes in the output slot; whatever was there goes to the player, or is dropped. */
	private void deliver(ServerPlayer player, ItemStack notes)
	{
		ItemStack older = items.get(OUTPUT);
		items.set(OUTPUT, notes);
		// The previous output is never lost: it goes to the player's inventory, or is dropped at
		// the player when the inventory is full.
		if (!older.isEmpty() && !player.getInventory().add(older))
			player.drop(older, false, Prediction.SERVER_ONLY);
	}

	private static void message(ServerPlayer player, Component text, ResearchMessagePayload.Tone tone)
	{
		ModNetwork.sendToPlayer(player, new ResearchMessagePayload(text, tone));
	}

	// ----- runes -----

	public int strength(LabRune rune)
	{
		return runes.strength(rune.rune());
	}

	public PickaxeRunes runes()
	{
		return runes;
	}

	public void setRunes(PickaxeRunes runes)
	{
		this.runes = runes;
		changed();
	}

	private void changed()
	{
		setChanged();
		if (level != null && !level.isClientSide())
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	// ----- container -----

	@Override
	protected Component getDefaultName()
	{
		return Component.translatable("block.hextale.lab_bench");
	}

	@Override
	protected NonNullList<ItemStack> getItems()
	{
		return items;
	}

	@Override
	protected void setItems(NonNullList<ItemStack> items)
	{
		this.items = items;
	}

	@Override
	protected AbstractContainerMenu createMenu(int containerId, Inventory inventory)
	{
		return new LabBenchMenu(containerId, inventory, this, worldPosition);
	}

	@Override
	public int getContainerSize()
	{
		return SIZE;
	}

	@Override
	public void setItem(int slot, ItemStack stack)
	{
		super.setItem(slot, stack);
		changed();
	}

	/**
	 * What a slot takes: a glass bottle as the flask, anything but research notes as the sample.
	 */
	public static boolean accepts(int slot, ItemStack stack)
	{
		return switch (slot)
		{
			case FLASK -> stack.is(Items.GLASS_BOTTLE);
			// Research notes are refused here so finished notes cannot be fed back in as a sample.
			case SAMPLE -> !stack.is(ModItems.RESEARCH_NOTES.get());
			default -> false; // OUTPUT never takes input.
		};
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack)
	{
		return accepts(slot, stack);
	}

	@Override
	public int[] getSlotsForFace(Direction side)
	{
		// Only the bottom face reaches the output slot; every other face reaches the flask and
		// sample slots.
		return side == Direction.DOWN ? BOTTOM : TOP;
	}

	@Override
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side)
	{
		return accepts(slot, stack);
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side)
	{
		// Automation can extract only the notes, never the bottle or the sample.
		return slot == OUTPUT;
	}

	// ----- persistence -----

	@Override
	protected void loadAdditional(ValueInput input)
	{
		super.loadAdditional(input);
		// A fresh list is used so that slots missing from the tag load as empty instead of keeping
		// old stacks.
		items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(input, items);

		flask.load(input.childOrEmpty("flask"));
		// A stored topic that is not a lab topic is discarded, so topic is always null or a lab
		// topic.
		topic = input.read("topic", ResearchTopics.CODEC).filter(ResearchTopic::lab).orElse(null);
		runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
		outcome = input.getIntOr("outcome", OUTCOME_NONE);
		outcomeAt = input.getLongOr("outcome_at", -1000L);
		// The "formed", "formed_at", "draws" and "drawn_at" keys are written only by getUpdateTag,
		// never by saveAdditional, so they arrive on the client through syncs, and a load from
		// disk falls back to the defaults given here.
		formed = Essence.byId(input.getStringOr("formed", ""));
		formedAt = input.getLongOr("formed_at", -1000L);
		draws = JarReach.read(input.getIntArray("draws").orElse(new int[0]));
		drawnAt = input.getLongOr("drawn_at", -1000L);
	}

	@Override
	protected void saveAdditional(ValueOutput output)
	{
		super.saveAdditional(output);
		ContainerHelper.saveAllItems(output, items);

		flask.save(output.child("flask"));
		if (topic != null)
			output.store("topic", ResearchTopics.CODEC, topic);
		if (!runes.isEmpty())
			output.store("runes", PickaxeRunes.CODEC, runes);
		output.putInt("outcome", outcome);
		output.putLong("outcome_at", outcomeAt);
	}

	// Runes travel with the bench's item as a data component; removeComponentsFromTag keeps them
	// out of the item's stored block entity data.

	@Override
	protected void applyImplicitComponents(DataComponentGetter components)
	{
		super.applyImplicitComponents(components);
		runes = components.getOrDefault(ModDataComponents.LAB_RUNES.get(), PickaxeRunes.EMPTY);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components)
	{
		super.collectImplicitComponents(components);
		if (!runes.isEmpty())
			components.set(ModDataComponents.LAB_RUNES.get(), runes);
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output)
	{
		super.removeComponentsFromTag(output);
		// The runes are stored on the item as LAB_RUNES, so they are left out of the item's block
		// entity data to avoid keeping two copies.
		output.discard("runes");
	}

	// ----- sync -----

	/** Saved data plus the last formed essence and any recent draws. */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries)
	{
		CompoundTag tag = saveCustomOnly(registries);
		if (formed != null)
		{
			tag.putString("formed", formed.id());
			tag.putLong("formed_at", formedAt);
		}
		// Only draws that are still recent.
		if (level != null && level.getGameTime() - drawnAt <= STREAM_TICKS)
		{
			tag.putIntArray("draws", JarReach.write(draws));
			tag.putLong("drawn_at", drawnAt);
		}
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket()
	{
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
