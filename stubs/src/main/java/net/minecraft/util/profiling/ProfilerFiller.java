// Stand-in for Minecraft's ProfilerFiller: receives the game's named profiling sections.
package net.minecraft.util.profiling;

import java.util.function.Supplier;
import net.minecraft.util.profiling.metrics.MetricCategory;

/**
 * Receives named, nestable profiler sections and counters; combine sends each call to two fillers
 * in order, returning the other one unchanged when either is the inactive instance. This stub
 * declares only some of the real interface's methods.
 */
public interface ProfilerFiller {
    void startTick();

    void endTick();

    void push(String name);

    void push(Supplier<String> name);

    void pop();

    void popPush(String name);

    void popPush(Supplier<String> name);

    void markForCharting(MetricCategory category);

    void incrementCounter(String name, int amount);

    void incrementCounter(Supplier<String> name, int amount);

    /** Sends every call to both fillers, first then second. */
    static ProfilerFiller combine(ProfilerFiller first, ProfilerFiller second) {
        if (first == InactiveProfiler.INSTANCE) return second;
        if (second == InactiveProfiler.INSTANCE) return first;
        return new ProfilerFiller() {
            @Override
            public void startTick() {
                first.startTick();
                second.startTick();
            }

            @Override
            public void endTick() {
                first.endTick();
                second.endTick();
            }

            @Override
            public void push(String name) {
                first.push(name);
                second.push(name);
            }

            @Override
            public void push(Supplier<String> name) {
                first.push(name);
                second.push(name);
            }

            @Override
            public void pop() {
                first.pop();
                second.pop();
            }

            @Override
            public void popPush(String name) {
                first.popPush(name);
                second.popPush(name);
            }

            @Override
            public void popPush(Supplier<String> name) {
                first.popPush(name);
                second.popPush(name);
            }

            @Override
            public void markForCharting(MetricCategory category) {
                first.markForCharting(category);
                second.markForCharting(category);
            }

            @Override
            public void incrementCounter(String name, int amount) {
                first.incrementCounter(name, amount);
                second.incrementCounter(name, amount);
            }

            @Override
            public void incrementCounter(Supplier<String> name, int amount) {
                first.incrementCounter(name, amount);
                second.incrementCounter(name, amount);
            }
        };
    }
}
