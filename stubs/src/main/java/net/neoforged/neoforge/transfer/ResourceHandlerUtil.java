// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jspecify.annotations.Nullable;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /**
     * Inserts onto slots already holding the resource first, then into empty slots. With a null
     * transaction the insert is applied at once.
     */
    public static <T extends Resource> int insertStacking(ResourceHandler<T> handler, T resource, int amount,
            @Nullable TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        if (transaction == null) {
            try (Transaction now = Transaction.openRoot()) {
                int moved = insertStacking(handler, resource, amount, now);
                now.commit();
                return moved;
            }
        }
        int moved = 0;
        for (int i = 0; i < handler.size() && moved < amount; i++) {
            if (resource.equals(handler.getResource(i))) moved += handler.insert(i, resource, amount - moved, transaction);
        }
        for (int i = 0; i < handler.size() && moved < amount; i++) {
            if (handler.getResource(i).isEmpty()) moved += handler.insert(i, resource, amount - moved, transaction);
        }
        return moved;
    }
}
