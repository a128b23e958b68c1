// Stand-in for FML's IConfigSpec: what ModConfig needs from a spec to load, correct and bind a TOML file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import org.jspecify.annotations.Nullable;

public interface IConfigSpec {
    /**
     * A new config holding exactly this spec's entries in spec order, with comments: the loaded
     * value where it is valid, the default where it is missing or invalid.
     */
    CommentedConfig correct(UnmodifiableConfig loaded);

    /** Binds the loaded data (owner saves it), or unbinds it when both are null. */
    void acceptConfig(@Nullable ModConfig owner, @Nullable CommentedConfig data);
}
