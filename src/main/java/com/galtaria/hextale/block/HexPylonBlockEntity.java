package com.galtaria.hextale.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.item.EssenceStickerItem;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.PylonFlightsPayload;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModTags;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.PylonRune;
import com.galtaria.hextale.transport.ItemFilter;
import com.galtaria.hextale.transport.PylonFlight;
import com.galtaria.hextale.transport.PylonIndex;
import com.galtaria.hextale.transport.PylonInsert;
import com.galtaria.hextale.transport.PylonKind;
import com.galtaria.hextale.transport.PylonLink;
import com.galtaria.hextale.transport.PylonLinking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * The node of a pylon network. Server side it gathers nearby items, sends
 * items from the storage below to its linked inventories, sorts them into
 * nearby storages, or siphons essence from the jar below to linked receivers.
 * An idle pylon waits longer between beats. Moved work only lands when its
 * flight does. Runes are carried on the block item.
 */
public class HexPylonBlockEntity extends BlockEntity {
	public static final int MAX_LINKS = 4;
    public static final int SORTING_LINKS = 8;
    public static final int SORT_KINDS = 8;
    /**
     * Ticks between scans for nearby sorting storages.
     */
    private static final int SCAN_TICKS = 100;

	/** Most pylons a flight goes through. */
	public static final int MAX_HOPS = 8;
	/** The flights a beat paints at most. */
	public static final int SHOWN_FLIGHTS = 6;
	/** No idle beat waits longer than this, cap and all. */
	public static final int MAX_SLEEP = 80;
	/** Ticks between the staggered flights of one beat. */
	private static final int STAGGER_TICKS = 4;

	/**
	 * The owner is passed to every insert this pylon makes.
	 */
	@Nullable private UUID owner;
	private String ownerName = "";
	private PickaxeRunes runes = PickaxeRunes.EMPTY;
	private final List<PylonLink> links = new ArrayList<>();
    private ItemStack filterItem = ItemStack.EMPTY;
    @Nullable private Essence sticker;

	/**
	 * wait counts ticks down to the next beat; idle counts empty beats in a row, 0 to 2.
	 */
	private int wait;
	private int idle;
    /** The last beat's flights. */
	private List<PylonFlight> lastFlights = List.of();
	/** Flights being shown, each with the tick it starts at. */
	public final List<PylonFlight.Shown> shown = new ArrayList<>();
	/** When flights were last shown. */
	public long movedAt = -1000L;

	public HexPylonBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.HEX_PYLON.get(), pos, state);
	}

	public PylonKind kind() {
		// A block of another class reads as a relay.
		return getBlockState().getBlock() instanceof HexPylonBlock b ? b.kind() : PylonKind.RELAY;
	}

	public PickaxeRunes runes() {
		return runes;
	}

	public List<PylonLink> links() {
		return links;
	}

    public List<PylonFlight> lastFlights() {
        return lastFlights;
    }

    public Vec3 gem() {
        return kind().gem(worldPosition);
    }

	/** Passes with nothing to do. */
	public int drowsiness() {
		return idle;
	}

	private int strength(PylonRune rune) {
		return runes.strength(rune.rune());
	}

	public int radius() {
		return PylonRune.radius(strength(PylonRune.SHIFT));
	}

	public int range() {
		return PylonRune.range(strength(PylonRune.SHIFT));
	}

	public int interval() {
		return PylonRune.interval(strength(PylonRune.MOTOR));
	}

	public int amount() {
		return PylonRune.amount(strength(PylonRune.LIFT));
	}

    public int maxLinks() {
        return kind() == PylonKind.SORTING ? SORTING_LINKS : MAX_LINKS;
    }

    @Nullable
    public ItemFilter filter() {
        return filterItem.isEmpty()
                ? null
                : filterItem.getOrDefault(ModDataComponents.ITEM_FILTER.get(), ItemFilter.EMPTY);
    }

    public ItemStack filterItem() {
        return filterItem;
    }

    /** Returns the filter this one replaces. */
    public ItemStack setFilter(ItemStack stack) {
        var old = filterItem;
        // Only one item is kept as the filter; the caller's stack is not stored.
        filterItem = stack.copyWithCount(1);
        wake();
        changed();
        return old;
    }

    public ItemStack takeFilter() {
        var old = filterItem;
        filterItem = ItemStack.EMPTY;
        // An empty filter slot changes nothing, so nothing is woken or synced.
        if (!old.isEmpty()) {
            wake();
            changed();
        }
        return old;
    }

    @Nullable
    public Essence sticker() {
        return sticker;
    }

    /** Returns what this sticker replaces. */
    @Nullable
    public Essence setSticker(@Nullable Essence essence) {
        var old = sticker;
        sticker = essence;
        wake();
        changed();
        return old;
    }

	public boolean linked(PylonLink link) {
		return links.stream().anyMatch(l -> l.pos().equals(link.pos()));
	}

	/** Links on a fresh attempt, unlinks on a repeat. Returns false when full. */
	public boolean toggleLink(PylonLink link) {
		// A repeat at the same position unlinks whatever face the old link used.
		if (unlink(link.pos())) {
			return true;
		}
		// A full pylon refuses new links, but unlinking still works.
		if (links.size() >= maxLinks()) {
			return false;
		}
		links.add(link);
		if (level != null && !level.isClientSide()) {
			PylonIndex.add(level, worldPosition, link.pos());
		}
		wake();
		changed();
		return true;
	}

	public boolean unlink(BlockPos target) {
		if (!links.removeIf(l -> l.pos().equals(target))) {
			return false;
		}
		if (level != null && !level.isClientSide()) {
			PylonIndex.remove(level, worldPosition, target);
		}
		// Unlinking marks the change but does not wake the pylon.
		changed();
		return true;
	}

	/** Severs every link. Returns false when there were none. */
	public boolean clearLinks() {
		if (links.isEmpty()) {
			return false;
		}
		if (level != null && !level.isClientSide()) {
			PylonIndex.removeAll(level, worldPosition, links);
		}
		links.clear();
		changed();
		return true;
	}

	/** Drops a link whose target can no longer be linked. Returns true on drop. */
	public boolean dropIfBroken(PylonLink link) {
		// Only a loaded target is judged; a link into an unloaded area is kept.
		if (level != null && level.isLoaded(link.pos())
				&& !PylonLinking.linkable(level, link.pos(), link.face())) {
			return unlink(link.pos());
		}
		return false;
	}

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null && !level.isClientSide()) {
            if (!filterItem.isEmpty()) {
                // Contents spill here, and cargo is cleared so items in flight drop at the pylon
                // instead of landing. Essence in flight is not dropped.
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), filterItem.copy());
            }
            for (var c : cargo) {
                if (!c.item().isEmpty()) {
                    Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), c.item().copy());
                }
            }
            cargo.clear();
            if (sticker != null) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(),
                        EssenceStickerItem.of(ModItems.ESSENCE_STICKER.get(), sticker));
            }
        }
    }

	@Override
	public void onLoad() {
		super.onLoad();
		if (level != null && !level.isClientSide()) {
			for (PylonLink link : links) {
				PylonIndex.add(level, worldPosition, link.pos());
			}
		}
	}

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) {
            // onLoad() adds the links back to the index when the entity loads again.
            PylonIndex.removeAll(level, worldPosition, links);
        }
        super.setRemoved();
    }

	/** Called when something changed that an idle pylon should notice. */
	public void wake() {
		// A wait of 2 means the next beat comes two ticks on. A shorter wait is left alone, never
		// lengthened.
		wait = Math.min(wait, 2);
		idle = 0;
	}

	private void changed() {
		setChanged();
		if (level != null && !level.isClientSide()) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	// --- ticking ------------------------------------------------------------

	public static void serverTick(Level level, BlockPos pos, BlockState state, HexPylonBlockEntity pylon) {
        var server = (ServerLevel) level;

		pylon.deliver(server);
		// deliver() runs every tick before this countdown, so cargo lands on time even while the
		// pylon sleeps between beats.
		if (--pylon.wait > 0) {
			return;
		}

		var flights = new ArrayList<PylonFlight>();
		switch (pylon.kind()) {
			case GATHERING -> pylon.gather(server, flights);
			case SENDING -> pylon.send(server, flights);
            case SIPHON -> pylon.siphon(server, flights);
            case SORTING -> pylon.sort(server, flights);
            default -> {}
		}

		// Idle beats double up to the cap; a productive beat snaps back to the
		// interval. An idle pylon costs almost nothing but keeps looking.
		int interval = pylon.interval();
		if (flights.isEmpty()) {
			// idle stays in 0..2, so the wait is the interval, then doubled, then quadrupled,
			// never above MAX_SLEEP. For example, interval 10 gives 20 and then 40; interval 30
			// gives 60 and then 80 rather than 120.
			pylon.idle = Math.min(pylon.idle + 1, 2);
			pylon.wait = Math.min(MAX_SLEEP, interval << pylon.idle);
		} else {
			pylon.idle = 0;
			pylon.wait = interval;
			pylon.lastFlights = List.copyOf(flights);
			// All flights are kept in lastFlights, but at most SHOWN_FLIGHTS are sent to clients.
			var payload = new PylonFlightsPayload(pos, PylonFlight.limit(flights, SHOWN_FLIGHTS));
			// Only players who have this chunk loaded get the payload.
			for (var player : server.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(pos), false)) {
				ModNetwork.sendToPlayer(player, payload);
			}
		}
	}

	/**
	 * Picks up items lying within the radius, nearest first. The storage
	 * beneath takes them if it speaks items; otherwise they go to the routes.
	 */
    void gather(ServerLevel level, List<PylonFlight> flights) {
        var home = worldPosition.below();
        // The storage below must speak items from its top; otherwise items go out over the routes.
        boolean below = level.getCapability(Capabilities.Item.BLOCK, home, Direction.UP) != null;
        List<Destination> destinations = below
                ? List.of(new Destination(home, Direction.UP,
                        List.of(Vec3.atBottomCenterOf(worldPosition).add(0, 0.05, 0)), List.of()))
                : destinations(level);
        if (destinations.isEmpty()) {
            return;
        }
        var filter = filter();
        int r = radius();
        var lying = level.getEntitiesOfClass(ItemEntity.class, new AABB(worldPosition).inflate(r),
                entity -> entity.isAlive() && !entity.hasPickUpDelay() && !entity.getItem().isEmpty()
                        && (filter == null || filter.passes(entity.getItem())));
        if (lying.isEmpty()) {
            return;
        }
        Vec3 gem = gem();
        // Nearest to the gem goes first, so the budget favours close items.
        lying.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(gem)));
        int budget = amount();
        for (var item : lying) {
            if (budget <= 0) {
                break;
            }
            var stack = item.getItem();
            var resource = ItemResource.of(stack);
            int moved = 0;
            var path = new ArrayList<Vec3>();
            path.add(item.position().add(0, 0.25, 0));
            path.add(gem);
            Destination to = null;
            for (var route : inTurn(destinations)) {
                int space = Math.min(Math.min(budget, stack.getCount()), room(level, route, resource));
                if (space <= 0 || !route.passes(resource)) {
                    continue;
                }
                // Items already flying at this target are added to the ask and then taken back
                // off, so in-flight cargo counts against its room. For example, with space 10 and
                // 5 on the way, an insert that would take 12 moves 12 - 5 = 7. A result at or
                // below zero means no room.
                int way = onTheWay(route.pos(), resource);
                // Only a trial: the real insert happens when the flight lands.
                try (var trial = Transaction.openRoot()) {
                    moved = Math.min(space, PylonInsert.insert(level, route.pos(), route.face(), resource,
                            space + way, trial, owner) - way);
                }
                if (moved > 0) {
                    path.addAll(route.path());
                    to = route;
                    served(destinations, route);
                    break;
                }
            }
            if (moved > 0 && to != null) {
                budget -= moved;
                var flight = new PylonFlight(stack.copyWithCount(1), path, true);
                ship(level, flights, flight, stack.copyWithCount(moved), EssenceMix.EMPTY, to.pos(), to.face());
                // The lying stack shrinks at once; the moved items now exist only as cargo until
                // they land.
                stack.shrink(moved);
                if (stack.isEmpty()) {
                    item.discard();
                    continue;
                }
                item.setItem(stack);
            }
        }
    }

	/**
	 * Sends items from the storage below to one route a beat, taking turns
	 * over the routes. A slot only moves when the whole wanted amount fits.
	 */
    void send(ServerLevel level, List<PylonFlight> flights) {
        if (links.isEmpty()) {
            return;
        }
        var source = level.getCapability(Capabilities.Item.BLOCK, worldPosition.below(), Direction.DOWN);
        if (source == null) {
            return;
        }
        var filter = filter();
        int budget = amount();
        Vec3 start = Vec3.atBottomCenterOf(worldPosition).add(0, 0.05, 0);
        var destinations = destinations(level);
        for (var route : inTurn(destinations)) {
            int turns = 0;
            // Each route takes at most four slots a beat, and the shared budget stops it sooner.
            for (int slot = 0; slot < source.size() && budget > 0 && turns < 4; slot++) {
                var resource = source.getResource(slot);
                int count = source.getAmountAsInt(slot);
                if (resource.isEmpty() || count <= 0
                        || (filter != null && !filter.passes(resource))
                        || !route.passes(resource)) {
                    continue;
                }
                int space = Math.min(Math.min(budget, count), room(level, route, resource));
                if (filter != null) {
                    space = Math.min(space, filter.sendable(resource, filter.count(source, resource)));
                }
                if (space <= 0) {
                    continue;
                }
                int way = onTheWay(route.pos(), resource);
                int moved;
                try (var trial = Transaction.openRoot()) {
                    int pulled = source.extract(slot, resource, space, trial);
                    moved = pulled <= 0 ? 0
                            : Math.min(pulled, PylonInsert.insert(level, route.pos(), route.face(), resource,
                            pulled + way, trial, owner) - way);
                }
                // A slot moves only when the whole wanted amount fits; a partial fit is skipped,
                // not split.
                if (moved <= 0 || moved < space) {
                    continue;
                }
                // Only the extraction is committed now; the insert waits for landing. If the real
                // extract differs from the trial, the transaction closes uncommitted and the slot
                // is skipped.
                try (var t = Transaction.openRoot()) {
                    if (source.extract(slot, resource, moved, t) != moved) {
                        continue;
                    }
                    t.commit();
                }
                turns++;
                budget -= moved;
                var path = new ArrayList<Vec3>();
                path.add(start);
                path.add(gem());
                path.addAll(route.path());
                ship(level, flights, new PylonFlight(resource.toStack(1), path, false),
                        resource.toStack(moved), EssenceMix.EMPTY, route.pos(), route.face());
            }
            // Only one route is served a beat; later routes wait for their turn.
            if (turns > 0) {
                served(destinations, route);
                return;
            }
        }
    }

	// --- routes -------------------------------------------------------------

	/**
     * A way out: the target, the side to push into, the points a flight passes
     * after leaving the gem, and the relays a send passes through — none for a
     * direct link, the full hop chain (nearest first) for a relayed one.
	 */
    record Destination(BlockPos pos, Direction face, List<Vec3> path, List<HexPylonBlockEntity> through) {
        boolean passes(ItemResource resource) {
            for (var relay : through) {
                var filter = relay.filter();
                if (filter != null && !filter.passes(resource)) {
                    return false;
                }
            }
            return true;
        }

        boolean lists(ItemResource resource) {
            for (var relay : through) {
                var filter = relay.filter();
                if (filter != null && filter.lists(resource)) {
                    return true;
                }
            }
            return false;
        }
    }

	/**
	 * Every reachable target, directly or through relays: item handlers, or
	 * essence receivers when essence is asked for.
	 */
    List<Destination> destinations(ServerLevel level) {
        return destinations(level, kind().essence());
    }

    List<Destination> destinations(ServerLevel level, boolean essence) {
        var out = new ArrayList<Destination>();
        var seen = new HashSet<BlockPos>();
        // The starting pylon counts as seen, so no chain can loop back into it.
        seen.add(worldPosition);
        collect(level, this, new ArrayList<>(), new ArrayList<>(), seen, 0, essence, out);
		return out;
	}

	/**
	 * Walks the links and relays, each hop bounded by the range of the pylon
	 * it leaves from, so a longer wire is chained rather than flung.
	 */
    private static void collect(ServerLevel level, HexPylonBlockEntity node, List<Vec3> path,
            List<HexPylonBlockEntity> through, Set<BlockPos> seen, int hops, boolean essence,
            List<Destination> out) {
		Vec3 gem = node.gem();
		// The extra half block gives a small margin around the range. reaches() uses the same
		// margin.
		double range = node.range() + 0.5;
		// Drop links whose targets are gone before walking them.
		for (var link : List.copyOf(node.links)) {
			node.dropIfBroken(link);
		}
		for (var link : node.links) {
			// Unloaded targets are skipped for this walk but keep their link.
			if (!level.isLoaded(link.pos()) || seen.contains(link.pos())) {
				continue;
			}
            if (level.getBlockEntity(link.pos()) instanceof HexPylonBlockEntity next) {
                // Only relays extend a chain. Other pylon kinds are neither walked nor offered as
                // targets.
                if (next.kind() != PylonKind.RELAY || hops >= MAX_HOPS
                        || gem.distanceTo(next.gem()) > range) {
                    continue;
                }
				// seen is marked only for the current chain and unmarked on return. A relay can
				// therefore be reached again by another chain, and one target may appear once per
				// chain that reaches it. MAX_HOPS bounds the walk.
				seen.add(link.pos());
				var nextPath = new ArrayList<>(path);
				nextPath.add(next.gem());
                var nextThrough = new ArrayList<>(through);
                nextThrough.add(next);
                collect(level, next, nextPath, nextThrough, seen, hops + 1, essence, out);
                seen.remove(link.pos());
                continue;
            }
            if (gem.distanceTo(Vec3.atCenterOf(link.pos())) > range) {
                continue;
            }
            boolean takes = essence
                    ? level.getBlockEntity(link.pos()) instanceof EssenceNetwork.Receiver
                    : level.getCapability(Capabilities.Item.BLOCK, link.pos(), link.face()) != null;
            if (!takes) {
                continue;
            }
            var full = new ArrayList<>(path);
            // Item paths end at the link's approach point and then its entry point; siphon()
            // relies on this order.
            full.add(link.approach());
            full.add(link.entry());
            out.add(new Destination(link.pos(), link.face(), full, List.copyOf(through)));
        }
    }

    /** Whether a target sits inside this pylon's standing range. */
    public boolean reaches(BlockPos target) {
        Vec3 to = level != null && level.getBlockEntity(target) instanceof HexPylonBlockEntity other
                ? other.gem()
                : Vec3.atCenterOf(target);
        return gem().distanceTo(to) <= range() + 0.5;
    }

	/** Lays a beat's flights in front of the player, staggered one after another. */
	public void show(List<PylonFlight> flights, long now) {
		for (int i = 0; i < flights.size(); i++) {
			// Each flight starts STAGGER_TICKS after the one before it, matching the landing times
			// set in ship().
			shown.add(new PylonFlight.Shown(flights.get(i), now + i * STAGGER_TICKS));
		}
		movedAt = now;
	}

	// --- components, persistence, sync --------------------------------------

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		// Runes come from the placed item; an item without them gives EMPTY.
		runes = components.getOrDefault(ModDataComponents.PYLON_RUNES.get(), PickaxeRunes.EMPTY);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// Empty runes are not written, so a broken pylon's item carries no rune component.
		if (!runes.isEmpty()) {
			components.set(ModDataComponents.PYLON_RUNES.get(), runes);
		}
	}

	public void setOwner(Player player) {
		this.owner = player.getUUID();
		this.ownerName = player.getGameProfile().name();
		setChanged();
	}

	@Nullable
	public UUID owner() {
		return owner;
	}

	public String ownerName() {
		return ownerName;
	}

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        ownerName = input.getStringOr("owner_name", "");
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        links.clear();
        input.read("links", PylonLink.CODEC.listOf()).ifPresent(links::addAll);
        filterItem = input.read("filter", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        sticker = Essence.byId(input.getStringOr("sticker", ""));
        cargo.clear();
        input.read("cargo", Cargo.CODEC.listOf()).ifPresent(cargo::addAll);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The owner's name is saved only together with the owner.
        if (owner != null) {
            output.store("owner", UUIDUtil.CODEC, owner);
            output.putString("owner_name", ownerName);
        }
        if (!runes.isEmpty()) {
            output.store("runes", PickaxeRunes.CODEC, runes);
        }
        if (!links.isEmpty()) {
            output.store("links", PylonLink.CODEC.listOf(), List.copyOf(links));
        }
        if (!filterItem.isEmpty()) {
            output.store("filter", ItemStack.CODEC, filterItem);
        }
        if (sticker != null) {
            output.putString("sticker", sticker.id());
        }
        if (!cargo.isEmpty()) {
            output.store("cargo", Cargo.CODEC.listOf(), List.copyOf(cargo));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var tag = saveCustomOnly(registries);
        // Clients receive everything saved except cargo, which stays server-side.
        tag.remove("cargo");
        return tag;
    }

    @Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

    /** What a flight is carrying, and where it sets down. */
    public record Cargo(long arriveAt, ItemStack item, EssenceMix essence, BlockPos target, Direction face) {
        public static final Codec<Cargo> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("arrive_at").forGetter(Cargo::arriveAt),
                ItemStack.OPTIONAL_CODEC.optionalFieldOf("item", ItemStack.EMPTY).forGetter(Cargo::item),
                EssenceMix.CODEC.optionalFieldOf("essence", EssenceMix.EMPTY).forGetter(Cargo::essence),
                BlockPos.CODEC.fieldOf("target").forGetter(Cargo::target),
                Direction.CODEC.fieldOf("face").forGetter(Cargo::face)
        ).apply(i, Cargo::new));
    }

    /** The work out over the wire, waiting on the flight's timetable. */
    private final List<Cargo> cargo = new ArrayList<>();

    public List<Cargo> cargo() {
        return cargo;
    }

    /**
     * Ships a consignment: the flight paints, the work settles when the flight
     * arrives. A beat's flights are staggered the same way they are shown, so
     * each lands when its painted flight does.
     */
    private void ship(ServerLevel level, List<PylonFlight> flights, PylonFlight flight, ItemStack item,
            EssenceMix essence, BlockPos target, Direction face) {
        // Flights past the shown limit share the last shown slot's start, so their cargo lands
        // together with it. For example, the sixth flight onward all start 5 * 4 = 20 ticks into
        // the beat.
        int index = Math.min(flights.size(), SHOWN_FLIGHTS - 1);
        flights.add(flight);
        cargo.add(new Cargo(
                level.getGameTime() + index * STAGGER_TICKS + flight.duration(),
                item, essence, target, face));
        setChanged();
    }

    /** Items already flying at a target — counted against room or they double. */
    private int onTheWay(BlockPos target, ItemResource resource) {
        int total = 0;
        for (var c : cargo) {
            if (c.target().equals(target) && !c.item().isEmpty() && resource.matches(c.item())) {
                total += c.item().getCount();
            }
        }
        return total;
    }

    private int essenceOnTheWay(BlockPos target) {
        int total = 0;
        for (var c : cargo) {
            if (c.target().equals(target)) {
                total += c.essence().total();
            }
        }
        return total;
    }

    private void deliver(ServerLevel level) {
        if (cargo.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        var due = new ArrayList<Cargo>();
        cargo.removeIf(c -> {
            // Due cargo is collected first and landed after the removal, so the list is never
            // changed while it is walked.
            if (c.arriveAt() > now) {
                return false;
            }
            due.add(c);
            return true;
        });
        for (var c : due) {
            land(level, c);
        }
        // The entity is marked changed only when some cargo landed.
        if (!due.isEmpty()) {
            setChanged();
        }
    }

    /**
     * Settles a consignment that arrived: items insert at the target, or back
     * into the storage below when the target filled meanwhile, and drop above
     * the pylon when nothing takes them. Essence goes to the receiver; what it
     * refuses returns to the jar below unless that jar is creative.
     */
    private void land(ServerLevel level, Cargo c) {
        var home = worldPosition.below();
        if (!c.item().isEmpty()) {
            var resource = ItemResource.of(c.item());
            int rest = c.item().getCount();
            if (level.isLoaded(c.target())) {
                rest -= PylonInsert.insert(level, c.target(), c.face(), resource, rest, null, owner);
            }
            // Items the target no longer takes go back into the storage below.
            if (rest > 0 && level.getCapability(Capabilities.Item.BLOCK, home, Direction.UP) != null) {
                rest -= PylonInsert.insert(level, home, Direction.UP, resource, rest, null, owner);
            }
            if (rest > 0) {
                // Nothing took them: they drop above the pylon.
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1,
                        worldPosition.getZ() + 0.5, c.item().copyWithCount(rest));
            }
            return;
        }
        var rest = c.essence();
        if (level.isLoaded(c.target())
                && level.getBlockEntity(c.target()) instanceof EssenceNetwork.Receiver rx) {
            int taken = rx.receive(c.face(), rest, false);
            // Only the part the receiver took is subtracted; the rest goes home.
            rest = rest.minus(rest.part(taken));
        }
        // Refused essence goes back to a non-creative jar below; with no such jar it is lost.
        if (!rest.isEmpty() && level.getBlockEntity(home) instanceof EssenceTankBlockEntity jar
                && !jar.isCreative()) {
            jar.tank().fill(rest, false);
            jar.setChanged();
        }
    }

	public int essenceAmount() {
		// Essence moves four times the item amount. For example, an amount of 8 sends 32 essence.
		return amount() * 4;
	}

	/**
	 * The siphon beat: at most one consignment a turn. Routes are tried in
	 * turn, skipping the jar below and routes whose stickers disagree. A
	 * sticker restricts the send to its essence, which the jar must hold pure
	 * unless it is creative. The amount is checked against what the receiver
	 * would take, counting what is already flying there.
	 */
	void siphon(ServerLevel level, List<PylonFlight> flights) {
		var below = EssenceTankBlockEntity.at(level, worldPosition.below());
		if (links.isEmpty() || below == null || below.tank().isEmpty()) {
			return;
		}
		int budget = essenceAmount();
		// Essence starts just under the pylon's base, at the jar; items start just above it.
		Vec3 start = Vec3.atBottomCenterOf(worldPosition).add(0, -0.05, 0);
        List<Destination> destinations = destinations(level, true);
        for (var route : inTurn(destinations)) {
            var target = level.getBlockEntity(route.pos());
            var receivingJar = EssenceTankBlockEntity.at(level, route.pos());
            if (!(target instanceof EssenceNetwork.Receiver rx)) {
                continue;
            }
			// Never send back into the jar being drained.
			if (route.pos().equals(worldPosition.below()) || receivingJar == below) {
				continue;
			}
            // The first sticker met sets the essence: this pylon's, then each relay's in hop
            // order, then the receiving jar's. Any later sticker that differs blocks the route.
            // For example, no sticker here, a relay with one essence and a jar with another means
            // blocked.
            Essence route_only = sticker;
            boolean blocked = false;
            for (var relay : route.through()) {
                blocked |= route_only != null && relay.sticker() != null && relay.sticker() != route_only;
                route_only = route_only == null ? relay.sticker() : route_only;
            }
            if (receivingJar != null && receivingJar.sticker() != null) {
                blocked |= route_only != null && receivingJar.sticker() != route_only;
                route_only = route_only == null ? receivingJar.sticker() : route_only;
            }
            if (blocked) {
				continue;
			}
            // A creative jar with a sticker offers that one essence out of its contents instead of
            // draining the mix.
            boolean furnace = route_only != null && below.isCreative();
            var offer = furnace
                    ? EssenceMix.pure(route_only, Math.min(budget, below.tank().contents().get(route_only)))
                    : below.tank().drain(budget, true);
            // A non-creative jar feeding a stickered route must hold nothing but that essence.
            if (offer.isEmpty() || (route_only != null && !furnace && !pure(below.tank().contents(), route_only))) {
				continue;
			}
            Direction face = receivingFace(rx, route.face(), offer);
            if (face == null) {
                continue;
            }
            int way = essenceOnTheWay(route.pos());
            var asked = offer;
            // The offer is repeated until the ask covers the offer plus what is already flying
            // there, so essence in flight counts against the receiver's room. For example, an
            // offer of 16 with 20 on the way asks 48; a receiver that would take 40 yields 40 - 20
            // = 20, capped at 16.
            while (asked.total() < offer.total() + way) {
                asked = asked.plus(offer);
            }
            int taken = Math.min(offer.total(), rx.receive(face, asked, true) - way);
            if (taken <= 0) {
                continue;
            }
            var drawn = furnace
                    ? EssenceMix.pure(route_only, taken)
                    : below.tank().drain(taken, false);
            if (furnace) {
                below.tank().remove(drawn);
            }
            below.setChanged();
            budget -= drawn.total();
            var path = new ArrayList<Vec3>();
            path.add(start);
            path.add(gem());
            path.addAll(route.path());
            // Essence flies straight to the entry: drop the approach point.
            path.remove(path.size() - 2);
            ship(level, flights, PylonFlight.essence(path, drawn.color()),
                    ItemStack.EMPTY, drawn, route.pos(), face);
            served(destinations, route);
			return;
		}
	}

	private static boolean pure(EssenceMix mix, Essence essence) {
		return mix.unknown() == 0 && mix.get(essence) == mix.total();
	}

	/**
	 * The face the receiver takes the offer on: first the face the link was
	 * drawn into, then the horizontal faces and the top.
	 */
	@Nullable
	private static Direction receivingFace(EssenceNetwork.Receiver rx, Direction linked, EssenceMix offer) {
		if (rx.receive(linked, offer, true) > 0) {
			return linked;
		}
		// DOWN is never tried unless the link was drawn into it.
		for (var face : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP}) {
			if (face != linked && rx.receive(face, offer, true) > 0) {
				return face;
            }
        }
        return null;
    }

    // --- the sorter -------------------------------------------------------

    private List<BlockPos> storages = List.of();
    private long scannedAt = -SCAN_TICKS;
    private int nextRoute;

    /**
     * Sends up to SORT_KINDS kinds from the storage below per beat, each kind
     * to the first route that already holds or lists it, else to a machine
     * that would take it. Routes are the links plus the sorting storages in
     * range.
     */
    void sort(ServerLevel level, List<PylonFlight> flights) {
        var home = worldPosition.below();
        var source = level.getCapability(Capabilities.Item.BLOCK, home, Direction.DOWN);
        if (source == null) {
            return;
        }
        var destinations = sortingRoutes(level);
        if (destinations.isEmpty()) {
            return;
        }
        var filter = filter();
        var counts = new HashMap<BlockPos, Set<Item>>();
        var seen = new HashSet<Item>();
        Vec3 start = Vec3.atBottomCenterOf(worldPosition).add(0, 0.05, 0);
        int kinds = 0;
        for (int slot = 0; slot < source.size() && kinds < SORT_KINDS; slot++) {
            var resource = source.getResource(slot);
            int count = source.getAmountAsInt(slot);
            if (resource.isEmpty() || count <= 0
                    || (filter != null && !filter.passes(resource))
                    || !seen.add(resource.getItem())) {
                continue;
            }
            // Each kind has its own budget of amount(), so one beat may move up to SORT_KINDS
            // times that.
            int budget = Math.min(amount(), count);
            if (filter != null) {
                budget = Math.min(budget, filter.sendable(resource, filter.count(source, resource)));
            }
            if (budget <= 0) {
                continue;
            }
            for (var route : homes(level, destinations, resource, counts)) {
                int space = Math.min(budget, room(level, route, resource));
                if (space <= 0) {
                    continue;
                }
                int way = onTheWay(route.pos(), resource);
                int moved;
                try (var trial = Transaction.openRoot()) {
                    int pulled = source.extract(slot, resource, space, trial);
                    moved = pulled <= 0 ? 0
                            : Math.min(pulled, PylonInsert.insert(level, route.pos(), route.face(), resource,
                            pulled + way, trial, owner) - way);
                }
                if (moved <= 0) {
                    continue;
                }
                try (var t = Transaction.openRoot()) {
                    if (source.extract(slot, resource, moved, t) != moved) {
                        continue;
                    }
                    t.commit();
                }
                kinds++;
                var path = new ArrayList<Vec3>();
                path.add(start);
                path.add(gem());
                path.addAll(route.path());
                ship(level, flights, new PylonFlight(resource.toStack(1), path, false),
                        resource.toStack(moved), EssenceMix.EMPTY, route.pos(), route.face());
                // A kind goes to one route only, the first in homes() order that takes any.
                break;
            }
        }
    }

    /**
     * Where this kind may go: routes that already hold it or whose relays list
     * it first, then machines that would take it. Sorting storages holding none
     * of it are left out.
     */
    private List<Destination> homes(ServerLevel level, List<Destination> destinations,
            ItemResource resource, Map<BlockPos, Set<Item>> counts) {
        var wanted = new ArrayList<Destination>();
        var spouts = new ArrayList<Destination>();
        for (var route : destinations) {
            if (!route.passes(resource)) {
                continue;
            }
            // Contents are read once per position per beat and cached in counts.
            var held = route.lists(resource)
                    || counts.computeIfAbsent(route.pos(), pos -> itemsIn(level, pos, route.face()))
                    .contains(resource.getItem());
            if (held) {
                wanted.add(route);
            } else if (!isSortingStorage(level.getBlockState(route.pos()))
                    && (!PylonInsert.isFurnace(level, route.pos())
                    || PylonInsert.cooks(level, route.pos(), resource))) {
                // Not a storage: a machine, or a furnace that can cook this.
                spouts.add(route);
            }
        }
        wanted.addAll(spouts);
        return wanted;
    }

    private static Set<Item> itemsIn(ServerLevel level, BlockPos pos, Direction entry) {
        // The whole inventory is read first, with no side; the entry face is the fallback.
        var source = level.getCapability(Capabilities.Item.BLOCK, pos, null);
        if (source == null) {
            source = level.getCapability(Capabilities.Item.BLOCK, pos, entry);
        }
        var contents = new HashSet<Item>();
        if (source != null) {
            for (int slot = 0; slot < source.size(); slot++) {
                var resource = source.getResource(slot);
                if (!resource.isEmpty() && source.getAmountAsInt(slot) > 0) {
                    contents.add(resource.getItem());
                }
            }
        }
        return contents;
    }

    /** The linked routes except the storage below, plus the sorting storages in range. */
    private List<Destination> sortingRoutes(ServerLevel level) {
        var routes = new ArrayList<>(destinations(level));
        routes.removeIf(route -> route.pos().equals(worldPosition.below()));
        var linked = new HashSet<BlockPos>();
        for (var route : routes) {
            linked.add(route.pos());
        }
        long now = level.getGameTime();
        // Game time behind the last scan also forces a rescan. rescan() sets scannedAt to
        // -SCAN_TICKS so the next check passes for any time from zero on.
        if (now - scannedAt >= SCAN_TICKS || now < scannedAt) {
            storages = sortingStorages(level, worldPosition, radius());
            scannedAt = now;
        }
        for (var pos : storages) {
            // Linked storages already have a route, and one without a handler on its top face
            // cannot take a push from above.
            if (linked.contains(pos) || level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP) == null) {
                continue;
            }
            var link = new PylonLink(pos, Direction.UP);
            routes.add(new Destination(pos, Direction.UP,
                    List.of(link.approach(), link.entry()), List.of()));
        }
        return routes;
    }

    /** Forces a fresh storage scan on the next beat. */
    public void rescan() {
        scannedAt = -SCAN_TICKS;
        wake();
    }

    /**
     * Sorting storages within the radius, nearest first, except the one below
     * and any with a pylon on top.
     */
    public static List<BlockPos> sortingStorages(Level level, BlockPos origin, int radius) {
        var out = new ArrayList<BlockPos>();
        var below = origin.below();
        // Shift binds looser than + and -, so this is (x - r) >> 4, and the arithmetic shift
        // floors negatives. For example, x = -3 and r = 8 give chunks -11 >> 4 = -1 through 5 >> 4
        // = 0.
        for (int cx = origin.getX() - radius >> 4; cx <= origin.getX() + radius >> 4; cx++) {
            for (int cz = origin.getZ() - radius >> 4; cz <= origin.getZ() + radius >> 4; cz++) {
                // Only chunks already loaded are searched; none are loaded for the scan.
                if (!(level.getChunkSource().getChunkNow(cx, cz) instanceof LevelChunk chunk)) {
                    continue;
                }
                for (var place : chunk.getBlockEntities().keySet()) {
                    // The test is a cube of the radius, while the sort below orders by squared
                    // distance.
                    if (Math.abs(place.getX() - origin.getX()) <= radius
                            && Math.abs(place.getY() - origin.getY()) <= radius
                            && Math.abs(place.getZ() - origin.getZ()) <= radius
                            && !place.equals(below)
                            && isSortingStorage(level.getBlockState(place))
                            && !(level.getBlockEntity(place.above()) instanceof HexPylonBlockEntity)) {
                        out.add(place.immutable());
                    }
                }
            }
        }
        out.sort(Comparator.comparingDouble(p -> p.distSqr(origin)));
        return out;
    }

    public static boolean isSortingStorage(BlockState state) {
        return state.is(ModTags.SORTING_STORAGE);
    }

    /**
	 * The routes rotated to start after the last served one, so no target is
	 * starved by its position alone.
     */
	private List<Destination> inTurn(List<Destination> destinations) {
		if (destinations.size() < 2) {
            return destinations;
        }
        // floorMod keeps the start in range after the route list shrinks. When served() found no
        // route, indexOf gives -1 and the turn restarts at 0.
        int start = Math.floorMod(nextRoute, destinations.size());
        var turned = new ArrayList<>(destinations.subList(start, destinations.size()));
        turned.addAll(destinations.subList(0, start));
        return turned;
    }

    private void served(List<Destination> destinations, Destination route) {
        // The index is taken in the unrotated list, so the next turn starts just after this route.
        // For example, with three routes and route 1 served, the next beat starts at 2.
        nextRoute = destinations.indexOf(route) + 1;
    }

	/** Room left at a target under the LIMIT filters of this pylon and its relays. */
	private int room(ServerLevel level, Destination route, ItemResource resource) {
		// With no LIMIT panels the room stays unbounded; a target with no handler has no room.
		int room = Integer.MAX_VALUE;
		var panels = new ArrayList<ItemFilter>();
		if (filter() != null) {
			panels.add(filter());
        }
        for (var relay : route.through()) {
            if (relay.filter() != null) {
                panels.add(relay.filter());
            }
        }
        for (var panel : panels) {
            if (panel.rule() != ItemFilter.Rule.LIMIT) {
				continue;
			}
            var source = PylonInsert.handler(level, route.pos(), route.face(), resource);
            // Flying cargo is added to the counted stock so a LIMIT is not overshot by items still
            // in flight.
            room = Math.min(room, source == null ? 0
                    : panel.room(resource, panel.count(source, resource) + onTheWay(route.pos(), resource)));
        }
        return room;
	}
}
