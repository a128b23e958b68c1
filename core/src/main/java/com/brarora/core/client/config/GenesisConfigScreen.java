package com.brarora.core.client.config;

import com.brarora.core.client.settings.GenesisModEntry;
import com.brarora.core.client.settings.GenesisSettings;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The shared client configuration hub (see {@link GenesisConfigPage} for the extension
 * contract).
 *
 * <p>A sidebar lists the Genesis family and any other registered page. Each page shows its
 * settings as live controls, applied the moment they change, under
 * {@link GenesisConfigCategory category} tabs and foldable sections, alongside its
 * {@link GenesisConfigPage.Notice notices}, presets and {@link GenesisConfigPage.Action actions}.
 * A search field filters across the whole page, and a card under the list describes the
 * hovered setting. Widgets come from {@link HubWidgets}; dropdowns open as overlays drawn by
 * this screen.
 */
public class GenesisConfigScreen extends Screen {

    private static final int MARGIN = 8;
    private static final int GAP = 6;
    private static final int PAD = 4;
    private static final int BRAND_HEIGHT = 26;
    private static final int ENTRY_HEIGHT = 30;
    private static final int HEADER_HEIGHT = 30;
    private static final int TAB_HEIGHT = 16;
    private static final int ROW_HEIGHT = 28;
    /** Space left under every row's stripe and hover fill. */
    private static final int ROW_GAP = 2;
    private static final int SECTION_HEIGHT = 22;
    private static final int NOTICE_HEIGHT = 20;
    private static final int CONTROL_HEIGHT = 18;
    private static final int CARD_HEIGHT = 42;
    private static final int FOOTER_HEIGHT = 22;
    /** Option-list rows in a dropdown's custom popup. */
    private static final int OPTION_HEIGHT = 16;
    private static final int FIX_WIDTH = 74;
    /** Right-edge lane the slim scrollbar lives in. */
    private static final int SCROLL_LANE = 10;
    /** Scrollbar pill width at rest and fully hovered. */
    private static final int BAR_THIN = 4;
    private static final int BAR_WIDE = 7;
    /** Smallest thumb height, so it stays grabbable on very long pages. */
    private static final int THUMB_MIN = 14;

    /** Section keys collapsed during this session, keyed by mod, tab and section. In-memory only. */
    private static final Set<String> FOLDED = new HashSet<>();

    private final @Nullable Screen parent;
    private String selected;
    private @Nullable GenesisConfigCategory tab;
    private @Nullable String wantedTab;
    private String query = "";
    private int scroll;
    private boolean outdated;

    private @Nullable EditBox search;
    /** The render engine badge in the header, when there is room for it. */
    private @Nullable RenderEngineBadge engineBadge;
    private @Nullable GenesisConfigSetting touched;
    /** An open dropdown's expanded option list drawn over the hub. */
    private @Nullable Menu menu;
    /** The dropdown button owning {@link #menu}, for its expanded repaint and bounds. */
    private HubWidgets.@Nullable Dropdown menuWidget;
    private @Nullable Component status;
    private long statusUntil;
    /** True while the scrollbar thumb is being dragged. */
    private boolean draggingBar;
    /** Offset into the thumb where the grab started, so it never jumps under the cursor. */
    private double grab;
    /** Eased 0–1 hover emphasis of the scrollbar, and the frame time of the last step. */
    private float barGlow;
    private long barMillis;

    private int sideW;
    private int mainX;
    private int mainW;
    private int listTop;
    private int listBottom;
    private int cardTop;
    private int footerY;
    private int footerTextX;
    private int footerTextRight;

    private List<Line> lines = List.of();
    private final List<Placed> visible = new ArrayList<>();

    /** One layout row of the scrolling list; {@link #height()} is its drawn height. */
    private sealed interface Line {
        int height();
    }

    private record NoticeLine(GenesisConfigPage.Notice notice) implements Line {
        @Override
        public int height() {
            return NOTICE_HEIGHT;
        }
    }

    /** The presets row: the page's presets and the id of the one currently applied. */
    private record PresetLine(GenesisConfigPage.Presets presets,
                              List<GenesisConfigPage.Preset> options,
                              @Nullable String current) implements Line {
        @Override
        public int height() {
            return ROW_HEIGHT;
        }

        GenesisConfigPage.@Nullable Preset chosen() {
            for (GenesisConfigPage.Preset option : options) {
                // A null current never equals an id, so no current preset leaves the custom entry
                // chosen.
                if (option.id().equals(current)) {
                    return option;
                }
            }
            return null;
        }

        Component currentLabel() {
            GenesisConfigPage.Preset chosen = chosen();
            return chosen != null ? chosen.label() : Component.translatable(presets.customKey());
        }
    }

    private record HeaderLine(String key, Component title, String icon, int count, int changed,
                              boolean open) implements Line {
        @Override
        public int height() {
            return SECTION_HEIGHT;
        }
    }

    private record SettingLine(GenesisConfigSetting setting, boolean indented) implements Line {
        @Override
        public int height() {
            return ROW_HEIGHT;
        }
    }

    private record Placed(Line line, int y) {
    }

    /** An open dropdown's expanded overlay: its options, current pick, and click handler. */
    private record Menu(List<Component> options, int current, IntConsumer pick) {
    }

    /** The hover card's content. */
    private record Card(Component title, @Nullable Component values,
                        @Nullable Component description, @Nullable Component note,
                        @Nullable Component tip) {
        Card(Component title, @Nullable Component values, @Nullable Component description,
             @Nullable Component note) {
            this(title, values, description, note, null);
        }
    }

    public GenesisConfigScreen(@Nullable Screen parent) {
        this(parent, "genesis_core");
    }

    public GenesisConfigScreen(@Nullable Screen parent, String modId) {
        this(parent, modId, null);
    }

    public GenesisConfigScreen(@Nullable Screen parent, String modId, @Nullable String tabId) {
        super(Component.translatable("genesis.config.title"));
        this.parent = parent;
        this.selected = modId;
        this.wantedTab = tabId;
    }

    private record Entry(String modId, Component name, Component description,
                         @Nullable String url, boolean installed, @Nullable GenesisConfigPage page) {
        int accent() {
            // Without a page the accent is grey, dimmer when the mod is not installed.
            return page != null ? page.accent() : installed ? 0xFF8C95A3 : 0xFF5A6370;
        }
    }

    /**
     * What appears in the sidebar: the Genesis family in registry order (see
     * {@link GenesisSettings#entries}), then any page registered outside it.
     */
    private static List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        for (GenesisModEntry family : GenesisSettings.entries()) {
            GenesisConfigPage page = GenesisConfigRegistry.page(family.modId()).orElse(null);
            // A page is attached only to an installed family member. One that is not installed
            // shows the placeholder even when a page is registered for it.
            entries.add(new Entry(family.modId(), family.name(), family.description(),
                    family.url(), family.installed(), family.installed() ? page : null));
            listed.add(family.modId());
        }
        for (GenesisConfigPage page : GenesisConfigRegistry.pages()) {
            // Pages already shown as family members are not listed twice.
            if (!listed.contains(page.modId())) {
                entries.add(new Entry(page.modId(), page.name(), page.description(),
                        null, true, page));
            }
        }
        return entries;
    }

    /** Sidebar entries, re-read whenever the screen initialises. */
    private List<Entry> entries = List.of();

    private Optional<Entry> current() {
        for (Entry entry : entries) {
            if (entry.modId().equals(selected)) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    @Override
    protected void init() {
        // The sidebar takes a quarter of the width, kept within 104–150 px, so 480 px wide gives
        // 120.
        sideW = Mth.clamp(width / 4, 104, 150);
        mainX = MARGIN + sideW + GAP;
        mainW = width - mainX - MARGIN;
        // The list starts under the brand band and the tab row: 8 + 26 + 4 + 16 + 5 = 59 px down.
        listTop = MARGIN + BRAND_HEIGHT + PAD + TAB_HEIGHT + 5;
        footerY = height - MARGIN - PAD - FOOTER_HEIGHT;
        cardTop = footerY - 5 - CARD_HEIGHT;
        // Leave a breathing gap above the card so rows and its stripe never touch it.
        listBottom = cardTop - 4;

        // The search field sits in the right end of the header band.
        int searchW = Mth.clamp(mainW / 3, 80, 150);
        EditBox box = new EditBox(this.font, mainX + mainW - searchW - PAD, 16,
                searchW, 14, Component.translatable("genesis.config.search"));
        box.setHint(Component.translatable("genesis.config.search").withStyle(ChatFormatting.DARK_GRAY));
        box.setValue(query);
        box.setResponder(value -> {
            // Equal values are ignored, so setting the same text again keeps the scroll position.
            if (!value.equals(query)) {
                query = value;
                scroll = 0;
                outdated = true;
            }
        });
        this.search = box;

        entries = entries();
        // A selection that is no longer listed falls back to the first entry, or to genesis_core
        // when there are none.
        if (current().isEmpty()) {
            selected = entries.isEmpty() ? "genesis_core" : entries.get(0).modId();
        }
        // Let every registered page know the hub has opened.
        for (GenesisConfigPage page : GenesisConfigRegistry.pages()) {
            page.opened();
        }
        rebuild();
    }

    /**
     * Rebuilds on the next tick after anything marked the layout outdated.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.outdated) {
            // The flag is cleared before rebuilding, so a rebuild that sets it again gets one more
            // pass on the next tick instead of being lost.
            this.outdated = false;
            this.rebuild();
        }
    }

    private void rebuild() {
        // Every widget is recreated from current state. The open menu is closed because its
        // dropdown is one of the widgets being dropped.
        this.clearWidgets();
        this.closeMenu();
        visible.clear();
        addSidebar();
        if (search != null) {
            // The same search box is re-added rather than recreated, so its text survives a
            // rebuild.
            addRenderableWidget(search);
        }
        // The badge measures against the search box's x, so it must follow the search field.
        addEngineBadge();
        Entry entry = current().orElse(null);
        GenesisConfigPage page = entry == null ? null : entry.page();
        if (page != null) {
            // Tabs come first because they settle this.tab, which buildLines and rows both read.
            addTabs(page);
            lines = buildLines(page);
            // Widgets are placed only once the lines exist, since the scroll clamp and the row
            // positions come from them.
            addLines(page);
        } else {
            lines = List.of();
        }
        addFooter(entry, page);
    }

    private void addSidebar() {
        int y = MARGIN + BRAND_HEIGHT;
        for (Entry entry : entries) {
            // Entries that would run past the bottom margin are not added, since the sidebar does
            // not scroll.
            if (y + ENTRY_HEIGHT > height - MARGIN) {
                break;
            }
            addRenderableWidget(new SidebarEntry(MARGIN + 3, y, sideW - 6, ENTRY_HEIGHT - 2, entry));
            y += ENTRY_HEIGHT;
        }
    }

    /**
     * Adds the engine badge into the free span between the header text and the search
     * field, or leaves it out when that span is too narrow.
     */
    private void addEngineBadge() {
        int textX = mainX + PAD + 22 + PAD + 4;
        int right = (search == null ? mainX + mainW : search.getX()) - GAP;
        // The badge gets half of the span between the header text start and the search field, and
        // is left out below 40 px.
        int badgeW = (right - textX) / 2;
        if (badgeW < 40) {
            engineBadge = null;
            return;
        }
        engineBadge = RenderEngineBadge.create(this.font, right, 16,
                badgeW, this::openLink);
        addRenderableWidget(engineBadge);
    }

    private void addTabs(GenesisConfigPage page) {
        List<GenesisConfigCategory> categories = page.categories();
        if (categories.isEmpty()) {
            return;
        }
        // A requested tab is honoured once, on the first build. The loop does not stop at a match,
        // so with duplicate ids the last one wins. An unknown id falls back to the first tab
        // below.
        if (this.wantedTab != null) {
            for (GenesisConfigCategory category : categories) {
                if (category.id().equals(wantedTab)) {
                    this.tab = category;
                }
            }
            this.wantedTab = null;
        }
        // A tab the page no longer lists, or one left over from another mod's page, falls back to
        // the first category.
        if (this.tab == null || !categories.contains(this.tab)) {
            this.tab = categories.get(0);
        }
        boolean searching = !query.isBlank();
        int x = mainX + PAD;
        int y = MARGIN + BRAND_HEIGHT + PAD;
        int available = mainW - PAD * 2;
        // Pills share the width minus 3 px gaps between them, capped at 92 px each. For example,
        // 300 px across four tabs gives (300 - 9) / 4 = 72.
        int each = Math.min(92, (available - 3 * (categories.size() - 1)) / categories.size());
        for (GenesisConfigCategory category : categories) {
            GenesisConfigCategory target = category;
            HubWidgets.Flat pill = new HubWidgets.Flat(x, y, each, TAB_HEIGHT, category.title(),
                    page.accent(), () -> {
                this.tab = target;
                scroll = 0;
                if (search != null && !query.isBlank()) {
                    // Clearing the box fires its responder, which empties the query and marks the
                    // layout outdated.
                    search.setValue("");
                }
                outdated = true;
            }).selected(!searching && category.equals(this.tab));
            addRenderableWidget(pill);
            x += each + 3;
        }
    }

    private List<GenesisConfigSetting> rows(GenesisConfigPage page) {
        // matches always receives the needle already trimmed and lower-cased.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            // With no categories the tab stays null and the whole page is listed.
            return this.tab == null ? page.settings() : page.in(this.tab);
        }
        List<GenesisConfigSetting> found = new ArrayList<>();
        for (GenesisConfigSetting setting : page.settings()) {
            if (setting.matches(needle)) {
                found.add(setting);
            }
        }
        return found;
    }

    private record Group(@Nullable GenesisConfigCategory category,
                         @Nullable GenesisConfigSection section,
                         List<GenesisConfigSetting> settings) {
    }

    private List<Line> buildLines(GenesisConfigPage page) {
        List<Line> out = new ArrayList<>();
        boolean searching = !query.isBlank();

        if (!searching && this.tab != null) {
            // Notices and the presets row lead the tab they belong to.
            for (GenesisConfigPage.Notice notice : page.notices(this.tab)) {
                out.add(new NoticeLine(notice));
            }
            GenesisConfigPage.Presets presets = page.presets();
            if (presets != null && presets.shownOn(this.tab)) {
                // Options and the current id are read once per rebuild. Anything that changes them
                // must mark the layout outdated before the row shows it.
                out.add(new PresetLine(presets, presets.options().get(), presets.current().get()));
            }
        }

        // Group by category+section — category is only set while searching.
        Map<String, Group> groups = new LinkedHashMap<>();
        for (GenesisConfigSetting setting : rows(page)) {
            GenesisConfigSection section = page.section(setting);
            GenesisConfigCategory category = searching ? setting.category() : null;
            // Keys join the category and section ids. Outside search the category part is always
            // empty, so only sections separate groups.
            String key = (category == null ? "" : category.id()) + "/"
                    + (section == null ? "" : section.id());
            groups.computeIfAbsent(key, k -> new Group(category, section, new ArrayList<>()))
                    .settings().add(setting);
        }
        List<Group> ordered = new ArrayList<>(groups.values());
        // List.sort is stable, so groups with equal orders keep the order they were first seen in.
        // Section-less groups sort first within their category. comparingInt compares without
        // subtracting, so MIN_VALUE cannot overflow.
        ordered.sort(Comparator
                .comparingInt((Group group) -> group.category() == null ? 0 : group.category().order())
                .thenComparingInt(group -> group.section() == null ? Integer.MIN_VALUE : group.section().order()));

        for (Group group : ordered) {
            GenesisConfigSection section = group.section();
            // Settings without a section are listed flat, without a header.
            if (section == null && !searching) {
                for (GenesisConfigSetting setting : group.settings()) {
                    out.add(new SettingLine(setting, false));
                }
                continue;
            }
            Component title;
            if (group.category() == null) {
                title = section.title();
            } else if (section == null) {
                title = group.category().title();
            } else {
                title = Component.empty().append(group.category().title()).append(" › ").append(section.title());
            }
            // The fold key names the mod and the current tab, so a section folded on one tab stays
            // open on another. FOLDED is static, so folds outlive this screen instance.
            String key = selected + "/" + (this.tab == null ? "" : this.tab.id()) + "/"
                    + (section == null ? "" : section.id());
            // Search flattens the groups, folding would hide results — keep them open.
            boolean open = searching || !FOLDED.contains(key);
            int changed = 0;
            for (GenesisConfigSetting setting : group.settings()) {
                if (!setting.isDefault()) {
                    changed++;
                }
            }
            out.add(new HeaderLine(key, title, section == null ? "" : section.icon(),
                    group.settings().size(), changed, open));
            if (open) {
                for (GenesisConfigSetting setting : group.settings()) {
                    out.add(new SettingLine(setting, true));
                }
            }
        }
        return out;
    }

    /** The first line index where scrolling stops, so the list's end ends flush. */
    private int maxScroll() {
        int room = listBottom - listTop;
        int used = 0;
        // Scroll counts whole lines, not pixels. Walking back from the last line, the first index
        // whose line no longer fits makes the next index the limit. With 100 px of room and line
        // heights 28, 28, 28, 22, the tail sums are 22, 50, 78, then 106 at index 0, so the limit
        // is 1 and lines 1–3 fill 78 px. When everything fits the limit is 0 and no scrollbar
        // shows.
        for (int index = lines.size() - 1; index >= 0; index--) {
            used += lines.get(index).height();
            if (used > room) {
                return index + 1;
            }
        }
        return 0;
    }

    /** The combined pixel height of every line, for sizing the scrollbar thumb. */
    private int totalHeight() {
        int total = 0;
        for (Line line : lines) {
            total += line.height();
        }
        return total;
    }

    /** Where panel rows and their highlight stripes stop, clear of the scrollbar lane. */
    private int rowsRight() {
        return mainX + mainW - PAD - (maxScroll() > 0 ? SCROLL_LANE : 0);
    }

    /** The width the slider/dropdown controls share. */
    private int controlWidth() {
        return Mth.clamp(mainW * 2 / 5, 100, 180);
    }

    private void addLines(GenesisConfigPage page) {
        // Lines may have shrunk since the last pass after a search, fold or tab switch, so the
        // saved index is pulled back into range.
        this.scroll = Mth.clamp(this.scroll, 0, maxScroll());

        int left = mainX + PAD;
        int right = rowsRight();
        // Columns are set from the right: the reset button sits 5 px inside the row edge, and
        // controls end 6 px before it. With right at 400 the reset button starts at 377 and
        // controls end at 371.
        int resetX = right - 5 - CONTROL_HEIGHT;
        int controlRight = resetX - 6;
        int controlW = controlWidth();
        int accent = page.accent();
        boolean searching = !query.isBlank();

        int y = listTop;
        for (int index = this.scroll; index < lines.size(); index++) {
            Line line = lines.get(index);
            // Only lines that fit whole are placed. Later lines get no widgets and stay out of
            // visible, which is all drawLines draws.
            if (y + line.height() > listBottom) {
                break;
            }
            int controlY = y + 4;

            switch (line) {
                case SettingLine row -> {
                    GenesisConfigSetting setting = row.setting();
                    AbstractWidget control = control(setting, accent, controlRight, controlY, controlW);
                    // Locked settings still get their control, drawn inactive.
                    control.active = setting.access() == GenesisConfigSetting.Access.EDITABLE;
                    addRenderableWidget(control);
                    addRenderableWidget(new ResetButton(resetX, controlY, setting, accent));
                }
                case HeaderLine header ->
                        addRenderableWidget(new ConfigSectionHeaderWidget(left, y + 4, right - left, SECTION_HEIGHT - 6,
                                header.title(), header.icon(),
                                header.changed() > 0
                                        ? Component.translatable("genesis.config.section.count_changed",
                                        header.count(), header.changed())
                                        : Component.translatable("genesis.config.section.count", header.count()),
                                header.changed() > 0, accent, header.open(), !searching, () -> {
                            // remove returns false when the key was absent, so this one step
                            // toggles the fold either way.
                            if (!FOLDED.remove(header.key())) {
                                FOLDED.add(header.key());
                            }
                            this.outdated = true;
                        }));
                case PresetLine preset ->
                        addPreset(preset, accent, controlRight - controlW, controlY, controlW, resetX);
                case NoticeLine notice -> {
                    // The fix button sits at the right end of the row.
                    Component label = notice.notice().fixLabel();
                    Runnable fix = notice.notice().fix();
                    // A fix button appears only when the notice supplies both a label and an
                    // action.
                    if (label != null && fix != null) {
                        HubWidgets.Flat button = new HubWidgets.Flat(
                                right - PAD - FIX_WIDTH, y + 2,
                                FIX_WIDTH, 16, label, accent, () -> {
                            fix.run();
                            // A fix may change anything on the page, so the whole layout is
                            // rebuilt afterwards.
                            this.outdated = true;
                        });
                        button.setTooltip(Tooltip.create(notice.notice().detail()));
                        addRenderableWidget(button);
                    }
                }
            }
            visible.add(new Placed(line, y));
            y += line.height();
        }
    }

    /**
     * Adds a preset line's switcher dropdown (listing each option, locked ones marked with
     * a lock, then the custom entry) plus a save button while the config matches no preset.
     * Both fire through the page's own callbacks; locked picks show their message in the
     * footer instead of applying.
     */
    private void addPreset(PresetLine line, int accent, int x, int y, int width, int saveX) {
        GenesisConfigPage.Presets presets = line.presets();
        // The one-slot array lets the open handler refer to the dropdown it is being passed to.
        HubWidgets.Dropdown[] self = new HubWidgets.Dropdown[1];
        self[0] = new HubWidgets.Dropdown(x, y, width, CONTROL_HEIGHT, line.currentLabel(), accent,
                () -> {
                    List<Component> names = new ArrayList<>();
                    int chosen = line.options().size(); // The custom entry is current unless a preset matches.
                    for (int index = 0; index < line.options().size(); index++) {
                        GenesisConfigPage.Preset preset = line.options().get(index);
                        names.add(preset.locked() == null ? preset.label()
                                : Component.literal("🔒 ").append(preset.label()));
                        if (preset.id().equals(line.current())) {
                            chosen = index;
                        }
                    }
                    names.add(Component.translatable(presets.customKey()));
                    toggleMenu(self[0], new Menu(names, chosen, index -> {
                        if (index < line.options().size()) {
                            GenesisConfigPage.Preset picked = line.options().get(index);
                            if (picked.locked() != null) {
                                say(picked.locked());
                            } else {
                                presets.apply().accept(picked.id());
                                this.outdated = true;
                            }
                        }
                        // Picking the trailing custom entry changes nothing.
                    }));
                });
        addRenderableWidget(self[0]);

        // Saving only means something once edits have split from every preset.
        if (presets.save() != null && line.chosen() == null) {
            // The save button takes the reset button's slot, since a presets row has no reset
            // button of its own.
            HubWidgets.Round save = new HubWidgets.Round(saveX, y, "+",
                    Component.translatable("genesis.config.preset.save"), accent, () -> {
                        Component said = presets.save().get();
                        if (said != null) {
                            say(said);
                        }
                        this.outdated = true;
                    });
            save.setTooltip(Tooltip.create(Component.translatable("genesis.config.preset.save.tip")));
            addRenderableWidget(save);
        }
    }

    private AbstractWidget control(GenesisConfigSetting setting, int accent,
                                   int right, int y, int width) {
        return switch (setting) {
            case GenesisConfigSetting.Toggle toggle -> new HubWidgets.Switch(
                    right - HubWidgets.Switch.WIDTH, y, toggle.get(), accent, toggle.label(), on -> {
                // Toggles and sliders apply and save at once without a rebuild. The row's reset
                // button picks up the change when it next draws.
                toggle.set(on);
                toggle.save();
                this.touched = toggle;
            });
            case GenesisConfigSetting.Slider slider -> new HubWidgets.Slider(right - width, y, width, CONTROL_HEIGHT,
                    slider.minimum(), slider.maximum(), slider.step(), slider.get(), accent, slider::format, value -> {
                slider.set(value);
                slider.save();
                this.touched = slider;
            });
            case GenesisConfigSetting.Choice choice -> {
                HubWidgets.Dropdown[] self = new HubWidgets.Dropdown[1];
                self[0] = new HubWidgets.Dropdown(right - width, y, width, CONTROL_HEIGHT,
                        choice.valueText(), accent, () -> {
                    List<Component> names = new ArrayList<>();
                    for (Enum<?> option : choice.options()) {
                        names.add(choice.optionLabel(option));
                    }
                    this.touched = choice; // Keep the description card up while the menu is open.
                    toggleMenu(self[0], new Menu(names, choice.options().indexOf(choice.get()), index -> {
                        choice.set(choice.options().get(index));
                        choice.save();
                        this.touched = choice;
                        // The dropdown's label was fixed when it was built, so a pick needs a
                        // rebuild to show it.
                        this.outdated = true;
                    }));
                });
                yield self[0];
            }
        };
    }

    private void addFooter(@Nullable Entry entry, @Nullable GenesisConfigPage page) {
        int accent = entry == null ? 0xFF8C95A3 : entry.accent();
        int left = mainX + PAD;
        int right = mainX + mainW - PAD;
        int cursor = right;
        this.footerTextX = left;

        if (page != null) {
            Component reset = Component.translatable(query.isBlank()
                    ? "genesis.config.reset_tab" : "genesis.config.reset_found");
            // The button resets whatever rows(page) yields at click time: the current tab, or
            // every search hit across tabs.
            int width = Math.max(84, this.font.width(reset) + 18);
            HubWidgets.Flat action = new HubWidgets.Flat(left, footerY, width, FOOTER_HEIGHT, reset, accent, () -> {
                GenesisConfigPage.resetAll(rows(page));
                this.outdated = true;
            }).look(HubWidgets.Look.GHOST);
            action.setTooltip(Tooltip.create(Component.translatable("genesis.config.reset_tab.tip")));
            addRenderableWidget(action);
            this.footerTextX = left + width + 8;
        }

        // The close button takes the right edge; page actions (disabled while their condition
        // fails) line up to its left, and the status text fills the span before them.
        Component done = Component.translatable("genesis.config.done");
        int doneW = Math.max(90, this.font.width(done) + 28);
        HubWidgets.Flat close = new HubWidgets.Flat(cursor - doneW, footerY, doneW, FOOTER_HEIGHT, done, accent, this::onClose)
                .look(HubWidgets.Look.PRIMARY);
        close.setTooltip(Tooltip.create(Component.translatable("genesis.config.done.tip")));
        addRenderableWidget(close);

        // Everything left of the close button. Actions live in the footer bar, never on
        // the card, so the card shows only the hovered setting.
        List<HubWidgets.Flat> extra = new ArrayList<>();
        if (page != null) {
            for (GenesisConfigPage.Action action : page.actions()) {
                // Position and width start at zero and are set by the layout loop below.
                HubWidgets.Flat button = new HubWidgets.Flat(0, footerY, 0, FOOTER_HEIGHT,
                        Component.translatable(action.labelKey()), accent,
                        () -> minecraft.setScreen(action.open().apply(this)));
                button.active = action.available().getAsBoolean();
                if (action.tooltipKey() != null) {
                    button.setTooltip(Tooltip.create(Component.translatable(action.tooltipKey())));
                }
                extra.add(button);
            }
        }
        if (entry != null && !entry.installed() && entry.url() != null) {
            extra.add(new HubWidgets.Flat(0, footerY, 0, FOOTER_HEIGHT,
                    Component.translatable("genesis.config.get"), accent, () -> openLink(entry.url())));
        }
        // Rightmost-first layout, but stop at the status room and let overflow vanish.
        cursor -= doneW + 5;
        // Walking from the last action keeps the trailing actions next to the close button. The
        // first button that would cross into the status text stops the loop, so it and every
        // earlier action are dropped.
        for (int index = extra.size() - 1; index >= 0; index--) {
            HubWidgets.Flat button = extra.get(index);
            // Each button is its label width plus 16 px, capped at 110.
            int buttonW = Math.min(110, this.font.width(button.getMessage()) + 16);
            if (cursor - buttonW < footerTextX) {
                break;
            }
            button.setX(cursor - buttonW);
            button.setWidth(buttonW);
            addRenderableWidget(button);
            cursor -= buttonW + 4;
        }
        // Status and version text may use the room up to the leftmost placed button.
        this.footerTextRight = cursor;
    }

    private void say(Component message) {
        status = message;
        // Status messages stay for four seconds.
        statusUntil = Util.getMillis() + 4000;
    }

    private void openLink(String url) {
        minecraft.setScreen(new ConfirmLinkScreen(opened -> {
            if (opened) {
                Util.getPlatform().openUri(url);
            }
            // The hub is reopened whether or not the link was confirmed.
            minecraft.setScreen(this);
        }, url, true));
    }

    /** Selects a sidebar entry, resetting the per-tab view state. */
    private void select(String modId) {
        // Reselecting the current entry keeps its tab, scroll and search.
        if (modId.equals(this.selected)) {
            return;
        }
        this.selected = modId;
        this.tab = null;
        this.scroll = 0;
        this.touched = null;
        if (search != null && !query.isBlank()) {
            search.setValue("");
        }
        this.outdated = true;
    }

    /** Opens {@code opened} over {@code widget}, or closes it when already open. */
    private void toggleMenu(HubWidgets.Dropdown widget, Menu opened) {
        // Matching is by identity, so pressing the same dropdown again closes its menu instead of
        // reopening it.
        if (this.menuWidget == widget) {
            closeMenu();
            return;
        }
        // Only one menu is open at a time. Another dropdown's menu is closed and its button
        // collapsed first.
        closeMenu();
        this.menu = opened;
        this.menuWidget = widget;
        widget.expanded(true);
    }

    private void closeMenu() {
        if (menuWidget != null) {
            menuWidget.expanded(false);
        }
        this.menu = null;
        this.menuWidget = null;
    }

    /** Top of the open menu's option list: below the button, or above when it would run off. */
    private int menuTop() {
        HubWidgets.Dropdown widget = menuWidget;
        Menu open = menu;
        if (widget == null || open == null) {
            return 0;
        }
        // Each option is a 16 px row, plus a 1 px border top and bottom, so three options make 50
        // px.
        int listHeight = open.options().size() * OPTION_HEIGHT + 2;
        int below = widget.getY() + widget.getHeight() + 1;
        // The list flips above the button when it would pass the bottom margin.
        return below + listHeight <= height - MARGIN
                ? below
                : widget.getY() - 1 - listHeight;
    }

    /** The option under the cursor in the open menu, or -1 when none is hovered. */
    private int optionAt(double mouseX, double mouseY) {
        HubWidgets.Dropdown widget = menuWidget;
        Menu open = menu;
        if (widget == null || open == null) {
            return -1;
        }
        // The 1 px top border is skipped. The index check below rejects points past the last
        // option.
        int top = menuTop() + 1;
        if (mouseX < widget.getX() || mouseX >= widget.getX() + widget.getWidth() || mouseY < top) {
            return -1;
        }
        int index = (int) ((mouseY - top) / OPTION_HEIGHT);
        return index < open.options().size() ? index : -1;
    }

    /** The scrollbar track's height down the list region. */
    private int trackHeight() {
        return listBottom - listTop;
    }

    /** The thumb's pixel height, proportional to the page length on the track, floored so it grabs. */
    private int thumbHeight() {
        int track = trackHeight();
        // The thumb takes the share of the track that the room is of the whole list, so a 200 px
        // track over 800 px of lines gives 50 px. Math.max keeps the divisor at least the track,
        // so a short list gets a full-height thumb and an empty list never divides by zero.
        // THUMB_MIN sets the floor.
        return Mth.clamp(track * track / Math.max(track, totalHeight()), THUMB_MIN, track);
    }

    /** The thumb's top edge, tracking {@link #scroll} along the travel. */
    private int thumbTop() {
        int max = maxScroll();
        // The thumb's travel is the track minus the thumb, spread evenly over line indexes. A 200
        // px track, a 50 px thumb and a limit of 5 put scroll 2 at 60 px down. The max == 0 guard
        // keeps the division off zero.
        return listTop + (max == 0 ? 0 : (trackHeight() - thumbHeight()) * scroll / max);
    }

    /** A point over the scrollbar's hit band — the lane's right part — while it can scroll. */
    private boolean overScrollbar(double mouseX, double mouseY) {
        int laneRight = mainX + mainW - PAD;
        return maxScroll() > 0 && mouseX >= laneRight - SCROLL_LANE && mouseX < laneRight
                && mouseY >= listTop && mouseY < listBottom;
    }

    /** Scrolls so the thumb's top sits at {@code thumbY}, mapping the travel back to {@link #scroll}. */
    private void scrollThumbTo(double thumbY) {
        // Travel is floored at 1 because a thumb filling the track would leave zero to divide by.
        // The fraction is rounded to the nearest line index, and a rebuild only happens when that
        // index changes, so dragging within one line costs nothing.
        int travel = Math.max(1, trackHeight() - thumbHeight());
        double share = Mth.clamp((thumbY - listTop) / travel, 0, 1);
        int target = (int) Math.round(share * maxScroll());
        if (target != scroll) {
            scroll = target;
            rebuild();
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // These are copied into locals because closeMenu clears both fields before the pick
        // handler runs.
        Menu open = menu;
        HubWidgets.Dropdown widget = menuWidget;
        if (open != null && widget != null) {
            int index = optionAt(event.x(), event.y());
            if (index >= 0) {
                closeMenu();
                open.pick().accept(index);
                return true;
            }
            // A click on the owning dropdown falls through, so the button's own handler toggles
            // the menu shut. Any other click only dismisses the menu and is consumed.
            if (!widget.isMouseOver(event.x(), event.y())) {
                closeMenu();
                return true;
            }
        }
        // Only the left button starts a scrollbar drag. overScrollbar already refuses while the
        // list cannot scroll.
        if (event.button() == 0 && overScrollbar(event.x(), event.y())) {
            int top = thumbTop();
            int thumb = thumbHeight();
            if (event.y() >= top && event.y() < top + thumb) {
                // Grabbing the thumb keeps the screen still, anchored at the click's offset.
                grab = event.y() - top;
            } else {
                // A click in the trough centres the thumb there and starts dragging from it.
                grab = thumb / 2.0;
                scrollThumbTo(event.y() - grab);
            }
            draggingBar = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingBar) {
            scrollThumbTo(event.y() - grab);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingBar && event.button() == 0) {
            draggingBar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // An open menu hangs off a row widget that a scroll rebuild discards, so any wheel turn
        // closes it first.
        if (menu != null) {
            closeMenu();
        }
        if (mouseX >= mainX && mouseX < mainX + mainW && mouseY >= listTop && mouseY < listBottom) {
            int was = scroll;
            // Each wheel event moves one line whatever its size, because signum reduces the delta
            // to one step.
            scroll = Mth.clamp(scroll - (int) Math.signum(deltaY), 0, maxScroll());
            if (scroll != was) {
                rebuild();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (menu != null && event.key() == GLFW.GLFW_KEY_ESCAPE) {
            closeMenu();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Entry entry = current().orElse(null);
        drawSidebarFrame(graphics);
        HubTheme.rounded(graphics, mainX, MARGIN, mainW, height - MARGIN * 2,
                HubTheme.PANEL);

        if (entry != null) {
            drawHeader(graphics, entry);
        }
        GenesisConfigPage page = entry == null ? null : entry.page();
        Card card = null;
        if (page != null) {
            card = drawLines(graphics, page, mouseX, mouseY);
            drawScrollbar(graphics, page.accent(), mouseX, mouseY);
        } else if (entry != null) {
            drawNoPage(graphics, entry);
        }

        // Row backgrounds are drawn before the widgets so the controls sit on top. The card and
        // footer text come after.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        if (page != null) {
            // With nothing hovered, the card keeps describing the setting last changed or opened.
            drawCard(graphics, page, card != null ? card : touched != null ? cardFor(touched) : null);
        }
        if (entry != null) {
            drawFooterText(graphics, entry);
        }
        // The menu draws last so it covers the card and footer.
        drawMenu(graphics, mouseX, mouseY);
    }

    private void drawSidebarFrame(GuiGraphicsExtractor graphics) {
        HubTheme.rounded(graphics, MARGIN, MARGIN, sideW, height - MARGIN * 2, HubTheme.SIDEBAR);
        graphics.text(this.font, Component.literal("GENESIS").withStyle(ChatFormatting.BOLD),
                MARGIN + 8, MARGIN + 6, 0xFFE0C070, false);
        graphics.text(this.font, Component.translatable("genesis.config.subtitle"),
                MARGIN + 8, MARGIN + 15, HubTheme.MUTED, false);
    }

    private void drawHeader(GuiGraphicsExtractor graphics, Entry entry) {
        // Square logo badge, then name and blurb beside it.
        int logo = 22;
        GenesisModLogos.draw(graphics, entry.modId(), entry.name(), entry.accent(),
                mainX + GAP, MARGIN + 5, logo);

        int textX = mainX + GAP + logo + GAP;
        // The search field and engine badge sit in the right end of this band.
        int textRight = engineBadge != null ? engineBadge.getX() : search == null ? mainX + mainW : search.getX();
        int textW = textRight - textX - GAP;
        graphics.text(this.font, HubWidgets.fit(this.font, entry.name().getString(), textW),
                textX, MARGIN + 6, entry.accent(), false);
        graphics.text(this.font, HubWidgets.fit(this.font, entry.description().getString(), textW),
                textX, MARGIN + 17, HubTheme.MUTED, false);
        graphics.fill(mainX + PAD, MARGIN + BRAND_HEIGHT + 1, mainX + mainW - PAD,
                MARGIN + BRAND_HEIGHT + 2, HubTheme.BORDER);
    }

    private @Nullable Card drawLines(GuiGraphicsExtractor graphics, GenesisConfigPage page, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            graphics.centeredText(this.font,
                    Component.translatable(query.isBlank() ? "genesis.config.empty" : "genesis.config.no_matches", query),
                    mainX + mainW / 2, listTop + 12, HubTheme.MUTED);
            return null;
        }
        Card card = null;
        int accent = page.accent();
        int left = mainX + PAD;
        int right = rowsRight();
        // This mirrors the columns in addLines: the reset button, 6 px, the control, then an 8 px
        // gap before the label ends.
        int labelRight = right - 5 - CONTROL_HEIGHT - 6 - controlWidth() - 8;
        int stripe = 0;
        for (Placed placed : visible) {
            int y = placed.y();
            // Stripes and hover shelves stop short of the ROW_GAP, which reads as breathing room.
            int rowH = placed.line().height() - ROW_GAP;
            // Row hover is ignored while a menu is open or the scrollbar is being dragged.
            boolean over = menu == null && !draggingBar && mouseX >= left && mouseX < right && mouseY >= y && mouseY < y + rowH;

            switch (placed.line()) {
                case SettingLine row -> {
                    GenesisConfigSetting setting = row.setting();
                    int indent = row.indented() ? 6 : 0;
                    // The page's optional hint for this setting.
                    GenesisConfigPage.Hint hint = page.hint(setting);
                    if (over) {
                        // The hint's text joins the hover card.
                        Card base = cardFor(setting);
                        card = hint == null ? base : new Card(base.title(), base.values(),
                                base.description(), base.note(), hint.text());
                        HubTheme.rounded(graphics, left + indent, y, right - left - indent, rowH, HubTheme.ROW_HOVER);
                    } else if ((stripe & 1) == 1) {
                        // Every second row gets a faint stripe.
                        graphics.fill(left + indent, y, right, y + rowH, HubTheme.ROW_STRIPE);
                    }
                    // Only setting rows are counted, so headers and notices do not break the
                    // alternating stripes.
                    stripe++;

                    boolean changed = !setting.isDefault();
                    boolean editable = setting.access() == GenesisConfigSetting.Access.EDITABLE;
                    if (changed) {
                        graphics.fill(left + indent + 1, y + 6, left + indent + 3, y + rowH - 6, accent);
                    }
                    int colour = !editable ? HubTheme.FAINT : changed ? accent : HubTheme.TEXT;
                    int textX = left + indent + 8;
                    // A hinted setting wears a small star and, while the hint is not
                    // followed, the value it suggests.
                    int markW = hint == null ? 0 : 10;
                    // No suggestion is shown once the hint is followed or when it has no value.
                    String advice = hint == null || hint.followed() || hint.value() == null
                            ? null : "→ " + hint.value().getString();
                    int adviceW = advice == null ? 0 : this.font.width(advice) + PAD;
                    // A long suggestion must not crush the label: drop it before that happens.
                    if (labelRight - textX - markW - adviceW < 48) {
                        advice = null;
                        adviceW = 0;
                    }
                    String shown = HubWidgets.fit(this.font, setting.label().getString(),
                            labelRight - textX - markW - adviceW);
                    graphics.text(this.font, shown, textX, HubWidgets.centre(y, rowH), colour, false);
                    if (hint != null) {
                        int markX = textX + this.font.width(shown) + 3;
                        graphics.text(this.font, hint.followed() ? "★" : "☆", markX,
                                HubWidgets.centre(y, rowH),
                                hint.followed() ? accent : HubTheme.MUTED, false);
                        if (advice != null) {
                            graphics.text(this.font, advice, markX + markW,
                                    HubWidgets.centre(y, rowH), HubTheme.wash(accent, 0xC0), false);
                        }
                    }
                }
                case PresetLine preset -> {
                    HubTheme.rounded(graphics, left, y, right - left, rowH,
                            HubTheme.wash(accent, over ? 0x30 : 0x1A));
                    HubTheme.frame(graphics, left, y, right - left, rowH, HubTheme.wash(accent, 0x50));
                    graphics.text(this.font, "✦", left + 8, HubWidgets.centre(y, rowH), accent, false);
                    Component label = Component.translatable(preset.presets().labelKey());
                    graphics.text(this.font, HubWidgets.fit(this.font, label.getString(), labelRight - left - 20),
                            left + 20, HubWidgets.centre(y, rowH), HubTheme.TEXT, false);
                    if (over) {
                        GenesisConfigPage.Preset chosen = preset.chosen();
                        card = new Card(label, preset.currentLabel(),
                                chosen != null ? chosen.description()
                                        : Component.translatable(preset.presets().customKey() + ".desc"),
                                null);
                    }
                }
                case HeaderLine ignored -> { }
                case NoticeLine line -> {
                    GenesisConfigPage.Notice notice = line.notice();
                    int colour = notice.warning() ? HubTheme.WARN : HubTheme.MUTED;
                    graphics.fill(left + 2, y + 3, left + 4, y + rowH - 3, colour);
                    int textW = right - left - 14 - (notice.fixLabel() == null ? 0 : FIX_WIDTH + 8);
                    graphics.text(this.font, HubWidgets.fit(this.font, notice.title().getString(), textW),
                            left + 10, HubWidgets.centre(y, rowH), colour, false);
                    if (over) {
                        card = new Card(notice.title(), null, notice.detail(), null);
                    }
                }
            }
        }
        return card;
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics, int accent, int mouseX, int mouseY) {
        if (maxScroll() <= 0) {
            barGlow = 0;
            return; // Short pages scroll nowhere, so the bar never advertises itself.
        }
        // Hover lights the bar only when no menu covers it, and a drag keeps it lit.
        boolean lit = draggingBar || menu == null && overScrollbar(mouseX, mouseY);
        // The ease steps by the time since the previous frame, which is stored right after.
        barGlow = HubTheme.ease(barGlow, lit ? 1 : 0, barMillis, 14);
        barMillis = Util.getMillis();

        // The pill widens and brightens toward the accent as the cursor settles over it.
        int w = Math.round(BAR_THIN + (BAR_WIDE - BAR_THIN) * barGlow);
        int laneRight = mainX + mainW - PAD;
        // This centres the pill in the lane. At rest (4 px) it spans from 7 to 3 px left of the
        // lane's right edge.
        int x = laneRight - (SCROLL_LANE + w) / 2;
        HubTheme.rounded(graphics, x, listTop, w, trackHeight(),
                HubTheme.mix(0x26FFFFFF, HubTheme.wash(accent, 0x30), barGlow));
        int top = thumbTop();
        int thumb = thumbHeight();
        // A faint accent bloom around the thumb while it is emphasised.
        if (barGlow > 0.01f) {
            HubTheme.rounded(graphics, x - 1, top - 1, w + 2, thumb + 2,
                    HubTheme.wash(accent, Math.round(0x50 * barGlow)));
        }
        HubTheme.rounded(graphics, x, top, w, thumb,
                HubTheme.mix(HubTheme.wash(accent, 0xB0), accent, barGlow));
        if (lit) {
            graphics.requestCursor(CursorTypes.POINTING_HAND);
        }
    }

    /** The hover card for a field: what it does, its live value, the default, and why it may not apply. */
    private Card cardFor(GenesisConfigSetting subject) {
        // As a switch expression over the enum, adding an access value fails to compile until it
        // is handled here.
        Component note = switch (subject.access()) {
            case EDITABLE -> null;
            case NEEDS_WORLD -> Component.translatable("genesis.config.locked.world");
            case SERVER_OWNED -> Component.translatable("genesis.config.locked.server");
        };
        Component description = subject.description();
        if (description == null) {
            // Fall back to a placeholder naming the setting's id.
            description = Component.translatable("genesis.config.card.no_description", subject.id());
        }
        return new Card(subject.label(),
                Component.translatable("genesis.config.card.values", subject.valueText(), subject.defaultText()),
                description, note);
    }

    private void drawCard(GuiGraphicsExtractor graphics, GenesisConfigPage page, @Nullable Card card) {
        int x = mainX + PAD;
        int w = mainW - PAD * 2;
        HubTheme.rounded(graphics, x, cardTop, w, CARD_HEIGHT, HubTheme.PANEL_RAISED);
        graphics.fill(x, cardTop + 2, x + 2, cardTop + CARD_HEIGHT - 2, page.accent());
        int textX = x + 9;
        int textW = w - 16;
        if (card == null) {
            graphics.text(this.font, Component.translatable("genesis.config.card.hint"),
                    textX, cardTop + 7, HubTheme.TEXT, false);
            int changed = page.changedCount();
            graphics.text(this.font, Component.translatable("genesis.config.card.summary",
                            page.settings().size(), changed),
                    textX, cardTop + 20, changed > 0 ? page.accent() : HubTheme.MUTED, false);
            return;
        }
        // The title line, with the values right-aligned beside it.
        int valuesW = card.values() == null ? 0 : this.font.width(card.values());
        graphics.text(this.font, HubWidgets.fit(this.font, card.title().getString(), textW - valuesW - PAD * 2),
                textX, cardTop + 5, page.accent(), false);
        if (card.values() != null) {
            graphics.text(this.font, card.values(), x + w - PAD - 3 - valuesW, cardTop + 5, HubTheme.MUTED, false);
        }

        int y = cardTop + 17;
        // With no note or tip to carry, the description may use the card's second line too.
        int lines = card.note() == null && card.tip() == null ? 2 : 1;
        if (card.description() != null) {
            List<FormattedCharSequence> wrapped = this.font.split(card.description(), textW);
            for (int i = 0; i < Math.min(lines, wrapped.size()); i++) {
                graphics.text(this.font, wrapped.get(i), textX, y, HubTheme.TEXT, false);
                y += 10;
            }
        }
        // A note owns the last line; otherwise the hint's tip takes the same place in the
        // page's accent.
        if (card.note() != null) {
            // The note or the tip sits on the card's last line, 28 px below its top.
            graphics.text(this.font, card.note(), textX, cardTop + CARD_HEIGHT - 14, HubTheme.WARN, false);
        } else if (card.tip() != null) {
            graphics.text(this.font, HubWidgets.fit(this.font, "★ " + card.tip().getString(), textW),
                    textX, cardTop + CARD_HEIGHT - 14, page.accent(), false);
        }
    }

    private void drawFooterText(GuiGraphicsExtractor graphics, Entry entry) {
        int textY = HubWidgets.centre(footerY, FOOTER_HEIGHT);
        // A fresh status message takes the footer text until it expires.
        if (status != null && Util.getMillis() < statusUntil) {
            graphics.text(this.font, HubWidgets.fit(this.font, status.getString(), footerTextRight - PAD - footerTextX),
                    footerTextX, textY, entry.accent(), false);
            return;
        }
        // The version is only shown for installed mods.
        if (!entry.installed()) {
            return;
        }
        String version = ModList.get().getModContainerById(entry.modId())
                .map(container -> "v" + container.getModInfo().getVersion())
                .orElse("");
        // The version is drawn only when it fits before the footer buttons.
        if (!version.isEmpty() && footerTextX + this.font.width(version) < footerTextRight - PAD) {
            graphics.text(this.font, version, footerTextX, textY, HubTheme.FAINT, false);
        }
    }

    private void drawNoPage(GuiGraphicsExtractor graphics, Entry entry) {
        int centre = mainX + mainW / 2;
        int y = listTop + 16;
        Component headline = entry.installed()
                ? Component.translatable("genesis.config.no_page", entry.name())
                : Component.translatable("genesis.config.not_installed", entry.name());
        graphics.centeredText(this.font, headline, centre, y,
                entry.installed() ? HubTheme.TEXT : HubTheme.MUTED);
        List<FormattedCharSequence> wrapped = this.font.split(entry.description(), Math.min(280, mainW - 20));
        for (FormattedCharSequence line : wrapped) {
            y += 11;
            graphics.centeredText(this.font, line, centre, y, HubTheme.MUTED);
        }
    }

    /**
     * Raises the open dropdown's option list in the overlay pass, above the footer and
     * card, on a framed panel. The hovered row wears an accent wash and the current option
     * a leading accent bar.
     */
    private void drawMenu(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Menu open = menu;
        HubWidgets.Dropdown widget = menuWidget;
        if (open == null || widget == null) {
            return;
        }
        graphics.nextStratum();
        int top = menuTop();
        int x = widget.getX();
        int w = widget.getWidth();
        int listHeight = open.options().size() * OPTION_HEIGHT + 2;
        HubTheme.rounded(graphics, x, top, w, listHeight, 0xF6161C24);
        HubTheme.frame(graphics, x, top, w, listHeight, HubTheme.BORDER);
        int hovered = optionAt(mouseX, mouseY);
        int accent = current().map(Entry::accent).orElse(0xFFECEFF4);
        int y = top + 1;
        for (int i = 0; i < open.options().size(); i++) {
            if (i == hovered) {
                graphics.fill(x + 1, y, x + w - 1, y + OPTION_HEIGHT,
                        HubTheme.wash(accent, 0x40));
            }
            if (i == open.current()) {
                graphics.fill(x + 1, y + 3, x + 3, y + OPTION_HEIGHT - 3, accent);
            }
            int colour = i == open.current() ? accent : HubTheme.TEXT;
            graphics.text(this.font, HubWidgets.fit(this.font, open.options().get(i).getString(), w - PAD * 3),
                    x + PAD + 2, HubWidgets.centre(y, OPTION_HEIGHT), colour, false);
            y += OPTION_HEIGHT;
        }
        if (hovered >= 0) {
            graphics.requestCursor(CursorTypes.POINTING_HAND);
        }
    }

    /** A row's reset-to-default button, active only while the setting is changed and editable. */
    private final class ResetButton extends HubWidgets.Round {
        private final GenesisConfigSetting setting;

        ResetButton(int x, int y, GenesisConfigSetting setting, int accent) {
            super(x, y, "↺", Component.translatable("genesis.config.reset", setting.defaultText()),
                    accent, () -> {
                        setting.reset();
                        setting.save();
                        GenesisConfigScreen.this.touched = setting;
                        GenesisConfigScreen.this.outdated = true;
                    });
            this.setting = setting;
            setTooltip(Tooltip.create(Component.translatable("genesis.config.reset", setting.defaultText())));
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // This is recomputed every frame because toggles and sliders change the value without
            // a rebuild.
            active = !setting.isDefault() && setting.access() == GenesisConfigSetting.Access.EDITABLE;
            super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * One sidebar row: the mod logo beside its short name, with a status dot and line
     * underneath, on a full-row accent selection/hover highlight.
     */
    private final class SidebarEntry extends AbstractWidget {
        private final Entry entry;

        SidebarEntry(int x, int y, int width, int height, Entry entry) {
            super(x, y, width, height, entry.name());
            this.entry = entry;
            setTooltip(Tooltip.create(entry.description()));
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            // This compares against the screen's selection at draw time, so a new selection shows
            // before the rebuild.
            boolean chosen = entry.modId().equals(GenesisConfigScreen.this.selected);
            int accent = entry.accent();
            if (chosen) {
                HubTheme.rounded(graphics, x, y, width, height, HubTheme.wash(accent, 0x30));
                graphics.fill(x, y + 3, x + 2, y + height - 3, accent);
            } else if (isHoveredOrFocused()) {
                HubTheme.rounded(graphics, x, y, width, height, HubTheme.ROW_HOVER);
            }

            int logo = 20;
            int logoY = y + (height - logo) / 2;
            GenesisModLogos.draw(graphics, entry.modId(), entry.name(), accent, x + PAD + 1, logoY, logo);
            if (!entry.installed()) {
                // Dim the logo of a mod that is not installed.
                graphics.fill(x + PAD + 1, logoY, x + PAD + 1 + logo, logoY + logo, 0x90101418);
            }

            int textX = x + PAD + 1 + logo + PAD + 1;
            int textW = width - (textX - x) - PAD;
            Font font = GenesisConfigScreen.this.font;
            graphics.text(font, HubWidgets.fit(font, shortName(entry.name()), textW),
                    textX, y + 5, entry.installed() ? (chosen ? HubTheme.TEXT : 0xFFD5DAE1) : HubTheme.FAINT, false);
            Component badge;
            int badgeColour;
            if (!entry.installed()) {
                badge = Component.translatable("genesis.config.badge.missing");
                badgeColour = HubTheme.FAINT;
            } else if (entry.page() == null) {
                badge = Component.translatable("genesis.config.badge.installed");
                badgeColour = HubTheme.GOOD;
            } else {
                // The count appears only once there is something to announce.
                int changed = entry.page().changedCount();
                badge = changed > 0
                        ? Component.translatable("genesis.config.badge.changed", changed)
                        : Component.translatable("genesis.config.badge.installed");
                badgeColour = changed > 0 ? accent : HubTheme.GOOD;
            }
            graphics.text(font, "●", textX, y + 16, badgeColour, false);
            graphics.text(font, HubWidgets.fit(font, badge.getString(), textW - 8),
                    textX + 8, y + 16, HubTheme.MUTED, false);
            if (isHovered()) {
                graphics.requestCursor(CursorTypes.POINTING_HAND);
            }
        }

        /** The part of the name after a "PACK:" prefix, or the whole name when there is none. */
        private static String shortName(Component name) {
            String text = name.getString();
            int colon = text.indexOf(':');
            // A colon at the very end keeps the whole name rather than leaving it empty.
            return colon >= 0 && colon + 1 < text.length() ? text.substring(colon + 1).trim() : text;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            GenesisConfigScreen.this.select(entry.modId());
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
