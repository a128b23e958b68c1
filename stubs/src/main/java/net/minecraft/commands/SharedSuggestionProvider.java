// Stand-in for Minecraft's SharedSuggestionProvider: helpers that offer the candidates matching what has been typed.
package net.minecraft.commands;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Unlike the game's interface, which also declares abstract methods supplying player names, teams
 * and other suggestion sources, this stub holds only static helpers that suggest the strings
 * matching what has been typed.
 */
public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (matches(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates::iterator, builder);
    }

    static <T> CompletableFuture<Suggestions> suggest(Iterable<T> items, SuggestionsBuilder builder,
                                                      Function<T, String> toText, Function<T, Message> toTooltip) {
        String typed = builder.getRemainingLowerCase();
        for (T item : items) {
            String text = toText.apply(item);
            if (matches(typed, text.toLowerCase(Locale.ROOT))) {
                builder.suggest(text, toTooltip.apply(item));
            }
        }
        return builder.buildFuture();
    }

    /** The candidate starts with the typed text, or a part of it after a {@code _ : . /} separator does. */
    private static boolean matches(String typed, String candidate) {
        if (candidate.startsWith(typed)) {
            return true;
        }
        for (int i = 0; i < candidate.length(); i++) {
            if ("_:./".indexOf(candidate.charAt(i)) >= 0 && candidate.startsWith(typed, i + 1)) {
                return true;
            }
        }
        return false;
    }
}
