// Stand-in for FML's ModInfo: one mod read from a META-INF/neoforge.mods.toml.
package net.neoforged.fml.loading.moddiscovery;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

import org.jspecify.annotations.Nullable;

/**
 * Takes its fields directly, unlike FML's ModInfo, which reads them from the parsed mods.toml.
 */
public record ModInfo(String modId, String displayName, String version, String description,
                      @Nullable String logoFile, List<String> mixinConfigs, URI root) implements IModInfo {

    public ModInfo {
        mixinConfigs = List.copyOf(mixinConfigs);
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public Optional<String> getLogoFile() {
        return Optional.ofNullable(logoFile);
    }

    @Override
    public URI getRoot() {
        return root;
    }
}
