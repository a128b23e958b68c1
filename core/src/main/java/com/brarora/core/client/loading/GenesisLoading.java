package com.brarora.core.client.loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jspecify.annotations.Nullable;

/** Registry of every {@link LoadingStages} the loading screen must honour. */
public final class GenesisLoading {

    /**
     * Copy-on-write lets stages() register while active() iterates without a
     * ConcurrentModificationException.
     */
    private static final List<LoadingStages> STAGES = new CopyOnWriteArrayList<>();

    private GenesisLoading() {}

    /** Registers a staged dimension for the loading screen. */
    public static void stages(LoadingStages stages) {
        STAGES.add(stages);
    }

    /** The first registered stage set that is running, if any. */
    public static @Nullable LoadingStages active() {
        // Registration order decides which set wins when several run at once.
        for (LoadingStages stages : STAGES) {
            if (stages.running()) {
                return stages;
            }
        }
        return null;
    }
}
