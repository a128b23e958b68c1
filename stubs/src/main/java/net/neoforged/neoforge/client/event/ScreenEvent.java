// Stand-in for NeoForge's ScreenEvent: Init.Pre/Post around a screen's init (Post may add widgets), Opening before
// Minecraft.setScreen shows a new screen (cancellable).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) {
            super(screen);
        }

        /** Adds a widget to the screen (drawn and clickable when it is renderable). */
        public void addListener(GuiEventListener listener) {
            getScreen().addEventListener(listener);
        }

        public static class Pre extends Init {
            public Pre(Screen screen) {
                super(screen);
            }
        }

        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    /** The screen about to be shown ({@link #getScreen()} is the new one); cancel to keep the current one. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        public Opening(Screen newScreen) {
            super(newScreen);
        }
    }
}
