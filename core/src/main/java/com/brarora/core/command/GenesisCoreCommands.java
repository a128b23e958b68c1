/*
 * Registers the /genesis Brigadier command tree on the game event bus and answers each command
 * with a static handler that reads or changes the server's time manager, weather and calendar,
 * then reports back through the core feedback helper. Most handlers first fetch the manager
 * through manager(), which sends its own failure message when there is none, so the handler only
 * returns FAILURE. Every command that moves the clock computes an absolute tick count and passes
 * it to applyTime, which sets it and reports the resulting date, day phase and season. Calendar
 * edits build a new GenesisCalendar with one value replaced and install it as an override. Help
 * lines from other modules sit in a shared copy-on-write list that the help command reads each
 * time it runs.
 */
package com.brarora.core.command;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.climate.GenesisDrought;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.environment.EnvironmentSample;
import com.brarora.core.environment.GenesisEnvironment;
import com.brarora.core.moon.GenesisMoon;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.time.GenesisTimeUnit;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.LocalWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalLong;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.MoonPhase;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.NeoForgeEnvironmentAttributes;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * The {@code /genesis} command tree.
 *
 * <ul>
 *   <li>{@code /genesis time} — query / set / add / remove, in any named time unit</li>
 *   <li>{@code /genesis season} — query / set / next / previous</li>
 *   <li>{@code /genesis calendar} — the world's time scale: presets, fields, day and year length, reset</li>
 *   <li>{@code /genesis weather} — query / set / release forced weather</li>
 *   <li>{@code /genesis moon} — moon phase + daylight for today</li>
 *   <li>{@code /genesis environment [<pos>]} — the environment sample for a place, itemised</li>
 *   <li>{@code /genesis perf} — performance report</li>
 *   <li>{@code /genesis help} — the available commands</li>
 * </ul>
 *
 * <p>Other modules add lines to {@code /genesis help} through {@link #addHelpLine}.
 *
 * <p>Commands that change server state require gamemaster permission ({@link #gameMaster}). The
 * bare forms ({@code /genesis}, {@code query}, {@code /genesis help}) are left open so anyone can
 * read the state and learn what is available.
 */
public final class GenesisCoreCommands {

    /** Feedback helper for the core translation keys. */
    private static final CommandFeedback F = CommandFeedback.CORE;

    /** Help lines contributed through {@link #addHelpLine}, shown after the built-in ones. */
    private static final List<String[]> EXTRA_HELP = new CopyOnWriteArrayList<>();

    /** Command result codes. */
    private static final int SUCCESS = 1;
    /**
     * Returned after the handler has already sent its own failure message, or when a query finds
     * nothing to report (for example, releasing weather that was not forced).
     */
    private static final int FAILURE = 0;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private GenesisCoreCommands() {
    }

    /**
     * The tree is built inside the listener, so timeTree, seasonTree and the other builders run
     * each time RegisterCommandsEvent fires rather than at class load. EXTRA_HELP is read when
     * help runs, not here, so help lines added after registration still appear.
     */
    public static void register(IEventBus gameEventBus) {
        // The bare environment form passes null so the handler falls back to the source's own
        // position; the pos form uses getLoadedBlockPos, which fails the command instead of
        // sampling an unloaded block.
        gameEventBus.addListener(RegisterCommandsEvent.class,
                event -> event.getDispatcher().register(Commands.literal("genesis")
                        // A bare `/genesis` prints the overview.
                        .executes(GenesisCoreCommands::overview)
                        .then(Commands.literal("help").executes(GenesisCoreCommands::help))
                        .then(timeTree())
                        .then(seasonTree())
                        .then(calendarTree())
                        .then(weatherTree())
                        .then(Commands.literal("moon").executes(GenesisCoreCommands::queryMoon))
                        .then(GenesisPerfCommand.tree())
                        .then(Commands.literal("environment")
                                .executes(context -> queryEnvironment(context, null))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(context -> queryEnvironment(context,
                                                BlockPosArgument.getLoadedBlockPos(context, "pos")))))
                ));
    }

    /**
     * The moon's phase, the days until the next full moon, and today's sunrise, sunset and hours
     * of daylight. Returns the phase index.
     */
    private static int queryMoon(CommandContext<CommandSourceStack> context) {
        // manager() has already reported the failure, so the handler only returns the result code.
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisTime time = manager.getTime();
        // Phase and days-to-full are both derived from the same GenesisTime snapshot, so they stay
        // consistent even if the clock advances during the command.
        MoonPhase phase = GenesisMoon.phaseAt(time);
        int daysToFull = GenesisMoon.daysUntilFullMoon(time);
        // The calendar carried by the time is used for the clock readings below, so sunrise and
        // sunset follow the world's own hours and minutes rather than a 24-hour clock.
        GenesisCalendar calendar = time.calendar();

        // Brightness is a fraction turned into a whole percent, e.g. 0.5 becomes "50%". Daylight
        // is also a fraction of the day, multiplied by hoursPerDay to get hours, e.g. 0.5 with 24
        // hours gives 12.0. The second line switches key when tonight is the full moon.
        MutableComponent moon = Component.empty()
                .append(F.line("moon.phase",
                        Component.translatable("moon_phase.genesis_core." + phase.getSerializedName())
                                .withStyle(ChatFormatting.WHITE),
                        CommandFeedback.value(Math.round(GenesisMoon.brightness(phase) * 100) + "%")))
                .append(F.line(GenesisMoon.isFullMoonNight(time) ? "moon.full_tonight" : "moon.next_full",
                        CommandFeedback.value(daysToFull)))
                .append(F.text("moon.daylight",
                        CommandFeedback.value(clock(calendar, GenesisDaylight.sunrise(time))),
                        CommandFeedback.value(clock(calendar, GenesisDaylight.sunset(time))),
                        CommandFeedback.decimal(GenesisDaylight.daylight(time) * calendar.hoursPerDay(), 1)));
        // The false flag keeps this read-only report from being broadcast to other operators.
        context.getSource().sendSuccess(() -> moon, false);
        // The phase index becomes the command result, so command blocks and execute store can read
        // the phase as a number.
        return phase.index();
    }

    /**
     * Lists the calendar presets so {@code /genesis calendar preset} is discoverable.
     */
    private static int listPresets(CommandContext<CommandSourceStack> context) {
        // Each preset is listed by its registered name followed by its grey translated
        // description, then an example line closes the list.
        MutableComponent body = F.text("calendar.presets");
        for (var entry : GenesisCalendarPreset.all().entrySet()) {
            body.append("\n  ")
                    .append(CommandFeedback.value(entry.getKey()))
                    .append(Component.literal("  "))
                    .append(Component.translatable(entry.getValue().translationKey())
                            .withStyle(ChatFormatting.GRAY));
        }
        body.append("\n").append(F.text("calendar.preset_example"));
        // Not broadcast, since listing presets changes nothing.
        context.getSource().sendSuccess(() -> body, false);
        // The result is the number of presets, which is zero when none are registered.
        return GenesisCalendarPreset.all().size();
    }

    /** Formats a fraction of the day as an HH:MM reading of the calendar's clock. */
    private static String clock(GenesisCalendar calendar, double dayFraction) {
        // Rounds the fraction to whole ticks, then splits the ticks into hours and the remainder
        // into minutes by integer division, so partial minutes are dropped. Example: 0.25 of a
        // 24000-tick day is 6000 ticks; with 1000 ticks per hour that is hour 6 with remainder 0,
        // giving "06:00".
        long ticks = Math.round(dayFraction * calendar.ticksPerDay());
        return "%02d:%02d".formatted(ticks / calendar.ticksPerHour(), (ticks % calendar.ticksPerHour()) / calendar.ticksPerMinute());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> weatherTree() {
        // Every child of set inherits the gamemaster requirement from this literal, while bare
        // weather and query stay open.
        LiteralArgumentBuilder<CommandSourceStack> set = gameMaster(Commands.literal("set"));
        // One literal is added per weather kind, named by its serialized name, so new kinds appear
        // in the command without further changes here.
        for (WeatherKind kind : WeatherKind.valuesView()) {
            // Without a minutes argument the weather is held for 5 minutes; the argument is
            // bounded to 1 through 1440 minutes, that is, up to one real day.
            set.then(Commands.literal(kind.getSerializedName())
                    .executes(context -> forceWeather(context, kind, 5))
                    .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 24 * 60))
                            .executes(context -> forceWeather(context, kind,
                                    IntegerArgumentType.getInteger(context, "minutes")))));
        }
        // Bare weather and weather query run the same handler.
        return Commands.literal("weather")
                .executes(GenesisCoreCommands::queryWeather)
                .then(Commands.literal("query").executes(GenesisCoreCommands::queryWeather))
                .then(set)
                .then(gameMaster(Commands.literal("release")).executes(context -> {
                    // release reports whether weather was actually being held, which picks both
                    // the message and the result code.
                    boolean held = GenesisWeather.release(context.getSource().getServer());
                    context.getSource().sendSuccess(
                            () -> F.text(held ? "weather.released" : "weather.not_forced"), true);
                    // FAILURE here means nothing was forced, not an error; the message has still
                    // been sent as success.
                    return held ? SUCCESS : FAILURE;
                }));
    }

    /**
     * Reports weather at the block containing the source's position, alongside the world-wide
     * weather state.
     */
    private static int queryWeather(CommandContext<CommandSourceStack> context) {
        var source = context.getSource();
        // BlockPos.containing floors the source's exact position, so a source at x 10.7 samples
        // block 10.
        BlockPos pos = BlockPos.containing(source.getPosition());
        LocalWeather here = GenesisWeather.at(source.getLevel(), pos);
        GenesisWeather.Data data = GenesisWeather.data(source.getServer());
        // The intensity line shows local precipitation first, then the world intensity and the
        // value it is moving towards; wind likewise shows current and target.
        MutableComponent report = Component.empty()
                .append(F.line("weather.here",
                        Component.translatable(here.kind().getTranslationKey()).withStyle(ChatFormatting.WHITE),
                        CommandFeedback.value(pos.toShortString())))
                .append(F.line("weather.intensity",
                        percent(here.precipitation()), percent(data.intensity()), percent(data.targetIntensity())))
                .append(F.line("weather.wind",
                        percent(data.wind()), percent(data.targetWind())))
                .append(F.line("weather.dry_spell",
                        CommandFeedback.decimal(data.dryDays(), 1),
                        percent(GenesisDrought.worldDryness(source.getLevel())),
                        percent(GenesisDrought.at(source.getLevel(), pos))))
                .append(F.text("weather.vanilla",
                        CommandFeedback.yesNo(source.getServer().overworld().isRaining()),
                        CommandFeedback.yesNo(source.getServer().overworld().isThundering()),
                        CommandFeedback.yesNo(data.isHeld())));
        source.sendSuccess(() -> report, false);
        // The result is local precipitation as a whole percent, e.g. 0.37 gives 37.
        return Math.round(here.precipitation() * 100);
    }

    /**
     * Minutes become game ticks at 20 ticks per second: 5 minutes gives 5 * 20 * 60 = 6000 ticks.
     * The feedback receives the same span as real seconds, 300.0.
     */
    private static int forceWeather(CommandContext<CommandSourceStack> context, WeatherKind kind, int minutes) {
        GenesisWeather.force(context.getSource().getServer(), kind, minutes * 20 * 60);
        // The true flag broadcasts the change to other operators, as for every command here that
        // alters server state.
        context.getSource().sendSuccess(
                () -> F.text("weather.forced",
                        Component.translatable(kind.getTranslationKey()).withStyle(ChatFormatting.AQUA),
                        CommandFeedback.realDuration(minutes * 60.0)),
                true);
        return SUCCESS;
    }

    /** An RGB value as {@code #AABBCC}, tinted in its own colour. */
    private static MutableComponent colour(int argb) {
        // The mask drops the alpha byte so six hex digits remain, and the same masked value tints
        // the text; e.g. 0xFF112233 prints "#112233" in that colour.
        return Component.literal(String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF))
                .withStyle(style -> style.withColor(argb & 0xFFFFFF));
    }

    /**
     * Math.round on a float yields an int, so 0.456 becomes "46%" and 1.0 becomes "100%".
     */
    private static MutableComponent percent(float value) {
        return CommandFeedback.value(Math.round(value * 100) + "%");
    }

    /**
     * Everything the engine knows about one place, itemised: the biome's own temperature, the
     * climate underneath it, every offset contribution with its source and size, the exposure and
     * weather state, and the environment attributes at that position — from
     * {@link GenesisEnvironment#sample}. Returns the temperature in degrees Celsius.
     */
    private static int queryEnvironment(CommandContext<CommandSourceStack> context, @Nullable BlockPos target) {
        var source = context.getSource();
        // With no explicit target the sample is taken at the block containing the source's
        // position.
        BlockPos pos = target != null ? target : BlockPos.containing(source.getPosition());
        EnvironmentSample sample = GenesisEnvironment.sample(source.getLevel(), pos);
        // The environment attributes are read from the same level as the sample, at the same
        // block, for the attributes line at the end.
        EnvironmentAttributeSystem attributes = source.getLevel().environmentAttributes();

        // The contributions are laid out in a row rather than a column.
        MutableComponent where = Component.empty();
        // Contributions appear in the sample's own order, joined by two spaces, with no separator
        // before the first.
        for (int i = 0; i < sample.contributions().size(); i++) {
            EnvironmentSample.Contribution contribution = sample.contributions().get(i);
            if (i > 0) {
                where.append(Component.literal("  "));
            }
            where.append(Component.literal(contribution.id().getPath() + " ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.format(Locale.ROOT, "%+.2f", contribution.delta()))
                            .withStyle(contribution.delta() < 0 ? ChatFormatting.AQUA : ChatFormatting.GOLD));
        }

        // The season is described only when both season and phase are present; otherwise the "no"
        // text stands in for the whole field.
        MutableComponent season = sample.season() != null && sample.seasonPhase() != null
                ? sample.seasonPhase().describe(sample.season()).withStyle(CommandFeedback.colourOf(sample.season()))
                : F.text("state.no");

        // Checks run in priority order, so snow hides storm and storm hides rain; "none" is used
        // only when all three are false.
        String weather = sample.snowing() ? "environment.falling.snow"
                : sample.thundering() ? "environment.falling.storm"
                : sample.raining() ? "environment.falling.rain"
                : "environment.falling.none";

        // Altitude prints with an explicit sign, e.g. "+12" or "-5"; time and day phase fall back
        // to the "no" text when the sample has none.
        MutableComponent report = Component.empty()
                .append(F.line("environment.place",
                        CommandFeedback.value(pos.toShortString()),
                        CommandFeedback.value(sample.biome().getRegisteredName()),
                        CommandFeedback.value(String.format(Locale.ROOT, "%+d", sample.altitude()))))
                .append(F.line("environment.moment",
                        season,
                        sample.time() == null ? F.text("state.no")
                                : CommandFeedback.value(sample.time().dateTime().formatClock()),
                        sample.dayPhase() == null ? F.text("state.no")
                                : Component.translatable(sample.dayPhase().getTranslationKey())))
                .append(F.line("environment.temperature",
                        Component.literal(String.format(Locale.ROOT, "%.1f °C", sample.celsius()))
                                .withStyle(sample.freezing() ? ChatFormatting.AQUA : ChatFormatting.GOLD),
                        CommandFeedback.decimal(sample.temperature(), 2),
                        CommandFeedback.decimal(sample.climateTemperature(), 2)))
                .append(where).append("\n")
                .append(F.text("environment.conditions",
                        CommandFeedback.yesNo(sample.skyExposed()),
                        F.text(weather),
                        CommandFeedback.value(Math.round(sample.humidity() * 100) + "%"),
                        CommandFeedback.yesNo(sample.tropical()))).append("\n")
                .append(F.text("environment.attributes",
                        colour(attributes.getValue(EnvironmentAttributes.SKY_COLOR, pos)),
                        colour(attributes.getValue(EnvironmentAttributes.SUNRISE_SUNSET_COLOR, pos)),
                        colour(attributes.getValue(EnvironmentAttributes.CLOUD_COLOR, pos)),
                        CommandFeedback.decimal(attributes.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, pos), 2),
                        CommandFeedback.value(attributes.getValue(EnvironmentAttributes.MOON_PHASE, pos).getSerializedName()),
                        CommandFeedback.yesNo(attributes.getValue(EnvironmentAttributes.BEES_STAY_IN_HIVE, pos)),
                        CommandFeedback.value(attributes.getValue(
                                NeoForgeEnvironmentAttributes.CUSTOM_WEATHER_EFFECTS, pos))));

        source.sendSuccess(() -> report, false);
        // The result is the temperature rounded to whole degrees Celsius, e.g. -2.6 gives -3.
        return Math.round(sample.celsius());
    }

    /** Bare {@code /genesis}: the framework at a glance, rather than the help text. */
    private static int overview(CommandContext<CommandSourceStack> context) {
        // Needs the manager for the date, season and calendar; without one nothing is shown beyond
        // the failure.
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisTime time = manager.getTime();
        // The clock line always shows the running label in green, the real length of one day for
        // the current calendar, and whether world-clock sync is enabled in the config.
        MutableComponent report = Component.empty()
                .append(Component.literal("Genesis").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)).append("\n")
                .append(F.line("overview.date",
                        CommandFeedback.value(CommandFeedback.fullTimestamp(time)),
                        CommandFeedback.dayPhase(time)))
                .append(F.line("overview.season",
                        SeasonPhase.at(manager.getSeasonProgress()).describe(manager.getSeason())
                                .withStyle(CommandFeedback.colourOf(manager.getSeason()))))
                .append(F.line("overview.clock",
                        F.text("overview.running").withStyle(ChatFormatting.GREEN),
                        CommandFeedback.realDuration(CommandFeedback.realSecondsPerDay(manager.getCalendar())),
                        CommandFeedback.onOff(GenesisCoreConfig.SYNC_WORLD_CLOCK.getAsBoolean())))
                .append(F.text("overview.help",
                        Component.literal("/genesis help").withStyle(ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY));
        context.getSource().sendSuccess(() -> report, false);
        return SUCCESS;
    }

    /**
     * Adds one line to {@code /genesis help}: a command example and the translation key of its
     * description. Contributed lines are listed after the built-in ones.
     */
    public static void addHelpLine(String command, String descriptionKey) {
        // The pair is stored as a two-element array of command then key; calls are not
        // deduplicated, so adding the same line twice lists it twice. The copy-on-write list lets
        // modules add lines while help is reading it.
        EXTRA_HELP.add(new String[]{command, descriptionKey});
    }

    private static int help(CommandContext<CommandSourceStack> context) {
        // Built-in lines come from a fixed table and are followed by EXTRA_HELP in the order the
        // lines were added.
        MutableComponent help = Component.empty()
                .append(F.text("help.title").withStyle(ChatFormatting.GOLD)).append("\n");
        // Built-in lines first, then the contributed ones.
        List<String[]> authored = new ArrayList<>(List.of(new String[][]{
                {"/genesis time", "commands.genesis_core.help.time"},
                {"/genesis time set 14:30", "commands.genesis_core.help.time_set"},
                {"/genesis time set noon", "commands.genesis_core.help.time_phase"},
                {"/genesis time set date 1 4 1 06:00", "commands.genesis_core.help.time_date"},
                {"/genesis time add 2 hours", "commands.genesis_core.help.time_add"},
                {"/genesis calendar fit day 12", "commands.genesis_core.help.calendar_fit"},
                {"/genesis weather release", "commands.genesis_core.help.weather_release"},
                {"/genesis season set winter mid", "commands.genesis_core.help.season_set"},
                {"/genesis calendar preset session", "commands.genesis_core.help.calendar_preset"},
                {"/genesis environment", "commands.genesis_core.help.environment"},
                {"/genesis moon", "commands.genesis_core.help.moon"},
                {"/genesis perf", "commands.genesis_core.help.perf"},
                {"/genesis weather set heavy_rain 10", "commands.genesis_core.help.weather_set"}}));
        // addAll copies the current contents, so a line added while help runs is either fully in
        // this listing or shown next time.
        authored.addAll(EXTRA_HELP);
        // Converting to an array lets the loop know which line is last.
        String[][] lines = authored.toArray(new String[0][]);
        for (int i = 0; i < lines.length; i++) {
            // Each line shows the command example in yellow, two spaces, then its description
            // translated on the client in grey.
            help.append(Component.literal(lines[i][0]).withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal("  "))
                    .append(Component.translatable(lines[i][1]).withStyle(ChatFormatting.GRAY));
            // Newlines go only between lines, so the message does not end with a blank line.
            if (i < lines.length - 1) help.append("\n");
        }
        // Not broadcast; help only reads.
        context.getSource().sendSuccess(() -> help, false);
        return SUCCESS;
    }

    // ── /genesis time ─────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> timeTree() {
        // Every set form inherits gamemaster permission from this literal, while bare time and
        // time query stay open.
        LiteralArgumentBuilder<CommandSourceStack> set = gameMaster(Commands.literal("set"));
        // One literal per day phase, named by its serialized name, so /genesis time set noon jumps
        // to that phase on the current day.
        for (DayPhase phase : DayPhase.valuesView()) {
            set.then(Commands.literal(phase.getSerializedName())
                    .executes(context -> setDayPhase(context, phase)));
        }
        // Hour and minute arguments only enforce a minimum of 0 here because the upper bound
        // depends on the calendar; setHourMinute checks it at run time. The hour form without
        // minute means on the hour, and the minute form keeps the current hour.
        set.then(Commands.literal("hour")
                        .then(Commands.argument("hour", IntegerArgumentType.integer(0))
                                .executes(context -> setHourMinute(context, true, false))
                                .then(Commands.argument("minute", IntegerArgumentType.integer(0))
                                        .executes(context -> setHourMinute(context, true, true)))))
                .then(Commands.literal("minute")
                        .then(Commands.argument("minute", IntegerArgumentType.integer(0))
                                .executes(context -> setHourMinute(context, false, true))))
                .then(Commands.literal("day")
                        .then(Commands.argument("day", LongArgumentType.longArg(1))
                                .executes(GenesisCoreCommands::setAbsoluteDay)))
                .then(Commands.literal("date")
                        .then(Commands.argument("year", IntegerArgumentType.integer(1))
                                .then(Commands.argument("month", IntegerArgumentType.integer(1))
                                        .then(Commands.argument("day", IntegerArgumentType.integer(1))
                                                .executes(context -> setDate(context, false))
                                                .then(Commands.argument("time", StringArgumentType.greedyString())
                                                        .suggests(CoreSuggestions.CLOCK_TIMES)
                                                        .executes(context -> setDate(context, true)))))))
                // A clock reading on the current day, e.g. 14:30.
                .then(Commands.argument("time", StringArgumentType.greedyString())
                        .suggests(CoreSuggestions.CLOCK_TIMES)
                        .executes(GenesisCoreCommands::setClock));

        // Queries stay open to everyone; set, add and remove gate behind gamemaster.
        return Commands.literal("time")
                .executes(GenesisCoreCommands::queryTime)
                .then(Commands.literal("query")
                        .executes(GenesisCoreCommands::queryTime)
                        .then(Commands.argument("unit", StringArgumentType.word())
                                .suggests(CoreSuggestions.UNITS)
                                .executes(GenesisCoreCommands::queryTimeInUnit)))
                .then(set)
                .then(shiftTree("add", 1))
                .then(shiftTree("remove", -1));
    }

    /**
     * The amount argument is never negative; the sign chosen by the verb is applied in shiftTime,
     * so remove 30 min moves back by 30 minutes.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> shiftTree(String verb, int sign) {
        return gameMaster(Commands.literal(verb))
                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                        .then(Commands.argument("unit", StringArgumentType.word())
                                .suggests(CoreSuggestions.UNITS)
                                .executes(context -> shiftTime(context, sign))));
    }

    /**
     * The current time itemised by calendar units: year, month, day, clock with day phase, and
     * season.
     */
    private static int queryTime(CommandContext<CommandSourceStack> context) {
        // The report is built from one GenesisTime snapshot, so year, month, day and clock always
        // agree with one another.
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisTime time = manager.getTime();
        GenesisDateTime now = time.dateTime();
        GenesisCalendar calendar = time.calendar();
        // Month is shown out of monthsPerYear and day out of daysPerMonth, followed by the day of
        // the year.
        MutableComponent report = Component.empty()
                .append(F.line("time.year", CommandFeedback.value(now.year())))
                .append(F.line("time.month", CommandFeedback.value(now.month()), CommandFeedback.value(calendar.monthsPerYear())))
                .append(F.line("time.day", CommandFeedback.value(now.day()), CommandFeedback.value(calendar.daysPerMonth()), CommandFeedback.value(time.dayOfYear())))
                .append(F.line("time.clock", CommandFeedback.value(now.formatClockWithSeconds()), CommandFeedback.dayPhase(time)))
                .append(F.text("time.season",
                        SeasonPhase.at(manager.getSeasonProgress()).describe(manager.getSeason())
                                .withStyle(CommandFeedback.colourOf(manager.getSeason()))));
        context.getSource().sendSuccess(() -> report, false);
        return SUCCESS;
    }

    /**
     * {@code /genesis time query <unit>}: elapsed time in any unit.
     */
    private static int queryTimeInUnit(CommandContext<CommandSourceStack> context) {
        // Both lookups run before the null check, so a missing manager and an unknown unit can
        // each send their own failure message.
        GenesisTimeManager manager = manager(context);
        GenesisTimeUnit unit = unit(context, "/genesis time query days");
        if (manager == null || unit == null) return FAILURE;

        GenesisTime time = manager.getTime();
        // Integer division counts only whole units elapsed: 50000 ticks with a 24000-tick day
        // gives 2 days.
        long count = time.totalTicks() / unit.lengthInTicks(time.calendar());
        context.getSource().sendSuccess(
                () -> F.text("time.query_unit", CommandFeedback.value(count),
                        Component.translatable(unit.getTranslationKey())),
                false);
        // The count is clamped so a very large long still fits the int command result.
        return (int) Math.min(Integer.MAX_VALUE, count);
    }

    /** {@code /genesis time set day <n>}: absolute day counter, keeping the current clock reading. */
    private static int setAbsoluteDay(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        // Day numbers are 1-based, hence the subtraction below.
        long day = LongArgumentType.getLong(context, "day");
        GenesisCalendar calendar = manager.getCalendar();
        // The tick offset within the current day is kept. Example: with 24000 ticks per day and
        // 50000 total, the offset is 2000, so day 5 gives (5 - 1) * 24000 + 2000 = 98000.
        long ticksIntoDay = manager.getTime().totalTicks() % calendar.ticksPerDay();
        return applyTime(context, manager, (day - 1) * calendar.ticksPerDay() + ticksIntoDay);
    }

    /** {@code /genesis time set noon}: moves to the start of the phase on the current day. */
    private static int setDayPhase(CommandContext<CommandSourceStack> context, DayPhase phase) {
        // Moves to the phase's start on the current day, which may be earlier than now and so move
        // time backwards.
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisCalendar calendar = manager.getCalendar();
        long total = manager.getTime().totalTicks();
        // startOfDay rounds the total down to a whole day: 50000 with 24000 ticks per day gives
        // 48000.
        long startOfDay = total - (total % calendar.ticksPerDay());
        // A GenesisTime for the start of today is passed to fractionOn so the phase boundary is
        // worked out for this particular day.
        GenesisTime today = GenesisTime.of(calendar, startOfDay);
        // Round up to the next whole tick so the result lands inside the phase, not just before it.
        long target = startOfDay + (long) Math.ceil(phase.fractionOn(today) * calendar.ticksPerDay());
        return applyTime(context, manager, target);
    }

    /**
     * Sets a clock reading on the current day; a reading earlier than now moves time backwards
     * within the same day rather than forwards to the next day.
     */
    private static int setClock(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisCalendar calendar = manager.getCalendar();
        String input = StringArgumentType.getString(context, "time");
        // parseClock has already reported any failure when it returns null.
        Long ticksIntoDay = parseClock(context, calendar, input, "/genesis time set 14:30");
        if (ticksIntoDay == null) return FAILURE;

        long total = manager.getTime().totalTicks();
        // The day's start is found by removing the tick offset within the day, then the parsed
        // offset is added.
        return applyTime(context, manager, total - (total % calendar.ticksPerDay()) + ticksIntoDay);
    }

    private static int setHourMinute(CommandContext<CommandSourceStack> context, boolean hasHour, boolean hasMinute) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisTime now = manager.getTime();
        GenesisCalendar calendar = now.calendar();
        // A field not given on the command keeps its current value, except the minute as handled
        // below.
        int hour = hasHour ? IntegerArgumentType.getInteger(context, "hour") : now.hour();
        int minute = hasMinute ? IntegerArgumentType.getInteger(context, "minute")
                // `set hour 15` with no minutes means "on the hour", not "leave this minute alone".
                : (hasHour ? 0 : now.minute());

        // The usage example matches the form that was typed, so a failure suggests the hour or the
        // minute form.
        String usage = hasHour ? "/genesis time set hour 14 30" : "/genesis time set minute 30";
        // Both fields are checked against this calendar's units, e.g. hour 25 fails when a day has
        // 24 hours, and the hour is checked before the minute.
        if (!inRange(context, "field.hour", hour, 0, calendar.hoursPerDay() - 1, usage)
                || !inRange(context, "field.minute", minute, 0, calendar.minutesPerHour() - 1, usage)) {
            return FAILURE;
        }

        // Keep the current day; only the clock changes.
        long total = now.totalTicks();
        // The day's start is kept so only the clock changes. Example: hour 15, minute 0, with 1000
        // ticks per hour, lands at startOfDay + 15000.
        long startOfDay = total - (total % calendar.ticksPerDay());
        return applyTime(context, manager,
                startOfDay + hour * calendar.ticksPerHour() + minute * calendar.ticksPerMinute());
    }

    /**
     * Jumps to an absolute calendar date, at the start of that day unless a clock reading is
     * given.
     */
    private static int setDate(CommandContext<CommandSourceStack> context, boolean withTime) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisCalendar calendar = manager.getCalendar();
        // The example month is capped by monthsPerYear, so the suggestion stays valid even for
        // calendars with fewer than four months.
        String usage = "/genesis time set date 1 " + Math.min(4, calendar.monthsPerYear()) + " 1 06:00";
        int year = IntegerArgumentType.getInteger(context, "year");
        int month = IntegerArgumentType.getInteger(context, "month");
        int day = IntegerArgumentType.getInteger(context, "day");
        // Month and day are checked against the calendar; the year has only the minimum of 1 set
        // by its argument.
        if (!inRange(context, "field.month", month, 1, calendar.monthsPerYear(), usage)
                || !inRange(context, "field.day", day, 1, calendar.daysPerMonth(), usage)) {
            return FAILURE;
        }

        // Without a time argument the target is the very start of the day.
        long ticksIntoDay = 0;
        if (withTime) {
            Long parsed = parseClock(context, calendar, StringArgumentType.getString(context, "time"), usage);
            if (parsed == null) return FAILURE;
            ticksIntoDay = parsed;
        }
        // The date is converted to ticks through the calendar, so the same date maps to different
        // tick counts under different calendars.
        long dayStart = GenesisTime.of(calendar, GenesisDateTime.of(year, month, day)).totalTicks();
        return applyTime(context, manager, dayStart + ticksIntoDay);
    }

    private static int shiftTime(CommandContext<CommandSourceStack> context, int sign) {
        GenesisTimeManager manager = manager(context);
        // Both lookups run before the null check, so each may report its own failure; the usage
        // example matches the verb.
        GenesisTimeUnit unit = unit(context, sign > 0 ? "/genesis time add 2 hours" : "/genesis time remove 30 min");
        if (manager == null || unit == null) return FAILURE;

        // The sign comes from the verb, so remove 30 min gives an amount of -30 in minutes.
        long amount = LongArgumentType.getLong(context, "amount") * sign;
        // The shift is done by GenesisTime.plus in the given unit, and the resulting absolute tick
        // count is what gets applied.
        return applyTime(context, manager, manager.getTime().plus(unit, amount).totalTicks());
    }

    /** Sets the time and reports the result in date form, with its day phase and season. */
    private static int applyTime(CommandContext<CommandSourceStack> context, GenesisTimeManager manager, long totalTicks) {
        // The report uses the time returned by setTime rather than the requested tick count.
        GenesisTime result = manager.setTime(totalTicks);
        // The season is read after the time is set, so it reflects the new time rather than the
        // old one.
        Season season = manager.getSeason();
        // Broadcast to operators because it changes the world clock; the result code is always
        // SUCCESS.
        context.getSource().sendSuccess(
                () -> F.text("time.set",
                        CommandFeedback.value(CommandFeedback.fullTimestamp(result)),
                        CommandFeedback.dayPhase(result),
                        SeasonPhase.at(manager.getSeasonProgress()).describe(season)
                                .withStyle(CommandFeedback.colourOf(season))),
                true);
        return SUCCESS;
    }

    /**
     * Parses a clock string in the calendar's own units into ticks into the day: {@code 7} →
     * 07:00:00, {@code 14:30}, {@code 9:05:30}.
     *
     * <p>Every field is range-checked against the <em>calendar</em> rather than 24-hour time;
     * out-of-range values fail instead of being normalised.
     */
    private static @Nullable Long parseClock(CommandContext<CommandSourceStack> context, GenesisCalendar calendar,
                                             String text, String usage) {
        // Splitting on colons gives one to three fields. ":" alone splits to an empty array, since
        // String.split drops trailing empty strings, and is caught by the length check; "1:2:3:4"
        // is caught by the upper bound.
        String[] parts = text.trim().split(":");
        if (parts.length < 1 || parts.length > 3) {
            F.failWithExample(context.getSource(), usage, "time.invalid_clock", text.trim());
            return null;
        }
        // Missing fields stay 0 because the array starts zeroed, so "7" means 7:00:00 and "14:30"
        // means 14:30:00.
        int[] values = new int[3];
        for (int i = 0; i < parts.length; i++) {
            // Each field is trimmed before parsing, so "9 : 05" is accepted while an empty field
            // such as in "9:" after trimming, or any non-number, fails with the whole input
            // echoed.
            try {
                values[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                F.failWithExample(context.getSource(), usage, "time.invalid_clock", text.trim());
                return null;
            }
        }
        // Checks run hour, minute, then second, and stop at the first field out of range for this
        // calendar.
        if (!inRange(context, "field.hour", values[0], 0, calendar.hoursPerDay() - 1, usage)
                || !inRange(context, "field.minute", values[1], 0, calendar.minutesPerHour() - 1, usage)
                || !inRange(context, "field.second", values[2], 0, calendar.secondsPerMinute() - 1, usage)) {
            return null;
        }
        // Example: "9:05:30" gives 9 * ticksPerHour + 5 * ticksPerMinute + 30 * ticksPerSecond
        // ticks into the day.
        return values[0] * calendar.ticksPerHour()
                + values[1] * calendar.ticksPerMinute()
                + values[2] * calendar.ticksPerSecond();
    }

    /** Fails and coaches when a calendar-denominated field is outside this calendar's units. */
    private static boolean inRange(CommandContext<CommandSourceStack> context, String fieldKey,
                                   int value, int min, int max, String usage) {
        // Both bounds are inclusive; on failure the message names the field and shows the value
        // with the allowed range, plus the usage example.
        if (value >= min && value <= max) return true;
        F.failWithExample(context.getSource(), usage, "time.field_out_of_range",
                F.text(fieldKey), CommandFeedback.value(value), min, max);
        return false;
    }

    // ── /genesis season ───────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> seasonTree() {
        // Bare season and season query run the same report, while set, next and previous require
        // gamemaster permission.
        return Commands.literal("season")
                // Bare `/genesis season` reports like `query`.
                .executes(GenesisCoreCommands::querySeason)
                .then(Commands.literal("query").executes(GenesisCoreCommands::querySeason))
                // `set <season> [phase]` jumps to the season, at its early phase unless one is given.
                .then(gameMaster(Commands.literal("set"))
                        .then(Commands.argument("season", StringArgumentType.word())
                                .suggests(CoreSuggestions.SEASONS)
                                .executes(context -> setSeason(context, false))
                                .then(Commands.argument("phase", StringArgumentType.word())
                                        .suggests(CoreSuggestions.SEASON_PHASES)
                                        .executes(context -> setSeason(context, true)))))
                // Jump to the start of the next or previous season.
                .then(gameMaster(Commands.literal("next")).executes(context -> stepSeason(context, 1)))
                .then(gameMaster(Commands.literal("previous")).executes(context -> stepSeason(context, -1)));
    }

    /**
     * Reports the season, its phase, the current month, how long a season lasts and progress
     * through the season and the year.
     */
    private static int querySeason(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisTime time = manager.getTime();
        GenesisCalendar calendar = time.calendar();
        // Months are split evenly between seasons with integer division, clamped to at least one;
        // with four seasons, 12 months gives 3 and 2 months would give 0, shown as 1.
        int monthsPerSeason = Math.max(1, calendar.monthsPerYear() / Season.valuesView().length);
        // The real length of a season is the real length of a year divided by the number of
        // seasons.
        double secondsPerSeason = CommandFeedback.realSecondsPerYear(calendar) / Season.valuesView().length;

        MutableComponent report = Component.empty()
                .append(F.line("time.season", CommandFeedback.season(manager.getSeason())))
                .append(F.line("season.phase", SeasonPhase.at(manager.getSeasonProgress())
                        .describe(manager.getSeason()).withStyle(ChatFormatting.WHITE)))
                .append(F.line("season.month", CommandFeedback.value(time.month()), CommandFeedback.value(calendar.monthsPerYear())))
                .append(F.line("season.length", CommandFeedback.value(monthsPerSeason), CommandFeedback.realDuration(secondsPerSeason)))
                .append(F.line("season.progress", CommandFeedback.decimal(manager.getSeasonProgress() * 100.0, 1)))
                .append(F.text("season.year_progress", CommandFeedback.decimal(time.yearProgress() * 100.0, 1)));
        context.getSource().sendSuccess(() -> report, false);
        return SUCCESS;
    }

    /**
     * Resolves the season and optional phase by name, defaulting to the early phase, then hands
     * both to jumpToSeason.
     */
    private static int setSeason(CommandContext<CommandSourceStack> context, boolean exactPhase) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        String seasonName = StringArgumentType.getString(context, "season");
        Season season = Season.byName(seasonName);
        // The failure lists the valid season names; failWithExample's own return value becomes the
        // command result.
        if (season == null) {
            return F.failWithExample(context.getSource(), "/genesis season set winter",
                    "unknown_season", seasonName, String.join(", ", CoreSuggestions.seasonNames()));
        }

        SeasonPhase phase = SeasonPhase.EARLY;
        if (exactPhase) {
            String phaseName = StringArgumentType.getString(context, "phase");
            // The phase name is resolved only when the phase argument was given; an unknown name
            // fails with an example that reuses the typed season.
            phase = SeasonPhase.byName(phaseName);
            if (phase == null) {
                return F.failWithExample(context.getSource(), "/genesis season set " + seasonName + " mid",
                        "unknown_phase", phaseName);
            }
        }

        return jumpToSeason(context, manager, season, phase);
    }

    private static int stepSeason(CommandContext<CommandSourceStack> context, int direction) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        Season[] seasons = Season.valuesView();
        int current = manager.getSeason().ordinal();
        // Adding the array length before the modulo keeps the index non-negative, since Java's %
        // keeps the sign: stepping back from ordinal 0 gives length - 1, the last season.
        Season next = seasons[(current + direction + seasons.length) % seasons.length];
        // Stepping always lands at the early phase of the neighbouring season.
        return jumpToSeason(context, manager, next, SeasonPhase.EARLY);
    }

    /**
     * Jumps to a season phase via {@link GenesisTimeManager#tickForSeason}. Fails when the season
     * is not reachable under the current calendar.
     */
    private static int jumpToSeason(CommandContext<CommandSourceStack> context, GenesisTimeManager manager,
                                    Season season, SeasonPhase phase) {
        // An empty result means the manager found no tick for this season and phase under the
        // current calendar.
        OptionalLong tick = manager.tickForSeason(season, phase);
        if (tick.isEmpty()) {
            return F.fail(context.getSource(), "season.unreachable",
                    Component.translatable(season.getTranslationKey()));
        }
        // A found tick goes through applyTime like every other time change, so the report shows
        // the new date and season.
        return applyTime(context, manager, tick.getAsLong());
    }

    // ── /genesis calendar ─────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> calendarTree() {
        // Every branch apart from the query forms is gated to gamemasters; bare preset lists the
        // presets, and calendar values are bounded to 1 through 1000.
        return Commands.literal("calendar")
                .executes(GenesisCoreCommands::queryCalendar)
                .then(Commands.literal("query").executes(GenesisCoreCommands::queryCalendar))
                .then(gameMaster(Commands.literal("preset"))
                        .executes(GenesisCoreCommands::listPresets)
                        .then(Commands.argument("preset", StringArgumentType.word())
                                .suggests(CoreSuggestions.CALENDAR_PRESETS)
                                .executes(GenesisCoreCommands::applyPreset)))
                .then(gameMaster(Commands.literal("set"))
                        .then(Commands.argument("field", StringArgumentType.word())
                                .suggests(CoreSuggestions.CALENDAR_FIELD_NAMES)
                                .then(Commands.argument("value", IntegerArgumentType.integer(1, 1000))
                                        .executes(GenesisCoreCommands::setCalendarField))))
                .then(gameMaster(Commands.literal("fit"))
                        .then(Commands.literal("day")
                                .then(Commands.argument("real_minutes", DoubleArgumentType.doubleArg(0.05))
                                        .executes(GenesisCoreCommands::fitDayLength)))
                        .then(Commands.literal("year")
                                .then(Commands.argument("real_hours", DoubleArgumentType.doubleArg(0.01))
                                        .executes(GenesisCoreCommands::fitYearLength))))
                .then(gameMaster(Commands.literal("reset")).executes(GenesisCoreCommands::resetCalendar));
    }

    /**
     * Shows the calendar's shape, whether it comes from an override or the config, and the real
     * length of a day and a year.
     */
    private static int queryCalendar(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisCalendar calendar = manager.getCalendar();
        MutableComponent report = Component.empty()
                .append(F.line("calendar.shape", CommandFeedback.describeCalendar(calendar)))
                .append(F.line("calendar.source", F.text(manager.hasCalendarOverride()
                        ? "source.override" : "source.config")))
                .append(F.line("scale.day", CommandFeedback.realDuration(CommandFeedback.realSecondsPerDay(calendar))))
                .append(F.text("scale.year", CommandFeedback.realDuration(CommandFeedback.realSecondsPerYear(calendar))));
        context.getSource().sendSuccess(() -> report, false);
        return SUCCESS;
    }

    private static int applyPreset(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        // Names are looked up through GenesisCalendarPreset.byName; an unknown name fails with the
        // list of registered names.
        String name = StringArgumentType.getString(context, "preset");
        GenesisCalendarPreset preset = GenesisCalendarPreset.byName(name);
        if (preset == null) {
            return F.failWithExample(context.getSource(), "/genesis calendar preset session", "unknown_preset",
                    name, String.join(", ", GenesisCalendarPreset.all().keySet()));
        }
        // The manager applies the whole preset; the feedback shows its name and translated
        // description.
        manager.applyPreset(preset);
        context.getSource().sendSuccess(
                () -> F.text("calendar.preset_applied",
                        Component.literal(preset.name()).withStyle(ChatFormatting.AQUA),
                        Component.translatable(preset.translationKey())),
                true);
        return SUCCESS;
    }

    /** {@code /genesis calendar fit day <real_minutes>}: a day of about this many real minutes. */
    private static int fitDayLength(CommandContext<CommandSourceStack> context) {
        // The solver ignores the current calendar: a target day length alone fixes ticks per day.
        double realMinutes = DoubleArgumentType.getDouble(context, "real_minutes");
        return applyDayLength(context, calendar ->
                GenesisCalendarPreset.ticksPerDayForDayLength(realMinutes));
    }

    /** {@code /genesis calendar fit year <real_hours>}: a year of about this long, whatever the months are. */
    private static int fitYearLength(CommandContext<CommandSourceStack> context) {
        // Unlike the day fit, the year fit hands the current calendar to the solver, because a
        // year's real length also depends on days per month and months per year.
        double realHours = DoubleArgumentType.getDouble(context, "real_hours");
        return applyDayLength(context, calendar ->
                GenesisCalendarPreset.ticksPerDayForYearLength(calendar, realHours));
    }

    /**
     * Keeps every unit of the current calendar except ticks per day, which the given solver
     * computes, and installs the result as the calendar override.
     */
    private static int applyDayLength(CommandContext<CommandSourceStack> context,
                                      ToIntFunction<GenesisCalendar> solve) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        GenesisCalendar current = manager.getCalendar();
        GenesisCalendar fitted = new GenesisCalendar(
                solve.applyAsInt(current),
                current.secondsPerMinute(), current.minutesPerHour(), current.hoursPerDay(),
                current.daysPerMonth(), current.monthsPerYear());
        // The override replaces the calendar in use; resetCalendar clears it again.
        manager.setCalendarOverride(fitted);
        // The feedback describes the fitted calendar rather than reading it back from the manager.
        context.getSource().sendSuccess(
                () -> Component.empty()
                        .append(F.line("calendar.shape", CommandFeedback.describeCalendar(fitted)))
                        .append(F.line("scale.day", CommandFeedback.realDuration(CommandFeedback.realSecondsPerDay(fitted))))
                        .append(F.text("scale.year", CommandFeedback.realDuration(CommandFeedback.realSecondsPerYear(fitted)))),
                true);
        return SUCCESS;
    }

    private static int setCalendarField(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        // The field name is lowercased with Locale.ROOT so case does not matter and the result
        // does not depend on the server's locale.
        String field = StringArgumentType.getString(context, "field").toLowerCase(Locale.ROOT);
        int value = IntegerArgumentType.getInteger(context, "value");
        GenesisCalendar c = manager.getCalendar();

        // Each case copies the current calendar and replaces just the named field with the value,
        // already bounded to 1 through 1000 by the argument.
        GenesisCalendar updated = switch (field) {
            case "ticks_per_day" -> new GenesisCalendar(value, c.secondsPerMinute(), c.minutesPerHour(), c.hoursPerDay(), c.daysPerMonth(), c.monthsPerYear());
            case "seconds_per_minute" -> new GenesisCalendar(c.ticksPerDay(), value, c.minutesPerHour(), c.hoursPerDay(), c.daysPerMonth(), c.monthsPerYear());
            case "minutes_per_hour" -> new GenesisCalendar(c.ticksPerDay(), c.secondsPerMinute(), value, c.hoursPerDay(), c.daysPerMonth(), c.monthsPerYear());
            case "hours_per_day" -> new GenesisCalendar(c.ticksPerDay(), c.secondsPerMinute(), c.minutesPerHour(), value, c.daysPerMonth(), c.monthsPerYear());
            case "days_per_month" -> new GenesisCalendar(c.ticksPerDay(), c.secondsPerMinute(), c.minutesPerHour(), c.hoursPerDay(), value, c.monthsPerYear());
            case "months_per_year" -> new GenesisCalendar(c.ticksPerDay(), c.secondsPerMinute(), c.minutesPerHour(), c.hoursPerDay(), c.daysPerMonth(), value);
            default -> null;
        };
        // An unknown field yields null from the default branch and fails with the list of field
        // names.
        if (updated == null) {
            return F.failWithExample(context.getSource(), "/genesis calendar set days_per_month 10",
                    "calendar.unknown_field", field, String.join(", ", CoreSuggestions.CALENDAR_FIELDS));
        }

        // The edited calendar becomes the override, just as fit and preset do.
        manager.setCalendarOverride(updated);
        context.getSource().sendSuccess(() -> F.text("calendar.updated", CommandFeedback.describeCalendar(updated)), true);
        return SUCCESS;
    }

    private static int resetCalendar(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = manager(context);
        if (manager == null) return FAILURE;

        // After clearing, the report reads the calendar back from the manager, so it shows
        // whichever calendar is now in effect.
        manager.clearOverrides();
        context.getSource().sendSuccess(
                () -> F.text("calendar.reset", CommandFeedback.describeCalendar(manager.getCalendar())), true);
        return SUCCESS;
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    /**
     * Restricts a literal to sources with gamemaster permission.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> gameMaster(
            LiteralArgumentBuilder<CommandSourceStack> command) {
        // Sources lacking gamemaster permission can neither run nor see this literal or anything
        // beneath it.
        return command.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
    }

    /** The current server's manager, or {@code null} (with a reported failure) when there is none. */
    public static @Nullable GenesisTimeManager manager(CommandContext<CommandSourceStack> context) {
        // The manager is looked up for the source's server each time, so no command holds on to it
        // between calls.
        GenesisTimeManager manager = GenesisTimeApi.getManager(context.getSource().getServer());
        if (manager == null) {
            F.fail(context.getSource(), "time.unavailable");
        }
        return manager;
    }

    private static @Nullable GenesisTimeUnit unit(CommandContext<CommandSourceStack> context, String usage) {
        // The unit name is resolved through GenesisTimeUnit.byName; on failure the message lists
        // every known unit name.
        String name = StringArgumentType.getString(context, "unit");
        GenesisTimeUnit unit = GenesisTimeUnit.byName(name);
        if (unit == null) {
            F.failWithExample(context.getSource(), usage, "unknown_unit",
                    name, String.join(", ", GenesisTimeUnit.allNames()));
        }
        return unit;
    }
}
