package com.brarora.core.client.perf;

import org.jspecify.annotations.Nullable;

/**
 * Optional benchmark hooks; every method defaults to doing nothing.
 */
public interface BenchmarkContributor {

    /**
     * Null by default, so a contributor overrides only the stages it adds a scene for.
     */
    default @Nullable BenchmarkScene stage(BenchmarkStage stage) { return null; }

    default void beginCourse() {}

    default void endCourse() {}
}
