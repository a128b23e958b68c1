package com.brarora.core.client.perf;

import com.brarora.core.config.GenesisCoreClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.SavedDataStorage;

/** Scenarios of GenesisBenchmarkTest, run inside the game: what the test cannot reach through input lines. */
public final class WorldCourseScenarios {
    /** What the test contributor saw, in order. */
    static final List<String> SEEN = new ArrayList<>();

    private WorldCourseScenarios() {
    }

    /** The player's own settings, and a contributor with a scene for the valley and the storm whose valley scene stalls one frame. */
    public static final class Contribute implements Callable<Object> {
        @Override
        public Object call() {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.options.renderDistance().set(6);
            minecraft.options.fov().set(90);
            GenesisBenchmark.contribute("genesis_test", new BenchmarkContributor() {
                @Override
                public BenchmarkScene stage(BenchmarkStage stage) {
                    return stage == BenchmarkStage.COSMOS ? null : new Scene(stage);
                }

                @Override
                public void beginCourse() {
                    SEEN.add("course begins");
                }

                @Override
                public void endCourse() {
                    SEEN.add("course ends");
                }
            });
            return "contributed";
        }
    }

    private record Scene(BenchmarkStage stage) implements BenchmarkScene {
        @Override
        public Component label() {
            return Component.literal(stage.id());
        }

        @Override
        public void begin(Minecraft minecraft) {
            SEEN.add(stage.id() + " begins");
        }

        @Override
        public void tick(Minecraft minecraft, ClientLevel level, LocalPlayer player, int sceneTick) {
            // Two seconds into the measured valley, one frame takes a third of a second longer, a full collection among it.
            if (stage == BenchmarkStage.VALLEY && sceneTick == 100) {
                System.gc();
                try {
                    Thread.sleep(350);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                SEEN.add("valley stalled");
            }
        }

        @Override
        public void end(Minecraft minecraft) {
            SEEN.add(stage.id() + " ends");
        }
    }

    /** The camera, the options the run sees and what the contributor saw so far. */
    public static final class View implements Callable<Object> {
        @Override
        public Object call() {
            Minecraft minecraft = Minecraft.getInstance();
            return "camera " + minecraft.getCameraEntity().getClass().getSimpleName()
                    + ", distance " + minecraft.options.renderDistance().get()
                    + ", fov " + minecraft.options.fov().get()
                    + ", running " + GenesisBenchmark.running() + ", seen " + SEEN;
        }
    }

    /** Every text the last frame drew, the HUD's among them. */
    public static final class Hud implements Callable<Object> {
        @Override
        public Object call() {
            return Minecraft.getInstance().dumpScreen();
        }
    }

    /** The game directory, where the reports and the profile land. */
    public static final class GameDir implements Callable<Object> {
        @Override
        public Object call() {
            return Minecraft.getInstance().gameDirectory.getAbsolutePath();
        }
    }

    /** Swaps the client's level for a nether one (roofed), and back on the second call. */
    public static final class Nether implements Callable<Object> {
        private static ClientLevel overworld;

        @Override
        public Object call() {
            Minecraft minecraft = Minecraft.getInstance();
            if (overworld == null) {
                overworld = minecraft.level;
                MinecraftServer server = minecraft.getSingleplayerServer();
                ServerLevel nether = new ServerLevel(server, Level.NETHER, new DimensionType(false, true, Optional.empty()),
                        new SavedDataStorage(minecraft.gameDirectory.toPath().resolve("nether")), 0L);
                minecraft.level = new ClientLevel(minecraft.getConnection(), nether, 2);
            } else {
                minecraft.level = overworld;
                overworld = null;
            }
            return minecraft.level.dimension().identifier().toString();
        }
    }
    /** Frame sections as another mod uses them: require the timing, then book a 30 ms span of its own, then let go. */
    public static final class Sections implements Callable<Object> {
        @Override
        public Object call() throws InterruptedException {
            if (!FrameSections.active()) {
                FrameSections.require("genesis_test", true);
                return "required";
            }
            if (FrameSections.totalCpuMs(FrameSections.Section.NEURAL) == 0F) {
                FrameSections.enter(FrameSections.Section.NEURAL);
                FrameSections.exit(FrameSections.Section.HUD);
                Thread.sleep(30);
                FrameSections.exit(FrameSections.Section.NEURAL);
                return "spent";
            }
            FrameSections.require("genesis_test", false);
            return Math.round(FrameSections.totalCpuMs(FrameSections.Section.NEURAL) * FrameSections.totalFrames()) + " ms booked, "
                    + (FrameSections.cpuMs(FrameSections.Section.NEURAL) > 0F) + ", " + FrameSections.totalsJson().contains("\"neural\"");
        }
    }

    /** Queues a one-stage run over the player measuring {@code genesis.test.measure} seconds, with reports off. */
    public static final class ShortRun implements Callable<Object> {
        static Boolean reported;

        @Override
        public Object call() {
            LocalPlayer player = Minecraft.getInstance().player;
            GenesisCoreClientConfig.SAVE_REPORTS.set(false);
            CameraPath still = CameraPath.builder().at(0, player.getX(), player.getY() + 30, player.getZ(), 0, 0).build();
            BenchmarkPlan plan = new BenchmarkPlan(false, List.of(new BenchmarkPlan.Segment(BenchmarkStage.VALLEY, 0.1,
                    Double.parseDouble(System.getProperty("genesis.test.measure")), still)));
            reported = null;
            return GenesisBenchmark.requestCourse(plan, done -> reported = done);
        }
    }

    /** What the short run's caller was told. */
    public static final class Reported implements Callable<Object> {
        @Override
        public Object call() {
            return String.valueOf(ShortRun.reported);
        }
    }
}
