package com.brarora.core.command;

import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.GenesisTimeUnit;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * Tab-completion providers for the vocabularies Genesis accepts — the calendar fields, the season
 * names, the units a number can be given in.
 */
public final class CoreSuggestions {
  /** The calendar field names a command can set. */
  public static final List<String> CALENDAR_FIELDS = List.of(
      "ticks_per_day", "seconds_per_minute", "minutes_per_hour", "hours_per_day", "days_per_month", "months_per_year");

  /** Cached so the providers below do no allocation per keystroke. */
  private static final List<String> SEASON_NAMES =
      Arrays.stream(Season.valuesView()).map(Season::getSerializedName).toList();

  /** Cached so the providers below do no allocation per keystroke. */
  private static final List<String> PHASE_NAMES =
      Arrays.stream(SeasonPhase.valuesView()).map(SeasonPhase::getSerializedName).toList();

  /** The unit spellings {@link GenesisTimeUnit} reports. */
  private static final List<String> UNIT_NAMES = GenesisTimeUnit.allNames();

  /** Every season, completed by its serialised name with its translated name as the tooltip. */
  public static final SuggestionProvider<CommandSourceStack> SEASONS =
      (context, builder) -> SharedSuggestionProvider.suggest(
          Arrays.asList(Season.valuesView()), builder, Season::getSerializedName, season -> Component.translatable(season.getTranslationKey()));

  /** Every season milestone. */
  public static final SuggestionProvider<CommandSourceStack> SEASON_PHASES =
      (context, builder) -> SharedSuggestionProvider.suggest(
          Arrays.asList(SeasonPhase.valuesView()),
          builder,
          SeasonPhase::getSerializedName,
          phase -> Component.translatable(phase.getTranslationKey()));

  /** Every unit name {@link GenesisTimeUnit} will accept. */
  public static final SuggestionProvider<CommandSourceStack> UNITS =
      (context, builder) -> SharedSuggestionProvider.suggest(UNIT_NAMES, builder);

  /** The calendar field names in {@link #CALENDAR_FIELDS}. */
  public static final SuggestionProvider<CommandSourceStack> CALENDAR_FIELD_NAMES =
      (context, builder) -> SharedSuggestionProvider.suggest(CALENDAR_FIELDS, builder);

  /** Every registered calendar preset, by name, with its translated name as the tooltip. */
  public static final SuggestionProvider<CommandSourceStack> CALENDAR_PRESETS =
      (context, builder) -> SharedSuggestionProvider.suggest(
          GenesisCalendarPreset.all().values(), builder, GenesisCalendarPreset::name, preset -> Component.translatable(preset.translationKey()));

  /**
   * Clock times to suggest — quarters of the Genesis day plus the current Genesis clock. Scales from
   * the loaded calendar's day length (24 hours when no manager is loaded) so the {@code HH:00}
   * slots land on the right hours.
   */
  public static final SuggestionProvider<CommandSourceStack> CLOCK_TIMES = (context, builder) -> {
    // This may be null, for example when no Genesis manager is loaded. Every use below checks for
    // that.
    GenesisTimeManager manager =
        GenesisTimeApi.getManager(context.getSource().getServer());
    int hoursPerDay = manager == null ? 24 : manager.getCalendar().hoursPerDay();
    List<String> suggestions = new ArrayList<>();
    // 0.0 comes last, so midnight is listed after the three quarters. Fractions are truncated: a
    // 10-hour day gives 02:00, 05:00, 07:00, 00:00.
    for (double dayFraction : new double[] {0.25, 0.5, 0.75, 0.0}) {
      // A value of 100 hours or more prints as three digits, because %02d only pads.
      suggestions.add("%02d:00".formatted((int) (dayFraction * hoursPerDay)));
    }
    if (manager != null) {
      // The current clock is added last, and only when a manager exists to read it from.
      suggestions.add(manager.getTime().dateTime().formatClock());
    }
    // suggest offers only the entries that match what has been typed so far.
    return SharedSuggestionProvider.suggest(suggestions, builder);
  };

  private CoreSuggestions() {}

  /**
   * All season names, for reuse in plain {@code .then(literal(...))} chains whose branches are
   * literals rather than a typed argument.
   *
   * @return cached list — ordered by {@link com.brarora.core.season.Season} ordinal.
   */
  public static List<String> seasonNames() {
    // The same list is returned on every call. Stream.toList makes it unmodifiable, so callers
    // cannot change it.
    return SEASON_NAMES;
  }

  /**
   * All season phase names, for literal command branches.
   *
   * @return cached list — ordered by {@link SeasonPhase} ordinal.
   */
  public static List<String> phaseNames() {
    return PHASE_NAMES;
  }
}
