package com.brarora.core.client.loading;

import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;

/** Scenarios for the Genesis loading view, one nested Callable each. */
public final class LoadingScenarios {
    private LoadingScenarios() {
    }

    /** A staged dimension of three stages of four steps, steered by the scenarios below. */
    static final class Caves implements LoadingStages {
        private static final String[] LABELS = {"Carving caves", "Flooding caves", "Lighting caves"};
        static volatile boolean running;
        static volatile int current;

        @Override
        public boolean running() {
            return running;
        }

        @Override
        public int area() {
            return 4;
        }

        @Override
        public int count() {
            return LABELS.length;
        }

        @Override
        public int done(int stage) {
            return stage < current ? 4 : stage == current ? 2 : 0;
        }

        @Override
        public int current() {
            return current;
        }

        @Override
        public Component label(int stage) {
            return Component.literal(LABELS[stage]);
        }

        @Override
        public Component headline(int stage) {
            return Component.literal("Working on " + LABELS[stage]);
        }

        @Override
        public Component subtitle() {
            return Component.literal("Deep caves");
        }
    }

    /** Registers the caves with GenesisLoading, running from their first stage. */
    public static final class Register implements Callable<Void> {
        @Override
        public Void call() {
            Caves.current = 0;
            Caves.running = true;
            GenesisLoading.stages(new Caves());
            return null;
        }
    }

    /** The caves move on to their next stage. */
    public static final class Step implements Callable<Void> {
        @Override
        public Void call() {
            Caves.current++;
            return null;
        }
    }

    /** The caves are done. */
    public static final class Stop implements Callable<Void> {
        @Override
        public Void call() {
            Caves.running = false;
            return null;
        }
    }

    /** The sounds the client played, oldest first, as "id pitch". */
    public static final class Sounds implements Callable<List<String>> {
        @Override
        public List<String> call() {
            return Minecraft.getInstance().getSoundManager().recentlyPlayed().stream()
                    .map((SoundInstance sound) -> sound.getSound().location() + " " + sound.getPitch()).toList();
        }
    }

    /**
     * The open loading screen is reused for a Nether portal trip, as the game does on a dimension change:
     * the texts of the next frame; the screen is closed after.
     */
    public static final class Portal implements Callable<List<String>> {
        @Override
        public List<String> call() {
            Minecraft minecraft = Minecraft.getInstance();
            ((LevelLoadingScreen) minecraft.screen).update(new LevelLoadTracker(250L), LevelLoadingScreen.Reason.NETHER_PORTAL);
            minecraft.renderFrame();
            List<String> texts = minecraft.lastFrame().texts();
            minecraft.setScreen(null);
            return texts;
        }
    }
}
