/*
 * Lays out a centred column of widgets: a title, a search box, one row per entry from
 * GenesisSettings.entries() spaced ROW_HEIGHT apart from LIST_TOP, then a done button. Typing only
 * records the query and flags the rows as outdated; the next tick clears every widget and rebuilds
 * them, re-adding the same search box so its text and focus carry over. An installed mod with
 * registered config gets a button into the configuration screen, filtered by the current query,
 * while a mod that is not loaded gets a disabled label and a download button behind a link
 * confirmation.
 */
package com.brarora.core.client.settings;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.jspecify.annotations.Nullable;

/**
 * The launcher itself: one row per Genesis mod, in registration order.
 * <p>
 * The panel is filled from the top: the title, the search field, then every
 * row, and the done button below them.
 * </p>
 * <p>
 * Each row opens the owning mod's own configuration screen. The search box
 * narrows those panels through {@link GenesisSettingsSearch}, which filters
 * them rather than copying them.
 * </p>
 */
public class GenesisSettingsScreen extends Screen {

    private static final int ROW_HEIGHT = 24;
    private static final int ROW_WIDTH = 220;
    private static final int LIST_TOP = 64;

    private final @Nullable Screen parent;

    private @Nullable EditBox search;

    private String query = "";
    /**
     * Set by the search responder and cleared by tick, so a rebuild happens at most once per tick
     * however many edits arrive.
     */
    private boolean rowsOutdated;

    public GenesisSettingsScreen(@Nullable Screen parent) {
        super(Component.translatable("genesis.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        EditBox box = new EditBox(
                this.font,
                this.width / 2 - ROW_WIDTH / 2,
                36,
                ROW_WIDTH,
                20,
                Component.translatable("genesis.settings.search")
        );
        box.setHint(Component.translatable("genesis.settings.search").withStyle(ChatFormatting.DARK_GRAY));
        box.setValue(query);
        box.setResponder(value -> {
            query = value;
            // Editing happens inside widget callbacks, where rebuilding the
            // widget list would pull it out from underneath the caller.
            rowsOutdated = true;
        });
        this.search = box;
        this.addRenderableWidget(box);

        rebuildRows();
    }

    @Override
    public void tick() {
        super.tick();
        if (rowsOutdated) {
            rowsOutdated = false;
            rebuildRows();
        }
    }

    private void rebuildRows() {
        this.clearWidgets();

        this.addRenderableWidget(new StringWidget(this.width / 2 - ROW_WIDTH / 2, 12, ROW_WIDTH, 20, this.title, this.font));
        // clearWidgets also removed the search box, so it is put back here; skipping this would
        // make the box disappear after the first rebuild.
        if (this.search != null) {
            this.addRenderableWidget(this.search);
        }

        List<GenesisModEntry> entries = GenesisSettings.entries();
        int y = LIST_TOP;
        for (GenesisModEntry entry : entries) {
            addRow(entry, y);
            y += ROW_HEIGHT;
        }

        // The button sits 12 pixels under the last row, or 32 from the bottom edge if that is
        // lower: with three rows y is 136, giving 148, so on a 240-high screen it lands at 208.
        this.addRenderableWidget(
                Button.builder(Component.translatable("gui.done"), button -> onClose())
                        .bounds(this.width / 2 - 100, Math.max(y + 12, this.height - 32), 200, 20)
                        .build()
        );

        if (this.search != null) {
            this.setFocused(this.search);
        }
    }

    private void addRow(GenesisModEntry entry, int y) {
        int left = this.width / 2 - ROW_WIDTH / 2;

        if (!entry.installed()) {
            // The label is 150 wide and the download button starts at left + 154 with width 66, so
            // the pair fills ROW_WIDTH with a 4-pixel gap.
            Button missing = Button.builder(
                            Component.translatable("genesis.settings.not_installed", entry.name())
                                    .withStyle(ChatFormatting.GRAY),
                            button -> {
                            })
                    .bounds(left, y, ROW_WIDTH - 70, 20)
                    .tooltip(Tooltip.create(entry.description()))
                    .build();
            missing.active = false;
            this.addRenderableWidget(missing);

            this.addRenderableWidget(
                    Button.builder(Component.translatable("genesis.settings.get"), button -> openDownloadPage(entry))
                            .bounds(left + ROW_WIDTH - 66, y, 66, 20)
                            .tooltip(Tooltip.create(Component.literal(entry.url())))
                            .build()
            );
            return;
        }

        Optional<? extends ModContainer> container = ModList.get().getModContainerById(entry.modId());
        // A row counts as having settings only when the mod has a container and at least one
        // registered config.
        boolean hasSettings = container.isPresent() && GenesisSettingsSearch.hasSettings(entry.modId());

        int matches = hasSettings ? GenesisSettingsSearch.countMatches(entry.modId(), query) : 0;
        // The match count appears only while a query is typed and the mod has config to search.
        Component label = query.isBlank() || !hasSettings
                ? entry.name()
                : Component.translatable("genesis.settings.matches", entry.name(), matches);

        // The click handler runs only on an active button, which needs hasSettings and thus a
        // present container, so orElseThrow finds a value.
        Button open = Button.builder(label, button -> openSettings(container.orElseThrow()))
                .bounds(left, y, ROW_WIDTH, 20)
                .tooltip(Tooltip.create(hasSettings
                        ? entry.description()
                        : Component.translatable("genesis.settings.no_settings", entry.name())))
                .build();
        // With a query such as "fog" that matches no key of this mod, the row is disabled even
        // though the mod has settings.
        open.active = hasSettings && (query.isBlank() || matches > 0);
        this.addRenderableWidget(open);
    }

    private void openSettings(ModContainer container) {
        if (this.minecraft == null) {
            return;
        }
        // The filter is built from the query at click time, and this screen is passed as the
        // parent so leaving the config screen returns to the launcher.
        this.minecraft.setScreen(new ConfigurationScreen(container, this, GenesisSettingsSearch.filter(query)));
    }

    private void openDownloadPage(GenesisModEntry entry) {
        if (this.minecraft == null) {
            return;
        }
        // Go through the standard link prompt, which names the destination.
        // Either answer comes back to the launcher, so backing out of the
        // confirmation doesn't lose the list.
        this.minecraft.setScreen(new ConfirmLinkScreen(confirmed -> {
            if (confirmed) {
                Util.getPlatform().openUri(entry.url());
            }
            this.minecraft.setScreen(this);
        }, entry.url(), true));
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }
}
