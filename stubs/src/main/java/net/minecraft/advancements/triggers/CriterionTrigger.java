// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.advancements.triggers;

import com.mojang.serialization.Codec;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.ServerAdvancementManager;

/**
 * A kind of event that advancement criteria wait for. Criteria name it by its registered id and
 * give conditions in its codec's form; loaded advancements listen to it.
 */
public interface CriterionTrigger<T> {
    Codec<T> codec();

    void addListener(Listener<T> listener);

    void removeAllListeners();

    /** A criterion waiting on this trigger. */
    record Listener<T>(T conditions, ServerAdvancementManager manager, AdvancementHolder advancement, String criterion) {
    }
}
