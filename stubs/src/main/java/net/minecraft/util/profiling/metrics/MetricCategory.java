// Stand-in for Minecraft's MetricCategory: what a charted profiler section measures (the mod only passes it through).
package net.minecraft.util.profiling.metrics;

public enum MetricCategory {
    TICK_LOOP
}
