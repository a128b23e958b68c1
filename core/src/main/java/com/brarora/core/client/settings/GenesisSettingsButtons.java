/*
 * On the title and pause screens, after the screen has built its own widgets, finds the button
 * labelled with the translated Options text and adds a 20-pixel "G" button next to it. The button
 * goes at the first of five candidate spots around the central column, on the anchor's row, that
 * stays inside a 4-pixel screen margin and overlaps no visible widget. If there is no Options
 * button or no spot fits, nothing is added. Pressing the button opens the config screen with the
 * current screen as its parent.
 */
package com.brarora.core.client.settings;

import com.brarora.core.client.config.GenesisConfigScreen;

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
 * Adds a compact ``G`` button beside the vanilla Options button on the title and pause
 * menus. The button opens the Genesis settings screen.
 */
public final class GenesisSettingsButtons {

    private static final int SIZE = 20;
    private static final int GAP = 6;
    /**
     * Half the width of the central button column, which is centred on screen.width / 2.
     */
    private static final int COLUMN_HALF_WIDTH = 100;
    private static final int MARGIN = 4;

    private GenesisSettingsButtons() {
    }

    /** Registers the screen-init listener. */
    public static void register(IEventBus gameEventBus) {
        // The Post phase means children() already holds the screen's widgets when
        // findOptionsButton and isFree run.
        gameEventBus.addListener(ScreenEvent.Init.Post.class, GenesisSettingsButtons::onScreenInit);
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof TitleScreen) && !(screen instanceof PauseScreen)) {
            return;
        }
        AbstractWidget anchor = findOptionsButton(event);
        if (anchor == null) {
            return;
        }

        // Example with width 427: the centre is 213, so right = 213 + 100 + 6 = 319 and left = 213
        // - 100 - 6 - 20 = 87, which puts the G button 6 pixels clear of each column edge.
        int right = screen.width / 2 + COLUMN_HALF_WIDTH + GAP;
        int left = screen.width / 2 - COLUMN_HALF_WIDTH - GAP - SIZE;
        int row = anchor.getY();
        // The order sets the preference: right of the anchor, then below it, then above it, then
        // left of it, then below on the left. Only the first candidate that passes both checks
        // gets a button.
        int[][] candidates = {
            {right, row},
            {right, row + SIZE + GAP},
            {right, row - SIZE - GAP},
            {left, row},
            {left, row + SIZE + GAP}
        };
        for (int[] candidate : candidates) {
            if (fits(screen, candidate[0], candidate[1]) && isFree(event, candidate[0], candidate[1])) {
                event.addListener(build(screen, candidate[0], candidate[1]));
                return;
            }
        }
    }

    private static Button build(Screen screen, int x, int y) {
        return Button
            .builder(
                Component.literal("G"),
                press -> screen.getMinecraft().setScreen(new GenesisConfigScreen(screen)))
            .bounds(x, y, SIZE, SIZE)
            .tooltip(Tooltip.create(Component.translatable("genesis.settings.title")))
            .build();
    }

    private static boolean fits(Screen screen, int x, int y) {
        return x >= MARGIN
            && x + SIZE <= screen.width - MARGIN
            && y >= MARGIN
            && y + SIZE <= screen.height - MARGIN;
    }

    private static boolean isFree(ScreenEvent.Init.Post event, int x, int y) {
        for (GuiEventListener listener : event.getScreen().children()) {
            if (listener instanceof AbstractWidget widget && widget.visible) {
                // Half-open rectangles: shared edges count as apart, so the button may sit flush
                // against a widget.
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

    private static @Nullable AbstractWidget findOptionsButton(ScreenEvent.Init.Post event) {
        // The match uses the label text in the current language, so a button whose text differs is
        // not found.
        String options = Component.translatable("menu.options").getString();
        for (GuiEventListener listener : event.getScreen().children()) {
            if (listener instanceof AbstractWidget widget && widget.getMessage().getString().equals(options)) {
                return widget;
            }
        }
        return null;
    }
}
