// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer.transaction;

/** An open transaction as handed to the code that changes things within it. */
public interface TransactionContext {
}
