// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

/** A Jade plugin. */
public interface IWailaPlugin {
    /** Registers what the plugin provides on both sides; called before {@link #registerClient}. */
    default void register(IWailaCommonRegistration registration) {
    }

    /** Registers what the plugin shows on the client. */
    void registerClient(IWailaClientRegistration registration);
}
