/*
 * Holds the runes seated in an item as an unmodifiable, ordered list of entries, each a rune with
 * its star count, kept on the stack as a data component with save and network codecs. Reads fall
 * back to EMPTY, and set removes the component for an empty list, so having no runes and having no
 * component are the same state. with builds a new copy, which only takes effect once it is written
 * back with set.
 */
package com.galtaria.hextale.runework;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The runes seated in a holder item, each with its star count. */
public record PickaxeRunes(List<Entry> entries) {
	public static final int SLOTS = 4;
	public static final PickaxeRunes EMPTY = new PickaxeRunes(List.of());

	public static final Codec<PickaxeRunes> CODEC = Entry.CODEC.listOf().xmap(PickaxeRunes::new, PickaxeRunes::entries);
	public static final StreamCodec<ByteBuf, PickaxeRunes> STREAM_CODEC = Entry.STREAM_CODEC
		.apply(ByteBufCodecs.list())
		.map(PickaxeRunes::new, PickaxeRunes::entries);

	/**
	 * List.copyOf makes entries unmodifiable and detached from the caller's list, such as the
	 * ArrayList built in with.
	 */
	public PickaxeRunes {
		entries = List.copyOf(entries);
	}

	public static PickaxeRunes of(ItemStack stack) {
		return stack.getOrDefault(ModDataComponents.PICKAXE_RUNES.get(), EMPTY);
	}

	/**
	 * The grindstone handler relies on this removal to strip every rune.
	 */
	public static void set(ItemStack stack, PickaxeRunes runes) {
		if (runes.entries.isEmpty()) {
			stack.remove(ModDataComponents.PICKAXE_RUNES.get());
		} else {
			stack.set(ModDataComponents.PICKAXE_RUNES.get(), runes);
		}
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public int count() {
		return entries.size();
	}

	/**
	 * Matches by identity on the complex rune and returns the first hit, or null.
	 */
	public @Nullable Entry find(PickaxeRune rune) {
		for (Entry entry : entries) {
			if (entry.rune() == rune.rune()) {
				return entry;
			}
		}
		return null;
	}

	public int stars(PickaxeRune rune) {
		Entry entry = find(rune);
		return entry == null ? 0 : entry.stars();
	}

	/** Stars plus one when a lens is seated, capped at 4; 0 when the rune is absent. */
	public int strength(PickaxeRune rune) {
		int base = stars(rune);
		if (base == 0) {
			return 0;
		}
		// Example: 2 stars with a lens seated gives 3, and 3 stars gives min(4, 4) = 4. The lens
		// itself gets no bonus.
		return Math.min(4, base + (rune != PickaxeRune.LENS && stars(PickaxeRune.LENS) > 0 ? 1 : 0));
	}

	/** A copy with the rune's entry set to the given stars, appended if absent. */
	public PickaxeRunes with(PickaxeRune rune, int stars) {
		return with(rune.rune(), stars);
	}

	/**
	 * A matching entry is replaced at its index, otherwise the new entry goes last; neither the
	 * slot count nor the star range is checked here.
	 */
	public PickaxeRunes with(ComplexRune rune, int stars) {
		List<Entry> list = new ArrayList<>(entries);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).rune() == rune) {
				list.set(i, new Entry(rune, stars));
				return new PickaxeRunes(list);
			}
		}
		list.add(new Entry(rune, stars));
		return new PickaxeRunes(list);
	}

	public int stars(ComplexRune rune) {
		for (Entry entry : entries) {
			if (entry.rune() == rune) {
				return entry.stars();
			}
		}
		return 0;
	}

	public int strength(ComplexRune rune) {
		int base = stars(rune);
		if (base == 0) {
			return 0;
		}
		return Math.min(4, base + (rune != PickaxeRune.LENS.rune() && stars(PickaxeRune.LENS.rune()) > 0 ? 1 : 0));
	}

	public List<ComplexRune> complexRunes() {
		return entries.stream().map(Entry::rune).toList();
	}

	/**
	 * Entries whose complex rune has no PickaxeRune constant are skipped, so this list can be
	 * shorter than count().
	 */
	public List<PickaxeRune> runes() {
		List<PickaxeRune> out = new ArrayList<>();
		for (Entry entry : entries) {
			PickaxeRune rune = PickaxeRune.of(entry.rune());
			if (rune != null) {
				out.add(rune);
			}
		}
		return out;
	}

	public record Entry(ComplexRune rune, int stars) {
		/**
		 * Saved data only accepts 1 to 3 stars.
		 */
		public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ComplexRunes.CODEC.fieldOf("rune").forGetter(Entry::rune),
			Codec.intRange(1, 3).fieldOf("stars").forGetter(Entry::stars)
		).apply(instance, Entry::new));
		public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
			ComplexRunes.STREAM_CODEC, Entry::rune,
			ByteBufCodecs.VAR_INT, Entry::stars,
			Entry::new
		);
	}
}
