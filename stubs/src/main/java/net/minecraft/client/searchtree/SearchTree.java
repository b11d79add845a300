// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.searchtree;

import java.util.List;

/** Finds entries by a typed query. */
@FunctionalInterface
public interface SearchTree<T> {
    List<T> search(String query);
}
