package com.brarora.core.client.config;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;

/**
 * Header badge for the render engine: green when a Sodium-lineage mod is loaded, red when none is.
 *
 * <p>Clicking the red badge opens the Sodium download page.
 */
final class RenderEngineBadge extends AbstractWidget {
    /** Mod ids of the Sodium lineage, checked in order. */
    private static final List<String> SODIUM = List.of("sodium", "embeddium", "rubidium");

    /** Where a click on the missing badge leads. */
    static final String DOWNLOAD = "https://modrinth.com/mod/sodium";

    private static final int GREEN = 0xFF7FD18A;
    private static final int RED = 0xFFFF6B6B;

    static final int HEIGHT = 14;

    private final @Nullable String engine;
    private final Consumer<String> openLink;
    /** Eased 0→1 hover; only the clickable (missing) state lights up. */
    private float glow;
    private long lastMillis;

    private RenderEngineBadge(int x, int y, int width, Component message, @Nullable String engine,
            Consumer<String> openLink) {
        super(x, y, width, HEIGHT, message);
        this.engine = engine;
        this.openLink = openLink;
        // The engine and tooltip are fixed at construction, so the badge must be rebuilt to
        // reflect a different mod set.
        setTooltip(Tooltip.create(engine != null
                ? Component.translatable("genesis.config.sodium.found.tip", engine)
                : Component.translatable("genesis.config.sodium.missing.tip")));
    }

    /**
     * The loaded Sodium lineage's display name, or {@code null} when none is loaded or no
     * mod list is available.
     */
    static @Nullable String engine() {
        ModList mods = ModList.get();
        // No mod list is treated the same as no Sodium-lineage mod loaded.
        if (mods == null) return null;
        for (String id : SODIUM) {
            if (mods.isLoaded(id)) {
                // Prefers the container's display name and falls back to the bare id when no
                // container is found.
                return mods.getModContainerById(id)
                        .map(c -> c.getModInfo().getDisplayName())
                        .orElse(id);
            }
        }
        return null;
    }

    /**
     * Builds the badge right-aligned at {@code right}, using the short message when the full one
     * doesn't fit in {@code room}.
     */
    static RenderEngineBadge create(Font font, int right, int y, int room, Consumer<String> openLink) {
        String engine = engine();
        String stem = engine != null ? "genesis.config.sodium.found" : "genesis.config.sodium.missing";
        Component full = Component.translatable(stem, engine == null ? "" : engine);
        Component brief = Component.translatable(stem + ".short", engine == null ? "" : engine);
        // 14 px is the 10-px text inset plus 4 px on the right. For example, 80-px text needs 94
        // px, so it fits when room is 100.
        Component message = font.width(full) + 14 <= room ? full : brief;
        // Capped at room, so even the short message may still be ellipsized when drawn.
        int width = Math.min(room, font.width(message) + 14);
        // Right-aligned: the left edge is derived from the chosen width.
        return new RenderEngineBadge(right - width, y, width, message, engine, openLink);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        int x = getX(), y = getY();
        int accent = engine != null ? GREEN : RED;
        // Only the missing state is a button.
        boolean actionable = engine == null;
        // The found state never glows, because it is not clickable.
        glow = HubTheme.ease(glow, actionable && isHoveredOrFocused() ? 1f : 0f, lastMillis, 14f);
        lastMillis = Util.getMillis();

        // Fill and frame both brighten with the glow.
        HubTheme.rounded(g, x, y, width, height, HubTheme.wash(accent, Math.round(38 + 48 * glow)));
        HubTheme.frame(g, x, y, width, height, HubTheme.wash(accent, Math.round(112 + 96 * glow)));

        // Status dot.
        g.fill(x + 4, y + height / 2 - 1, x + 7, y + height / 2 + 2, accent);

        Font font = Minecraft.getInstance().font;
        String text = HubWidgets.fit(font, getMessage().getString(), width - 14);
        // Unlike HubWidgets.centre there is no 1-px nudge. At height 14 the text top is y+3.
        g.text(font, text, x + 10, y + (height - 8) / 2, accent, false);
    }

    @Override
    public void onClick(MouseButtonEvent e, boolean dbl) {
        // A click on the found badge does nothing.
        if (engine == null) openLink.accept(DOWNLOAD);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
