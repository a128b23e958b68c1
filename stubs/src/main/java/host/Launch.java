// Launcher (plays the host's part for this mod's stand-in runs): boots Mixin + MixinExtras once per JVM with
// every mixin config named in a META-INF/neoforge.mods.toml on the class path, and hands out the game loader.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

public final class Launch {
    private static GameClassLoader loader;

    private Launch() {}

    /** Boots Mixin (first call only) and returns the game class loader; enter the game via Class.forName(name, true, loader). */
    public static synchronized ClassLoader boot() {
        if (loader != null) return loader;
        GameClassLoader game = new GameClassLoader(Launch.class.getClassLoader());
        MixinService.loader = game;
        System.setProperty("mixin.service", MixinService.class.getName()); // else the class path order decides
        MixinBootstrap.init();
        for (String config : mixinConfigs(game)) Mixins.addConfiguration(config);
        MixinService service = (MixinService) org.spongepowered.asm.service.MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        game.transformer = service.createTransformer();
        MixinExtrasBootstrap.init();
        return loader = game;
    }

    /** The `config` of every [[mixins]] table in every META-INF/neoforge.mods.toml on the class path. */
    static Set<String> mixinConfigs(ClassLoader cl) {
        Set<String> configs = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(cl.getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> mixins = new TomlParser().parse(r).getOrElse("mixins", List.of());
                    for (Config m : mixins) if (m.get("config") instanceof String s) configs.add(s);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("reading neoforge.mods.toml", e);
        }
        return configs;
    }
}
