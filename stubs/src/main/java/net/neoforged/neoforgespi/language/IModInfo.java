// Stand-in for NeoForge's IModInfo: what one [[mods]] entry of a META-INF/neoforge.mods.toml says about a mod.
package net.neoforged.neoforgespi.language;

import java.net.URI;
import java.util.Optional;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version string as written in the manifest. */
    String getVersion();

    /** The logo's path inside the mod's root, when the manifest names one. */
    Optional<String> getLogoFile();

    /** The class path root (directory or jar) that holds the manifest; ends with '/'. */
    URI getRoot();
}
