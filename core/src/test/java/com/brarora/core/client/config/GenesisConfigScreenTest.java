/*
 * Drives a running game session through console-style commands, mouse clicks, key presses and
 * screen dumps, then reads the dumped widget lines to check what the player sees. Helpers put
 * commands together and pull numbers or coordinates out of the dump, and setup steps that need
 * game code call the nested HubScenarios classes by name. Config edits are checked by reading
 * Core's config files back, which shows they are saved straight away. Every test starts with no
 * screen open.
 */
package com.brarora.core.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Genesis hub as a player reaches and uses it in the launcher: the G button, the mod list's config button and
 * /genesis config; tabs, sections, search and the hover card; edits saved to the config files; the locks; the links;
 * and a page another mod registers through the API.
 */
class GenesisConfigScreenTest {

    /**
     * One shared session serves every test, so any state a test leaves behind is seen by the tests
     * after it.
     */
    private static final GameSession GAME = GameSession.get();
    /**
     * Appending a nested class name gives the binary name that GAME.call runs, for example
     * HubScenarios$Close.
     */
    private static final String SCENARIO = "com.brarora.core.client.config.HubScenarios$";

    /**
     * Closes any screen left open so that each test starts in the world with nothing shown.
     */
    @BeforeEach
    void closeScreens() {
        GAME.call(SCENARIO + "Close");
    }

    /**
     * Concatenates what each command prints, so a single returned string holds every step's output
     * in order.
     */
    private static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(GAME.run(line));
        }
        return out.toString();
    }

    /** Moves the mouse onto (and clicks) the drawn text {@code text}, as a player pointing at it. */
    private static String point(String text) {
        // Finds the first dump line of the form text [x,y] label and clicks 2 pixels right of and
        // below its top-left corner, so the click lands on the glyphs. Text at [49,50] is clicked
        // at 51,52. A label that is not drawn fails the test and prints the whole screen.
        String screen = GAME.run("screen");
        Matcher at = Pattern.compile("text \\[(\\d+),(\\d+)\\] " + Pattern.quote(text) + "\n").matcher(screen);
        if (!at.find()) {
            throw new AssertionError("No text " + text + " on\n" + screen);
        }
        return GAME.run("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2));
    }

    private static String openHub() {
        // The command only opens the hub on the next tick, so one tick has to pass before the
        // screen is read.
        return run("/genesis config", "tick 1", "screen");
    }

    private static String search(String query) {
        // Focuses the search box first so that the typed text goes into the query.
        GAME.click("EditBox");
        return run("type " + query, "tick 1", "screen");
    }

    /**
     * Parses the first capture group of the first match as a double. With no match the assertion
     * fails and shows both the pattern and the text.
     */
    private static double number(String text, String pattern) {
        Matcher found = Pattern.compile(pattern).matcher(text);
        assertTrue(found.find(), pattern + " in\n" + text);
        return Double.parseDouble(found.group(1));
    }

    private static String configFiles() {
        return (String) GAME.call(SCENARIO + "ConfigFiles");
    }

    @Test
    void theGButtonBesideOptionsOpensTheHubAndBack() {
        String pause = run("pause", "screen");
        // The G button sits at [319,156], in the 20x20 slot to the right of Options.
        assertTrue(pause.contains("widget Button [319,156 20x20] \"G\""), pause);
        GAME.click("G");
        String hub = run("screen");
        assertTrue(hub.startsWith("Screen GenesisConfigScreen: Genesis Settings"), hub);
        assertTrue(hub.contains("widget SidebarEntry [11,34 100x28] \"Genesis: Core\""), hub);
        // Escape returns to the screen the hub was opened from, here the pause menu.
        assertTrue(run("key ESCAPE", "screen").startsWith("Screen PauseScreen: Game Menu"));

        run("title");
        GAME.click("G");
        assertTrue(run("screen").startsWith("Screen GenesisConfigScreen"));
        assertTrue(run("key ESCAPE", "screen").startsWith("Screen TitleScreen"));

        // Another mod's button already holds the slot right of Options: G takes the one below it.
        GAME.call(SCENARIO + "CrowdedPause");
        String crowded = run("screen");
        // Once that slot is taken, G drops 26 pixels to [319,182].
        assertTrue(crowded.contains("widget Button [319,182 20x20] \"G\""), crowded);
    }

    @Test
    void theModListConfigButtonOpensCoreAndReturnsToTheList() {
        // The scenario returns the simple class name of the screen the factory opened.
        assertEquals("GenesisConfigScreen", GAME.call(SCENARIO + "ModListButton"));
        String hub = run("screen");
        assertTrue(hub.contains("\"Calendar\"") && hub.contains("\"General\""), hub);
        // The Mods screen passed to the factory as parent is the one Escape returns to.
        assertTrue(run("key ESCAPE", "screen").contains(": Mods"));
    }

    @Test
    void configCommandOpensTheNamedPageOnTheNextTickOnly() {
        // The reply for the partial argument g lists genesis_core as a page id.
        assertTrue(run("?genesis config g").contains("genesis_core"));
        run("/genesis config genesis_core");
        // Right after the command nothing is open yet, because the hub only opens on the next
        // tick.
        assertTrue(run("screen").startsWith("No screen open\n"));
        assertTrue(run("tick 1", "screen").startsWith("Screen GenesisConfigScreen"));

        // Asked while another screen shows, the request is dropped rather than kept for later.
        run("key ESCAPE", "pause", "/genesis config", "tick 1");
        assertTrue(run("screen").startsWith("Screen PauseScreen"));
        // Closing the pause menu and ticking again shows no screen, so the dropped request was not
        // replayed.
        assertTrue(run("key ESCAPE", "tick 1", "screen").startsWith("No screen open\n"));

        // A page id nobody registered falls back to the first page.
        String fallback = run("/genesis config no_such_mod", "tick 1", "screen");
        assertTrue(fallback.contains("\"Calendar\""), fallback);
    }

    @Test
    void searchRainChangeTheSliderAndFindTheValueKeptAfterReopening() {
        openHub();
        String found = search("rain");
        assertTrue(found.contains("Climate › Precipitation") && found.contains("Rain cooling"), found);
        // Splitting on n occurrences gives n+1 pieces, so this checks that exactly one slider is
        // left after filtering.
        assertEquals(1, found.split("widget Slider").length - 1, found);

        // Clicks 30% of the way along the slider, then checks that the value shown matches the
        // value saved to the file.
        GAME.click("Slider", 0.3);
        double clicked = number(run("screen"), "widget Slider \\[[^]]*\\] \"([0-9.]+)\"");
        assertEquals(clicked, number(configFiles(), "rain_cooling = ([0-9.]+)"), 1e-9);
        // Two right-arrow steps must move the value, and the new value must be written at once.
        double stepped = number(run("key RIGHT", "key RIGHT", "screen"), "widget Slider \\[[^]]*\\] \"([0-9.]+)\"");
        assertNotEquals(clicked, stepped);
        assertEquals(stepped, number(configFiles(), "rain_cooling = ([0-9.]+)"), 1e-9);

        run("key ESCAPE");
        GAME.reopen();
        openHub();
        String kept = search("rain");
        assertEquals(stepped, number(kept, "widget Slider \\[[^]]*\\] \"([0-9.]+)\""), 1e-9);
        // After a restart the search shows one result, still counted as changed from default.
        assertTrue(kept.contains("1 settings, 1 changed"), kept);
        assertTrue(kept.matches("(?s).*text \\[49,50\\] \\d+ changed\n.*"), kept);

        // Typed text is added to the existing query, so the search now reads rainzz and matches
        // nothing.
        String none = run("type zz", "tick 1", "screen");
        assertTrue(none.contains("No settings match \"rainzz\""), none);
        assertFalse(none.contains("widget Slider"), none);
    }

    @Test
    void tabsSectionsFoldAndTheCardDescribesTheSetting() {
        String general = openHub();
        assertTrue(general.contains("\"Calendar\"") && general.contains("Ticks per day"), general);
        // Sliders show the value the config holds, on their step grid or not.
        assertTrue(general.contains("\"14400 ticks\"\n") && general.matches("(?s).*widget Slider [^\n]* \"60\"\n.*"), general);
        // Core's logo comes from its manifest's logo file; Horizon ships none and gets its letter.
        assertTrue(((String) GAME.call(SCENARIO + "Textures")).contains("genesis config logo genesis_core"));
        // Horizon's sidebar entry draws the letter H, while Core's entry draws no letter G because
        // it has a logo texture.
        assertTrue(general.contains("text [23,75] H\n") && !general.contains("text [23,45] G\n"), general);
        GAME.click("Climate");
        String climate = run("tick 1", "screen");
        assertTrue(climate.contains("\"Temperature\"") && climate.contains("Day-night swing"), climate);
        // Each tab shows only its own settings, so the calendar's ticks per day is gone from
        // Climate.
        assertFalse(climate.contains("Ticks per day"), climate);

        GAME.click("Temperature");
        // Clicking a section header folds it: the ▸ marker appears and its settings are hidden,
        // while other sections stay listed.
        String folded = run("tick 1", "screen");
        assertTrue(folded.contains("▸") && folded.contains("\"Precipitation\""), folded);
        assertFalse(folded.contains("Day-night swing"), folded);
        GAME.click("Temperature");
        assertTrue(run("tick 1", "screen").contains("Day-night swing"));

        // Pointing at a setting's label opens the hover card with its current value, its default
        // and its description.
        point("Dry biome swing");
        String card = run("screen");
        assertTrue(card.contains("5.0 (default 5.0)"), card);
        assertTrue(card.contains("How many extra times the day-night swing grows in a"), card);

        GAME.click("Performance");
        String performance = run("tick 1", "screen");
        assertTrue(performance.contains("Benchmark this world") && performance.contains("\"Telemetry\""), performance);

        // 100000 ticks per day lies within half a slider step of the default, and still counts as changed.
        GAME.call(SCENARIO + "LongerDays");
        // Closing and reopening rebuilds the hub from the edited config, so the slider shows the
        // new value.
        GAME.call(SCENARIO + "Close");
        String longer = openHub();
        // 100000 ticks is the only setting that differs among the 24, so the tab reports 1
        // changed.
        assertTrue(longer.contains("\"100000 ticks\"\n") && longer.contains("24 settings, 1 changed from default"), longer);
        // The reset button's label names the default it restores.
        GAME.click("Reset to default (14400 ticks)");
        assertTrue(configFiles().contains("ticks_per_day = 14400"));
    }

    @Test
    void togglesDropdownsAndResetsAreWrittenToTheClientConfigAtOnce() {
        openHub();
        search("corner");
        // Opening the dropdown at its current value lets the option Bottom right be pointed at and
        // picked.
        GAME.click("Top left");
        point("Bottom right");
        String picked = run("tick 1", "screen");
        assertTrue(picked.contains("widget Dropdown") && picked.contains("\"Bottom right\""), picked);
        // The enum is stored by its constant name, and it is saved without any confirm step.
        assertTrue(configFiles().contains("overlay_corner = \"BOTTOM_RIGHT\""));
        GAME.click("Reset to default (Top left)");
        assertTrue(run("tick 1", "screen").contains("\"Top left\""));
        assertTrue(configFiles().contains("overlay_corner = \"TOP_LEFT\""));

        GAME.click("Performance");
        run("tick 1");
        GAME.click("Performance overlay");
        assertTrue(configFiles().contains("overlay = false"));
        // Reset tab brings every setting on the Performance tab back to default, including the
        // overlay switched off above.
        GAME.click("Reset tab");
        run("tick 1");
        assertTrue(configFiles().contains("overlay = true"));

        search("hide with");
        GAME.click("Hide with F3");
        assertTrue(configFiles().contains("hide_with_debug_screen = false"));
        // Reset results only resets the settings the current search shows.
        GAME.click("Reset results");
        assertTrue(configFiles().contains("hide_with_debug_screen = true"));
    }

    @Test
    void serverSettingsAreLockedWithTheirNoteWhileNoWorldIsOpen() {
        // Leaving the world unloads the server config. The finally block reopens the game so that
        // later tests find a world again.
        GAME.call(SCENARIO + "LeaveWorld");
        try {
            GAME.click("G");
            String hub = run("screen");
            // With no world open, server settings such as the ticks-per-day slider are drawn
            // inactive.
            assertTrue(hub.matches("(?s).*widget Slider [^\n]* inactive\n.*"), hub);
            point("Ticks per day");
            assertTrue(run("screen").contains("Open a world to change this"));
            GAME.click("Performance");
            String client = run("tick 1", "screen");
            // Client settings stay usable: the overlay switch line ends after its label, with no
            // inactive marker.
            assertTrue(client.contains("widget Switch [346,125 30x18] \"Performance overlay\"\n"), client);
        } finally {
            GAME.reopen();
        }
    }

    @Test
    void getLinksAndTheRenderEngineBadgeAskBeforeOpeningTheBrowser() {
        openHub();
        GAME.click("Genesis: Horizon");
        String missing = run("tick 1", "screen");
        // A family mod that is not installed shows a not-installed page with a Get it link.
        assertTrue(missing.contains("Genesis: Horizon is not installed"), missing);
        GAME.click("Get it");
        // Get it opens a confirm screen that shows the link instead of opening it directly.
        assertTrue(run("screen").contains("https://www.curseforge.com/minecraft/mc-mods/genesis-horizon"));
        // Confirming is what sends the link to the browser, which the session logs with an
        // [open-uri] prefix.
        assertTrue(GAME.click("Open in Browser").contains("[open-uri] https://www.curseforge.com/minecraft/mc-mods/genesis-horizon"));
        assertTrue(run("screen").contains("Genesis: Horizon is not installed"));

        GAME.click("No Sodium");
        assertTrue(run("screen").contains("https://modrinth.com/mod/sodium"));
        // Cancel opens nothing and returns to the hub.
        assertFalse(GAME.click("Cancel").contains("[open-uri]"));
        assertTrue(run("screen").startsWith("Screen GenesisConfigScreen"));

        // With a mod container added to the mod list, clicking the render-engine badge stays on
        // the hub instead of asking to open a link.
        GAME.call(SCENARIO + "Embeddium");
        run("key ESCAPE");
        openHub();
        GAME.click("Embeddium");
        assertTrue(run("screen").startsWith("Screen GenesisConfigScreen"));
    }

    @Test
    void anotherModsPageOpensAtItsTabWithTheSettingsItDeclared() {
        GAME.call(SCENARIO + "ApiPage");
        // The page's onOpen hook ran when the hub opened on it.
        assertEquals("yes", System.getProperty("hub_api_test.opened"));
        String visuals = run("screen");
        // The page was registered twice but has a single sidebar entry, because the second
        // registration replaced the first.
        assertEquals(1, visuals.split("widget SidebarEntry [^\n]*\"hub_api_test\"").length - 1, visuals);
        int general = visuals.indexOf("\"General\"");
        int environment = visuals.indexOf("\"Environment\"");
        // The custom Environment tab sits between General and Visuals in the tab bar.
        assertTrue(general > 0 && environment > general && visuals.indexOf("\"Visuals\"") > environment, visuals);
        // The Visuals tab shows the page's notice and its presets bar, which reads Nothing to show
        // here while no preset is current.
        assertTrue(visuals.contains("Heads up") && visuals.contains("\"Nothing to show here\""), visuals);
        assertTrue(visuals.contains("\"Save as preset\""), visuals);

        // The hidden secret value cannot be found by searching.
        assertTrue(search("secret").contains("No settings match \"secret\""));
        GAME.click("General");
        String declared = run("tick 1", "screen");
        // The setting declared by hand shows on General as 5 min, using the unit it was given. The
        // toggle from the replaced first registration is gone.
        assertTrue(declared.contains("Minutes per hour") && declared.contains("\"5 min\""), declared);
        assertFalse(declared.contains("Performance overlay"), declared);
        GAME.click("Environment");
        String moved = run("tick 1", "screen");
        // The moved value sits on the custom tab under the page's section, shown as 3 days with
        // the unit set for it.
        assertTrue(moved.contains("\"Telemetry\"") && moved.contains("\"3 days\""), moved);

        // The page's own action takes the place of Get it and opens the screen that action builds.
        GAME.click("Get it");
        assertTrue(run("screen").contains(": Action screen"));
        run("key ESCAPE");
        openHub();
        GAME.click("Genesis: Atlas");
        run("tick 1");
        GAME.click("Get it");
        // Registering the Atlas family entry again replaced its link, which now shows on the
        // confirm screen.
        assertTrue(run("screen").contains("https://example.org/atlas"));
    }

    @Test
    void anotherModsPresetsNoticesAndHintsAct() {
        GAME.call(SCENARIO + "ApiPage");
        GAME.click("Nothing to show here");
        // High carries a third text, its reason, so it is listed with a lock.
        assertTrue(run("screen").contains("🔒 High"));
        point("Low");
        // Picking Low runs the page's apply step, which records low and sets radius to 4. With a
        // preset current, Save as preset disappears.
        String applied = run("tick 1", "screen");
        assertTrue(applied.contains("\"Low\""), applied);
        assertFalse(applied.contains("\"Save as preset\""), applied);
        GAME.click("Low");
        point("🔒 High");
        // Pointing at the locked High shows its reason instead of applying it.
        assertTrue(run("screen").contains("No GPU"));

        GAME.click("Fix");
        // The notice's Fix sets enabled to false. With radius already at 4, two of the four
        // visible Visuals settings now differ from default, since secret is hidden and the other
        // values moved to other tabs.
        assertTrue(run("tick 1", "screen").contains("4 settings, 2 changed"));

        String radius = search("radius");
        // The radius key reads in blocks, and its hint adds an arrow to the suggested 16.
        assertTrue(radius.contains("\"4 blocks\"") && radius.contains("→ 16"), radius);
        point("Radius");
        // The hover card shows the hint's text with a star.
        assertTrue(run("screen").contains("★ Keep it at 16"));
    }
}
