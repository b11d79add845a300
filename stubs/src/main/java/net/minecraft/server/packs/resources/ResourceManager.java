// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

/**
 * The data files of every data root, by id ({@code data/<ns>/<path>} gives {@code ns:path}).
 * Roots are listed from lowest to highest priority; see {@link MultiPackResourceManager}.
 */
public interface ResourceManager {
    /** The file of the highest-priority root that has it. */
    Optional<Resource> getResource(Identifier id);

    /** Files under {@code folder} whose id passes the filter; a later root's file replaces an earlier one. Sorted by id. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    /** Like {@link #listResources}, but every root's file, lowest priority first. */
    Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter);
}
