package com.brarora.core.client.config;

import com.brarora.core.client.settings.GenesisModEntry;
import com.brarora.core.client.settings.GenesisSettings;
import com.brarora.core.config.GenesisCoreConfig;

import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Scenarios GenesisConfigScreenTest runs inside the game: each one is a step a player or another mod takes. */
final class HubScenarios {

    private HubScenarios() {
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    /** Closes whatever screen is open, back to the world. */
    public static final class Close implements Callable<String> {
        @Override
        public String call() {
            minecraft().setScreen(null);
            return "closed";
        }
    }

    /** The mod list's config button: the factory Core registered on its container, opened over the list. */
    public static final class ModListButton implements Callable<String> {
        @Override
        public String call() {
            ModContainer core = ModList.get().getModContainerById("genesis_core").orElseThrow();
            Screen modList = new Screen(Component.literal("Mods")) {
            };
            minecraft().setScreen(modList);
            minecraft().setScreen(core.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(core, modList));
            return minecraft().screen.getClass().getSimpleName();
        }
    }

    /** A pause menu with another mod's button already in the slot right of Options. */
    public static final class CrowdedPause implements Callable<String> {
        @Override
        public String call() {
            minecraft().setScreen(new PauseScreen(true) {
                @Override
                protected void init() {
                    super.init();
                    addRenderableWidget(Button.builder(Component.literal("X"), button -> {
                    }).bounds(width / 2 + 106, height / 4 + 96, 20, 20).build());
                }
            });
            return "opened";
        }
    }

    /** Leaves the world to the title screen (the server stops and its config unloads). */
    public static final class LeaveWorld implements Callable<String> {
        @Override
        public String call() {
            minecraft().disconnectFromWorld(Component.literal("left"));
            return "left";
        }
    }

    /** ticks_per_day set to 100000 in the server config, as a hand edit would. */
    public static final class LongerDays implements Callable<String> {
        @Override
        public String call() {
            GenesisCoreConfig.TICKS_PER_DAY.set(100000);
            return "set";
        }
    }

    /** What the server and client config files of Core hold now. */
    public static final class ConfigFiles implements Callable<String> {
        @Override
        public String call() throws Exception {
            StringBuilder text = new StringBuilder();
            for (ModConfig.Type type : List.of(ModConfig.Type.SERVER, ModConfig.Type.CLIENT)) {
                for (ModConfig config : ModConfigs.getConfigSet(type)) {
                    if (config.getModId().equals("genesis_core") && config.getFullPath() != null) {
                        text.append(Files.readString(config.getFullPath()));
                    }
                }
            }
            return text.toString();
        }
    }

    /** The textures the last frame drew. */
    public static final class Textures implements Callable<String> {
        @Override
        public String call() {
            StringBuilder drawn = new StringBuilder();
            for (GuiGraphicsExtractor.Element element : minecraft().lastFrame().elements()) {
                if (element instanceof GuiGraphicsExtractor.Blit blit) {
                    drawn.append(blit.texture()).append('\n');
                }
            }
            return drawn.toString();
        }
    }

    /** Embeddium joins the mod list. */
    public static final class Embeddium implements Callable<String> {
        @Override
        public String call() {
            new ModContainer(new ModInfo("embeddium", "Embeddium", "1.0", "", null, List.of(), URI.create("file:///embeddium/")),
                    BusBuilder.builder().build());
            return "loaded";
        }
    }

    enum Mode { FAST, FANCY }

    /**
     * Another mod uses the hub API: a client spec of its own, derived onto Visuals with one value hidden, one moved
     * to a custom tab with its own unit and one declared by hand on General; sections, presets, a notice with a fix,
     * a hint, an action and an onOpen hook. It registers twice, the second page replacing the first, replaces a
     * family entry's link, and opens the hub at its Visuals tab.
     */
    public static final class ApiPage implements Callable<String> {
        @Override
        public String call() {
            ModConfigSpec.Builder builder = new ModConfigSpec.Builder().push("probe");
            ModConfigSpec.BooleanValue enabled = builder.comment("Turns the probe on.").define("enabled", true);
            ModConfigSpec.IntValue radius = builder.defineInRange("radius", 8, 1, 64);
            builder.defineInRange("fog_intensity", 0.5, 0.0, 1.0);
            builder.defineEnum("mode", Mode.FANCY);
            builder.defineInRange("secret", 1.0, 0.0, 2.0);
            builder.defineInRange("moved", 3, 0, 10);
            ModConfigSpec.IntValue explicit = builder.defineInRange("explicit", 5, 0, 100);
            ModConfigSpec spec = builder.pop().build();
            ModList.get().getModContainerById("genesis_core").orElseThrow()
                    .registerConfig(ModConfig.Type.CLIENT, spec, "hub_api_test-client.toml");
            ModConfigs.load(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());

            GenesisConfigRegistry.mod("hub_api_test").source(ModConfig.Type.CLIENT, spec)
                    .toggle(enabled, GenesisConfigCategory.GENERAL, "genesis_core.configuration.performance.overlay", null).register();

            GenesisConfigCategory extra = GenesisConfigCategory.custom("extra", "genesis_core.configuration.environment", 15);
            GenesisConfigSection main = new GenesisConfigSection("main", "genesis_core.config.section.telemetry", "*", 0);
            String[] current = {null};
            GenesisConfigRegistry.mod("hub_api_test")
                    .accent(0xFF33AA55)
                    .source(ModConfig.Type.CLIENT, spec)
                    .slider(explicit, GenesisConfigCategory.GENERAL, GenesisConfigUnit.MINUTES,
                            "genesis_core.configuration.calendar.minutes_per_hour", null)
                    .spec(ModConfig.Type.CLIENT, spec, path -> GenesisConfigCategory.VISUALS)
                    .hide("probe.secret")
                    .category("probe.moved", extra)
                    .unit("probe.moved", GenesisConfigUnit.DAYS)
                    .sections(id -> id.startsWith("probe.") ? main : null)
                    .presets(new GenesisConfigPage.Presets(GenesisConfigCategory.VISUALS, "genesis.config.category.visuals", "genesis.config.empty",
                            () -> List.of(
                                    new GenesisConfigPage.Preset("low", Component.literal("Low"), Component.literal("Cheap")),
                                    new GenesisConfigPage.Preset("high", Component.literal("High"), Component.literal("Pretty"),
                                            Component.literal("No GPU"))),
                            () -> current[0],
                            id -> {
                                current[0] = id;
                                radius.set(4);
                            },
                            () -> Component.literal("Saved")))
                    .notices(tab -> tab.equals(GenesisConfigCategory.VISUALS)
                            ? List.of(new GenesisConfigPage.Notice(Component.literal("Heads up"), Component.literal("Detail"), true,
                            Component.literal("Fix"), () -> enabled.set(false)))
                            : List.of())
                    .hints(id -> id.equals("probe.radius")
                            ? new GenesisConfigPage.Hint(Component.literal("Keep it at 16"), false, Component.literal("16")) : null)
                    .onOpen(() -> System.setProperty("hub_api_test.opened", "yes"))
                    .action(new GenesisConfigPage.Action("genesis.config.get", null,
                            parent -> new Screen(Component.literal("Action screen")) {
                            }, () -> true))
                    .register();

            GenesisSettings.register(new GenesisModEntry("genesis_atlas", "genesis.mod.genesis_atlas",
                    "genesis.mod.genesis_atlas.description", "https://example.org/atlas"));
            minecraft().setScreen(new GenesisConfigScreen(null, "hub_api_test", "visuals"));
            return "opened";
        }
    }
}
