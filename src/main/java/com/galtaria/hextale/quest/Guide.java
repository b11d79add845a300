package com.galtaria.hextale.quest;

import com.mojang.serialization.JsonOps;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.research.ResearchTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jspecify.annotations.Nullable;

/**
 * The guide quests, linked through their {@code parents}. A quest opens once every parent
 * lets it: a wip parent by being visible, any other by being done.
 * <p>
 * Kept once for the server and once for the client.
 */
public final class Guide {
	/** The data folder the guide steps are read from. */
	public static final String FOLDER = "hextale_guide";

	/**
	 * Shared by both sides until a guide is first set.
	 */
	private static final Guide EMPTY = new Guide(Map.of());

	/**
	 * Each swap puts in a whole new Guide and never edits the old one; volatile makes a reload
	 * from another thread visible to readers.
	 */
	private static volatile Guide server = EMPTY;
	private static volatile Guide client = EMPTY;

	private final Map<String, QuestDefinition> definitions;
	private final List<Quest> all;
	private final Map<String, Quest> byId;

	public static final int LINK_SAMPLES = 16;

	private Guide(Map<String, QuestDefinition> definitions) {
		// The TreeMap puts the definitions in id order, whatever order the caller's map used.
		this.definitions = Collections.unmodifiableMap(new TreeMap<>(definitions));
		this.all = Collections.unmodifiableList(link(this.definitions));
		Map<String, Quest> index = new HashMap<>();
		all.forEach(q -> index.put(q.id(), q));
		this.byId = Collections.unmodifiableMap(index);
		// The layout writes positions and bows into the quests, so building a Guide lays it out in
		// full.
		GuideLayout.lay(all);
	}

	/** The guide the server loaded; empty before the first load. */
	public static Guide server() {
		return server;
	}

	/** The guide this client was given. */
	public static Guide client() {
		return client;
	}

	/** The client's or the server's guide. */
	public static Guide get(boolean onClient) {
		return onClient ? client : server;
	}

	/** Swap in quests the server read from its resources. */
	public static void setServer(Map<String, QuestDefinition> definitions) {
		server = new Guide(definitions);
	}

	/** Swap in quests the server sent over. */
	public static void setClient(Map<String, QuestDefinition> definitions) {
		client = new Guide(definitions);
	}

	/** Reads the guide from the data packs on each reload. */
	public static SimplePreparableReloadListener<Map<String, QuestDefinition>> loader(HolderLookup.Provider registries) {
		return new SimplePreparableReloadListener<>() {
			@Override
			protected Map<String, QuestDefinition> prepare(ResourceManager manager, ProfilerFiller profile) {
				Map<Identifier, QuestDefinition> raw = new TreeMap<>();
				SimpleJsonResourceReloadListener.scanDirectory(manager, FileToIdConverter.json(FOLDER), RegistryOps.create(JsonOps.INSTANCE, registries), QuestDefinition.CODEC, raw);
				Map<String, QuestDefinition> out = new LinkedHashMap<>();
				// No two files share an id: a hextale file gives a bare path, and any other gives
				// a namespaced id with a colon.
				raw.forEach((file, definition) -> out.put(id(file), definition));
				return out;
			}

			@Override
			protected void apply(Map<String, QuestDefinition> prepared, ResourceManager manager, ProfilerFiller profile) {
				// Runs after prepare and replaces the whole server guide.
				setServer(prepared);
			}
		};
	}

	/** The id a quest file goes by: its path, or the whole id for one hextale does not own. */
	public static String id(Identifier file) {
		// For example, hextale:intro gives "intro", and other:intro gives "other:intro".
		return file.getNamespace().equals("hextale") ? file.getPath() : file.toString();
	}

	/** Links the definitions into quests, parents first, dropping any that wait on what is gone. */
	private static List<Quest> link(Map<String, QuestDefinition> definitions) {
		Map<String, Quest> made = new HashMap<>();
		definitions.forEach((id, definition) -> made.put(id, new Quest(id, definition)));
		Set<String> unmet = new HashSet<>();
		definitions.forEach((id, definition) -> {
			for (String parent : definition.parents()) {
				if (!made.containsKey(parent)) {
					Hextale.LOGGER.warn("Guide step {} waits for {}, which is not in the guide; left out", id, parent);
					unmet.add(id);
				}
			}
		});
		// Topological order, ties broken by id: a step is taken once all its parents have been
		// seen, and linked only if every one of them was linked.
		Map<String, Integer> missing = new HashMap<>();
		Map<String, List<String>> below = new HashMap<>();
		definitions.forEach((id, definition) -> {
			missing.put(id, definition.parents().size());
			for (String parent : definition.parents()) below.computeIfAbsent(parent, k -> new ArrayList<>()).add(id);
		});
		// Strings in natural order, so among the steps that are ready, the smallest id goes first.
		PriorityQueue<String> ready = new PriorityQueue<>();
		missing.forEach((id, count) -> { if (count == 0) ready.add(id); });
		List<Quest> sorted = new ArrayList<>();
		Set<String> done = new HashSet<>();
		while (!ready.isEmpty()) {
			String id = ready.poll();
			Quest quest = made.get(id);
			// Every parent has already been polled here, so a parent that was left out keeps its
			// children out as well.
			boolean reaches = !unmet.contains(id) && quest.definition().parents().stream().allMatch(done::contains);
			if (reaches) {
				for (String parent : quest.definition().parents()) {
					Quest from = made.get(parent);
					quest.parents.add(from);
					from.children.add(quest);
				}
				// The position in the sorted list; the layout uses it to choose which way a link
				// bows.
				quest.index = sorted.size();
				sorted.add(quest);
				done.add(id);
			}
			// Children count down whether this step was linked or not, so a dropped step cannot
			// leave them waiting forever.
			for (String next : below.getOrDefault(id, List.of())) {
				if (missing.merge(next, -1, Integer::sum) == 0) ready.add(next);
			}
		}
		// Steps never polled fill the gap; the unmet ones were already reported above, so only the
		// rest are warned about here.
		if (sorted.size() + unmet.size() < definitions.size()) {
			definitions.keySet().stream().filter(id -> !done.contains(id) && !unmet.contains(id)).forEach(id -> Hextale.LOGGER.warn("Guide step {} is left out: a step it waits for is missing or waits for it in turn", id));
		}
		return sorted;
	}

	/** Every step, in an order where a parent always comes first. */
	public List<Quest> all() {
		return all;
	}

	/** The step filed under an id, or {@code null} for one that is not there. */
	@Nullable
	public Quest byId(String id) {
		return byId.get(id);
	}

	/** The definitions the guide was built from. */
	public Map<String, QuestDefinition> definitions() {
		return definitions;
	}

	/** The first step for {@code topic}, or {@code null} if none has it. */
	@Nullable
	public Quest forTopic(ResearchTopic topic) {
		for (Quest quest : all) {
			if (quest.topic() == topic) return quest;
		}
		return null;
	}

	/** Whether any visible step has the topic. */
	public boolean canResearch(ResearchTopic topic, RuneKnowledge knowledge) {
		for (Quest quest : all) {
			if (quest.topic() == topic && visible(quest, knowledge)) return true;
		}
		return false;
	}

	/** Moves a step to a spot without laying the guide out again. */
	public void preview(Quest quest, int x, int y) {
		// This edits the shared quest. Bounds and crossings see the move until the next Guide is
		// built.
		quest.x = x;
		quest.y = y;
	}

	/** Every step under a branch, whichever parents join it back in on the way down. */
	public Set<Quest> descendants(Quest quest) {
		Set<Quest> found = new HashSet<>();
		List<Quest> pending = new ArrayList<>(quest.children());
		while (!pending.isEmpty()) {
			Quest next = pending.removeLast();
			// A step reached by more than one parent is only walked once, because found.add
			// refuses repeats.
			if (found.add(next)) pending.addAll(next.children());
		}
		return found;
	}

	/** The link crossings the layout left between linked steps. */
	public int crossings() {
		return GuideLayout.crossings(all);
	}

	/** Bounds of the laid-out steps; zero for an empty guide. */
	public int left() {
		// These are bounds of step centres and leave out each step's body.
		return all.stream().mapToInt(Quest::x).min().orElse(0);
	}

	public int top() {
		return all.stream().mapToInt(Quest::y).min().orElse(0);
	}

	public int right() {
		return all.stream().mapToInt(Quest::x).max().orElse(0);
	}

	public int bottom() {
		return all.stream().mapToInt(Quest::y).max().orElse(0);
	}

	/** Whether a step is done; only item steps can be. */
	public static boolean done(Quest quest, RuneKnowledge knowledge) {
		return quest.kind() == Quest.Kind.ITEM && knowledge.questDone(quest);
	}

	/** Whether every parent lets a quest open: a wip parent by being visible, any other by being done. */
	public static boolean open(Quest quest, RuneKnowledge knowledge) {
		for (Quest parent : quest.parents()) {
			// Only item steps can be done, so a child under a parent that is neither wip nor item
			// never opens.
			if (parent.kind() == Quest.Kind.WIP ? !visible(parent, knowledge) : !done(parent, knowledge)) return false;
		}
		return true;
	}

	/** Whether a quest shows up yet: it is done or open. */
	public static boolean visible(Quest quest, RuneKnowledge knowledge) {
		// A step with no parents is always open, and so always visible.
		return done(quest, knowledge) || open(quest, knowledge);
	}

	/** Whether an item quest, not yet visible itself, has every parent visible. */
	public static boolean ahead(Quest quest, RuneKnowledge knowledge) {
		// All parents are visible, but item parents may not be done yet. That is what separates
		// ahead from open.
		if (quest.kind() != Quest.Kind.ITEM || visible(quest, knowledge)) return false;
		for (Quest parent : quest.parents()) {
			if (!visible(parent, knowledge)) return false;
		}
		return true;
	}

	/** A point at fraction {@code t} along the curve a link is drawn as, bent sideways by {@code bow}. */
	public static double[] linkPoint(Quest parent, Quest child, double bow, double t) {
		return GuideLayout.linkPoint(parent, child, bow, t);
	}

	/** Whether two segments properly cross. */
	public static boolean segmentsCross(double[] a0, double[] a1, double[] b0, double[] b1) {
		return GuideLayout.segmentsCross(a0, a1, b0, b1);
	}

	/** How far a point lies from a sampled curve. */
	public static double distanceToCurve(double x, double y, double[][] link) {
		return GuideLayout.distanceToCurve(x, y, link);
	}
}
