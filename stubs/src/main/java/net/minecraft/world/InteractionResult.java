// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world;

/** The outcome of using an item or a block. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success(true);
    /** Succeeds, with the hand swing left to the server. */
    Success SUCCESS_SERVER = new Success(false);
    /** Succeeds without swinging the hand. */
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    /** The block wants the use retried as if the hand were empty. */
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    record Success(boolean swingHand) implements InteractionResult {
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult { }

    record TryEmptyHandInteraction() implements InteractionResult { }
}
