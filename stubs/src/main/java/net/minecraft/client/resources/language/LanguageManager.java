// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.resources.language;

/** The language the client is set to: English, since no other language is loaded here. */
public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
