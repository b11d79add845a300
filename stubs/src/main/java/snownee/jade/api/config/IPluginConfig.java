// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api.config;

/** The player's Jade settings, handed to providers. */
public interface IPluginConfig {
}
