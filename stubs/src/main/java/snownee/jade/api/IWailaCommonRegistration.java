// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

/** Takes a plugin's providers for both sides; Hextale registers none. */
public interface IWailaCommonRegistration {
}
