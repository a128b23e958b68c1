package com.brarora.core.client.settings;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jspecify.annotations.Nullable;

/**
 * Puts the "G" button on the title and pause screens.
 * <p>
 * The button is placed next to the options button. Every candidate spot is
 * checked against the screen bounds and the visible widgets actually on
 * screen, and taken only when nothing overlaps it; if no spot is free, no
 * button is added.
 * </p>
 */
public final class GenesisSettingsButtons {

    private static final int SIZE = 20;

    /** From the button column's outer edge to ours. */
    private static final int GAP = 6;

    /** Half the width of the centred button column. */
    private static final int COLUMN_HALF_WIDTH = 100;

    /** Kept off the screen's own edge. */
    private static final int MARGIN = 4;

    private GenesisSettingsButtons() {
    }

    public static void register(IEventBus gameEventBus) {
        gameEventBus.addListener(ScreenEvent.Init.Post.class, GenesisSettingsButtons::onScreenInit);
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // Only these two screens get the button. Every other screen is left untouched.
        if (!(screen instanceof TitleScreen) && !(screen instanceof PauseScreen)) {
            return;
        }

        // If no widget carries the options label, there is nothing to place against, so no button
        // is added.
        AbstractWidget anchor = findOptionsButton(event);
        if (anchor == null) {
            return;
        }

        // Example: width 480 gives right = 240 + 100 + 6 = 346 and left = 240 - 100 - 6 - 20 =
        // 114, so both spots sit 6 px clear of the 200-wide column.
        int right = screen.width / 2 + COLUMN_HALF_WIDTH + GAP;
        int left = screen.width / 2 - COLUMN_HALF_WIDTH - GAP - SIZE;
        int row = anchor.getY();

        // Level with options first, then its neighbours, and the other column
        // as a last resort before giving up.
        int[][] candidates = {
                {right, row},
                {right, row + SIZE + GAP},
                {right, row - SIZE - GAP},
                {left, row},
                {left, row + SIZE + GAP}
        };

        for (int[] candidate : candidates) {
            // The first spot that passes both checks wins and the loop returns, so at most one
            // button is added per init.
            if (fits(screen, candidate[0], candidate[1]) && isFree(event, candidate[0], candidate[1])) {
                event.addListener(build(screen, candidate[0], candidate[1]));
                return;
            }
        }
    }

    private static Button build(Screen screen, int x, int y) {
        return Button.builder(
                        Component.literal("G"),
                        press -> screen.getMinecraft().setScreen(new GenesisSettingsScreen(screen)))
                .bounds(x, y, SIZE, SIZE)
                .tooltip(Tooltip.create(Component.translatable("genesis.settings.title")))
                .build();
    }

    private static boolean fits(Screen screen, int x, int y) {
        // The whole 20 px square must stay 4 px inside every edge. At width 480, x must be between
        // 4 and 456.
        return x >= MARGIN && x + SIZE <= screen.width - MARGIN
                && y >= MARGIN && y + SIZE <= screen.height - MARGIN;
    }

    private static boolean isFree(ScreenEvent.Init.Post event, int x, int y) {
        for (GuiEventListener listener : event.getScreen().children()) {
            // Hidden widgets are ignored, so a spot they occupy can still be used.
            if (listener instanceof AbstractWidget widget && widget.visible) {
                // Rectangles are half-open: a widget that only touches an edge does not block the
                // spot.
                boolean apart = x + SIZE <= widget.getX()
                        || widget.getX() + widget.getWidth() <= x
                        || y + SIZE <= widget.getY()
                        || widget.getY() + widget.getHeight() <= y;
                if (!apart) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the widget labelled with the translated {@code menu.options} text,
     * which both screens use for their options button.
     */
    private static @Nullable AbstractWidget findOptionsButton(ScreenEvent.Init.Post event) {
        // Matching compares translated text in the current language. The first widget with that
        // label is used.
        String options = Component.translatable("menu.options").getString();
        for (GuiEventListener listener : event.getScreen().children()) {
            if (listener instanceof AbstractWidget widget && widget.getMessage().getString().equals(options)) {
                return widget;
            }
        }
        return null;
    }
}
