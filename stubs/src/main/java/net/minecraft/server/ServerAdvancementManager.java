// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import org.jspecify.annotations.Nullable;

/**
 * The advancements of {@code data/<ns>/advancement/**.json}: {@code parent} and {@code criteria}
 * ({@code {"name": {"trigger": id, "conditions": {...}}}}) are read; display, rewards and
 * requirements are not kept. Criteria of registered triggers listen to them; met criteria are kept
 * per player.
 */
public class ServerAdvancementManager {
    private static final Codec<Advancement> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Advancement> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof JsonObject json)) return DataResult.error(() -> "Not an advancement object");
            try {
                return DataResult.success(fromJson(json));
            } catch (RuntimeException e) {
                return DataResult.error(e::toString);
            }
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Advancement value) {
            return DataResult.error(() -> "Advancements are read only");
        }
    };

    private Map<Identifier, AdvancementHolder> advancements = Map.of();
    private final Map<UUID, Map<Identifier, Set<String>>> progress = new HashMap<>();

    public @Nullable AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public void load(ResourceManager manager) {
        Map<Identifier, Advancement> read = new LinkedHashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, FileToIdConverter.json("advancement"), JsonOps.INSTANCE, CODEC, read);
        BuiltInRegistries.TRIGGER_TYPE.stream().forEach(CriterionTrigger::removeAllListeners);
        Map<Identifier, AdvancementHolder> loaded = new LinkedHashMap<>();
        read.forEach((id, advancement) -> {
            AdvancementHolder holder = new AdvancementHolder(id, advancement);
            loaded.put(id, holder);
            // Listeners are attached once per criterion for the whole server here, not per player
            // as Minecraft's player advancements attach them.
            advancement.criteria().forEach((name, criterion) -> listen(holder, name, criterion));
        });
        advancements = Map.copyOf(loaded);
    }

    private <T> void listen(AdvancementHolder holder, String name, Criterion<T> criterion) {
        if (criterion.trigger() != null) {
            criterion.trigger().addListener(new CriterionTrigger.Listener<>(criterion.conditions(), this, holder, name));
        }
    }

    /** Marks one criterion of the advancement as met for the player. */
    public void award(ServerPlayer player, AdvancementHolder advancement, String criterion) {
        // Any criterion name is stored unchecked, in memory only; Minecraft's per-player progress
        // checks the name, is saved with the player and grants rewards once the advancement is
        // done.
        progress.computeIfAbsent(player.getUUID(), k -> new HashMap<>())
                .computeIfAbsent(advancement.id(), k -> new HashSet<>()).add(criterion);
    }

    private static Advancement fromJson(JsonObject json) {
        Optional<Identifier> parent = json.has("parent") ? Optional.of(Identifier.parse(json.get("parent").getAsString())) : Optional.empty();
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = entry.getValue().getAsJsonObject();
            Identifier trigger = Identifier.parse(criterion.get("trigger").getAsString());
            JsonElement conditions = criterion.has("conditions") ? criterion.get("conditions") : new JsonObject();
            criteria.put(entry.getKey(), criterion(trigger, BuiltInRegistries.TRIGGER_TYPE.getOptional(trigger).orElse(null), conditions));
        }
        return new Advancement(parent, Map.copyOf(criteria));
    }

    private static <T> Criterion<T> criterion(Identifier id, @Nullable CriterionTrigger<T> trigger, JsonElement conditions) {
        // A trigger id not in the registry gives a criterion with no trigger and no conditions,
        // which never listens; Minecraft's advancement codec rejects the file for an unknown
        // trigger.
        if (trigger == null) return new Criterion<>(id, null, null);
        return new Criterion<>(id, trigger, trigger.codec().parse(JsonOps.INSTANCE, conditions).getOrThrow());
    }
}
