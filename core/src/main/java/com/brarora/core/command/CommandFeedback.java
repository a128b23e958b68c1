package com.brarora.core.command;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.Season;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisTime;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Shared output helpers for Genesis commands.
 *
 * <p>Plain words a command shows go through {@link #text} or {@link #line}, which resolve them
 * under this instance's translation key prefix.
 *
 * <p>{@link #fail} and {@link #failWithExample} send a message styled red and return
 * {@link #FAILURE}.
 *
 * <p>{@link #realDuration} renders a span of real seconds in the largest unit that fits.
 */
public final class CommandFeedback {
  /** The shared vocabulary every command draws from. */
  public static final CommandFeedback CORE = new CommandFeedback("commands.genesis_core.");

  /** Real seconds in a minute — the cut-off below which a duration is worth saying in seconds. */
  private static final double SECONDS_PER_MINUTE = 60;

  /** Real seconds in an hour. */
  private static final double SECONDS_PER_HOUR = 3600;

  /** Real seconds in a day. */
  private static final double SECONDS_PER_DAY = 86400;

  /** The Brigadier result for a successful command. */
  public static final int SUCCESS = 1;

  /** The Brigadier failure result {@link #fail} returns. */
  public static final int FAILURE = 0;

  /**
   * The root is joined to each key with no separator added, so it must end in its own dot.
   * "commands.genesis_core." plus "example" gives "commands.genesis_core.example".
   */
  private final String prefix;

  /**
   * @param prefix the translation key root every message built here starts from.
   */
  public CommandFeedback(String prefix) {
    this.prefix = prefix;
  }

  /**
   * A translatable message, so it localises rather than hard-coding English into the chat log.
   *
   * @param key the text under {@code prefix} (commonly {@code category.key}).
   * @param args values for the format slots, shown in the order written.
   * @return an uncoloured message — colour is the caller's decision.
   */
  public MutableComponent text(String key, Object... args) {
    // The key and the prefix are joined as written. A key with a leading dot would produce a
    // double dot, and that key would not resolve.
    return Component.translatable(prefix + key, args);
  }

  /**
   * {@link #text} followed by a line break, so callers can stack paragraphs without remembering
   * the glue.
   *
   * @param key the text under {@code prefix}.
   * @param args values for the format slots.
   * @return the line, ready to {@link MutableComponent#append} the next one onto.
   */
  public MutableComponent line(String key, Object... args) {
    // The break belongs to the end of this line, so the last line in a stack still ends in "\n".
    return text(key, args).append("\n");
  }

  /**
   * Reports a soft failure in {@linkplain ChatFormatting#RED red} and returns {@link #FAILURE}.
   *
   * @param source the sender to tell.
   * @param key the text under {@code prefix} (commonly {@code category.key}).
   * @param args values for the format slots.
   * @return {@link #FAILURE}.
   */
  public int fail(CommandSourceStack source, String key, Object... args) {
    source.sendFailure(text(key, args).withStyle(ChatFormatting.RED));
    return FAILURE;
  }

  /**
   * {@link #fail} with a second, grey line showing the command that would have worked — for the
   * failures whose fix is a spelling rather than an explanation.
   *
   * @param source the sender to tell.
   * @param example the exact corrected command to show, already spelled out whole.
   * @param key the text under {@code prefix}.
   * @param args values for the format slots.
   * @return {@link #FAILURE}.
   */
  public int failWithExample(CommandSourceStack source, String example, String key, Object... args) {
    // The hint always uses the CORE "example" key, whatever this instance's prefix is. Grey on the
    // appended part overrides the inherited red, and the example inside it is yellow.
    source.sendFailure(text(key, args)
        .withStyle(ChatFormatting.RED)
        .append("\n")
        .append(CORE.text("example", Component.literal(example).withStyle(ChatFormatting.YELLOW))
            .withStyle(ChatFormatting.GRAY)));
    return FAILURE;
  }

  /**
   * One value as a white literal, shown as written rather than translated.
   *
   * @param value rendered with {@code String.valueOf}, so nulls and numbers print sensibly rather
   *      than throwing mid-message.
   * @return the styled value.
   */
  public static MutableComponent value(Object value) {
    // String.valueOf(Object) turns null into the text "null".
    return Component.literal(String.valueOf(value)).withStyle(ChatFormatting.WHITE);
  }

  /**
   * A number at an explicit number of decimal places, formatted with {@link Locale#ROOT}.
   *
   * @param number the number to show.
   * @param decimals decimal places shown.
   * @return the styled number.
   */
  public static MutableComponent decimal(double number, int decimals) {
    // The pattern is built from decimals, so decimals must be zero or more. With decimals 2,
    // 3.14159 gives "3.14". Locale.ROOT keeps "." as the separator whatever the server's locale.
    return value(String.format(Locale.ROOT, "%." + decimals + "f", number));
  }

  /**
   * A season's translated name rendered in its own colour.
   *
   * @param season the season to show.
   * @return the styled season name.
   */
  public static MutableComponent season(Season season) {
    return Component.translatable(season.getTranslationKey()).withStyle(colourOf(season));
  }

  /**
   * The colour a season is always shown in.
   *
   * @param season the season.
   * @return its colour.
   */
  public static ChatFormatting colourOf(Season season) {
    // There is no default branch, so adding a Season constant stops this switch compiling until it
    // gets a colour.
    return switch (season) {
      case SPRING -> ChatFormatting.GREEN;
      case SUMMER -> ChatFormatting.YELLOW;
      case AUTUMN -> ChatFormatting.GOLD;
      case WINTER -> ChatFormatting.AQUA;
    };
  }

  /**
   * A boolean rendered as own colour-styled "yes"/"no".
   *
   * @param value the bit to show.
   * @return "yes" in green or "no" in grey.
   */
  public static MutableComponent yesNo(boolean value) {
    // These keys always resolve under CORE, whatever the instance.
    return CORE.text(value ? "state.yes" : "state.no")
        .withStyle(value ? ChatFormatting.GREEN : ChatFormatting.GRAY);
  }

  /**
   * A boolean rendered as own colour-styled "on"/"off".
   *
   * @param value the bit to show.
   * @return "on" in green or "off" in red.
   */
  public static MutableComponent onOff(boolean value) {
    return CORE.text(value ? "state.on" : "state.off")
        .withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED);
  }

  /**
   * A full {@code Y{year} M{month} D{day} HH:MM:SS} timestamp — the long-form datetime shown whenever
   * a command needs the whole civil date rather than just the clock.
   *
   * <p>It is untranslated and unstyled; styling is left to the caller.
   *
   * @param time the moment to format.
   * @return the {@code Y… M… D… HH:MM:SS} string.
   */
  public static String fullTimestamp(GenesisTime time) {
    GenesisDateTime dateTime = time.dateTime();
    // Month and day are padded to two digits, but the year is not. Year 3, month 4, day 7 reads
    // "Y3 M04 D07 …".
    return "Y%d M%02d D%02d %s".formatted(dateTime.year(), dateTime.month(), dateTime.day(),
        dateTime.formatClockWithSeconds());
  }

  /**
   * The named phase of the Genesis day as a bare translated name, with no surrounding words.
   *
   * @param time the moment to classify.
   * @return the translated name for the current phase, ready to drop into the caller's wording.
   */
  public static MutableComponent dayPhase(GenesisTime time) {
    return Component.translatable(DayPhase.at(time).getTranslationKey());
  }

  /**
   * A line listing the calendar's field sizes, passed as positional format arguments.
   *
   * @param calendar the calendar to describe.
   * @return the unstyled line.
   */
  public static MutableComponent describeCalendar(GenesisCalendar calendar) {
    // The arguments fill the format slots of "calendar.describe" by position. Reordering them
    // means reordering that translation too.
    return CORE.text("calendar.describe", calendar.monthsPerYear(), calendar.daysPerMonth(),
        calendar.daysPerYear(), calendar.hoursPerDay(),
        calendar.minutesPerHour(), calendar.secondsPerMinute(), calendar.ticksPerDay());
  }

  /**
   * Renders a span of real seconds in whichever unit reads naturally.
   *
   * <p>Below a minute it is shown as seconds, below an hour as minutes, below a day as hours, and
   * above that as days.
   *
   * @param seconds the real-time span; a non-finite span has no natural unit and renders as
   *     "never".
   * @return an unstyled phrase.
   */
  public static MutableComponent realDuration(double seconds) {
    // This catches NaN as well as infinity. NaN fails every "<" test below, so without this check
    // it would come out as days.
    if (!Double.isFinite(seconds)) {
      return CORE.text("duration.never");
    }
    // Each limit is strict, so exactly 60 seconds reads as "1.0" minutes. Rounding can still show
    // 59.96 as "60.0" seconds. A negative finite span also lands here.
    if (seconds < SECONDS_PER_MINUTE) {
      return CORE.text("duration.seconds", String.format(Locale.ROOT, "%.1f", seconds));
    }
    if (seconds < SECONDS_PER_HOUR) {
      return CORE.text("duration.minutes", String.format(Locale.ROOT, "%.1f", seconds / SECONDS_PER_MINUTE));
    }
    if (seconds < SECONDS_PER_DAY) {
      // For example, 5400 seconds is 1.5 hours.
      return CORE.text("duration.hours", String.format(Locale.ROOT, "%.1f", seconds / SECONDS_PER_HOUR));
    }
    return CORE.text("duration.days", String.format(Locale.ROOT, "%.1f", seconds / SECONDS_PER_DAY));
  }

  /**
   * Real-time seconds in one Genesis day under {@code calendar}.
   *
   * @param calendar the calendar to measure against.
   * @return real seconds per day.
   */
  public static double realSecondsPerDay(GenesisCalendar calendar) {
    return realSecondsFor(calendar.ticksPerDay());
  }

  /**
   * Real-time seconds in one Genesis year under {@code calendar}.
   *
   * @param calendar the calendar to measure against.
   * @return real seconds per year.
   */
  public static double realSecondsPerYear(GenesisCalendar calendar) {
    return realSecondsFor(calendar.ticksPerYear());
  }

  /**
   * Converts a span of Genesis ticks to real-time seconds — 20 ticks a second, so 1200 ticks is one
   * real minute.
   *
   * @param genesisTicks the span of Genesis time.
   * @return the real-time seconds it takes.
   */
  private static double realSecondsFor(long genesisTicks) {
    // The 20.0 forces floating-point division, so 30 ticks gives 1.5 seconds, not 1. A 24000-tick
    // day is 1200 seconds.
    return genesisTicks / 20.0;
  }
}
