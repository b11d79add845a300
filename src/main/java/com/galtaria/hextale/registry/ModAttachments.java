/*
 * Registers the mod's two entity data attachment types in a deferred register for the "hextale"
 * namespace, and register must be given the mod event bus for them to be created. KNOWLEDGE holds
 * a RuneKnowledge that is saved through its map codec and copied to the respawned player on death;
 * SHACKLE starts each entity with a Shackle built from 0L and -1L.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.farm.ShackleEvents;
import com.galtaria.hextale.knowledge.RuneKnowledge;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "hextale");

    public static final Supplier<AttachmentType<RuneKnowledge>> KNOWLEDGE =
            ATTACHMENT_TYPES.register("knowledge", () -> AttachmentType.builder(RuneKnowledge::new)
                    .serialize(RuneKnowledge.MAP_CODEC)
                    .copyOnDeath()
                    .build());

    // Not serialized: the shackle state only lives while the entity is loaded.
    public static final Supplier<AttachmentType<ShackleEvents.Shackle>> SHACKLE =
            ATTACHMENT_TYPES.register("shackle", () -> AttachmentType.builder(() -> new ShackleEvents.Shackle(0L, -1L)).build());

    private ModAttachments() {}

    public static void register(IEventBus modBus) {
        ATTACHMENT_TYPES.register(modBus);
    }
}
