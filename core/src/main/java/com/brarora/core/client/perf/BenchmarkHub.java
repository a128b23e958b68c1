package com.brarora.core.client.perf;

import com.brarora.core.client.config.GenesisConfigPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The rows shown on the Benchmark tab.
 */
public final class BenchmarkHub {

    private static final String KEY = "gui.genesis_core.benchmark.hub.";

    private BenchmarkHub() {
    }

    /** What the tab shows right now.
     *
     * <p>The standard course row is always listed; its start button is only
     * offered outside a world. The free run can only be started inside a
     * world. The last result, if any, gets a row with a link to its report.
     */
    public static List<GenesisConfigPage.Notice> notices() {
        // At most three rows are added, so the list never needs to grow.
        var notices = new ArrayList<GenesisConfigPage.Notice>(4);
        // Read once per call; every row's text and buttons follow this one answer until the tab
        // asks again.
        var inWorld = Minecraft.getInstance().level != null;
        var profile = BenchmarkProfile.get();

        // The standard course, with the kept profile's score once there is one.
        notices.add(new GenesisConfigPage.Notice(
                profile == null
                        ? Component.translatable(KEY + "standard_line")
                        : Component.translatable(KEY + (
                                profile.standard() ? "standard_line.done" : "profile_line.done"),
                                profile.score(),
                                Math.round(profile.averageFps()),
                                profile.measuredAt().length() >= 10
                                        ? profile.measuredAt().substring(0, 10) : ""),
                Component.translatable(KEY + (inWorld
                        ? "standard_detail.in_world" : "standard_detail")),
                false,
                inWorld ? null : Component.translatable(KEY + "standard_start"),
                inWorld ? null : () -> BenchmarkWorld.offer(Minecraft.getInstance().screen)));

        // The free run mirrors the standard row: its button label and action are both null outside
        // a world and both set inside one.
        notices.add(new GenesisConfigPage.Notice(
                Component.translatable(inWorld ? KEY + "start_line" : KEY + "no_world"),
                Component.translatable(KEY + "detail"),
                false,
                inWorld ? Component.translatable(KEY + "start") : null,
                inWorld ? () -> {
                    // The settings screen closes only when the request is accepted; a refused
                    // request leaves the tab open.
                    if (GenesisBenchmark.request()) {
                        Minecraft.getInstance().setScreen(null);
                    }
                } : null));

        var last = GenesisBenchmark.last();
        if (last != null) {
            // The row and the report share the result and spike list read here, so the report
            // shows what the row counted even if another run finishes before the click.
            var spikes = GenesisBenchmark.lastSpikes();
            notices.add(new GenesisConfigPage.Notice(
                    Component.translatable(KEY + "last",
                            last.score(), Math.round(last.averageFps()),
                            Component.translatable(last.rating().key())),
                    Component.translatable(KEY + "last.detail",
                            Math.round(last.low1()), Math.round(last.low01()),
                            String.format(Locale.ROOT, "%.1f", last.p99Ms()),
                            last.renderer(), spikes.size()),
                    false,
                    Component.translatable(KEY + "report"),
                    () -> {
                        // The screen open at click time becomes the report's parent, so closing
                        // the report returns there.
                        var minecraft = Minecraft.getInstance();
                        minecraft.setScreen(new BenchmarkReportScreen(
                                minecraft.screen, last, spikes));
                    }));
        }
        return notices;
    }
}
