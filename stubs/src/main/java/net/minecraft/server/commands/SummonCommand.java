// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** {@code /summon <entity> <x> <y> <z>}: a new entity of a registered type at a spot of the level. */
public final class SummonCommand {
    private static final DynamicCommandExceptionType UNKNOWN =
            new DynamicCommandExceptionType(id -> Component.literal("Unknown entity type: " + id));
    private static final SimpleCommandExceptionType FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.summon.failed"));

    private SummonCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The position is required here; Minecraft's /summon defaults it to the source's position
        // and also takes optional NBT.
        dispatcher.register(Commands.literal("summon")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("entity", IdentifierArgument.id())
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(context -> spawn(context.getSource(),
                                        IdentifierArgument.getId(context, "entity"),
                                        Vec3Argument.getVec3(context, "pos"))))));
    }

    /** Makes the entity, places it and adds it to the level; a type that can't be summoned fails. */
    private static int spawn(CommandSourceStack source, Identifier id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElseThrow(() -> UNKNOWN.create(id));
        ServerLevel level = source.getServer().overworld();
        Entity entity = type.canSummon() ? type.create(level, EntitySpawnReason.COMMAND) : null;
        if (entity == null) throw FAILED.create();
        entity.snapTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        // No spawnable-bounds check or mob spawn finalizing happens before adding; Minecraft
        // checks the position's bounds first and, when no NBT is given, finalizes spawning of a
        // mob.
        if (!level.addFreshEntity(entity)) throw FAILED.create();
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }
}
