// Stand-in for Brigadier's Suggestions: the sorted completions for one span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike Brigadier's Suggestions, these keep no range of their own, so getRange() and isEmpty()
 * are absent.
 */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All completions of several lists, as one list over the widest span. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions suggestions : input) {
            all.addAll(suggestions.list);
        }
        return create(command, all);
    }

    /** Widens every suggestion to the common span, drops duplicates and sorts them case-insensitively. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion suggestion : suggestions) {
            start = Math.min(start, suggestion.getRange().start());
            end = Math.max(end, suggestion.getRange().end());
        }
        StringRange range = StringRange.between(start, end);
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion suggestion : suggestions) {
            Suggestion expanded = suggestion.expand(command, range);
            // Duplicates are found by text alone, keeping the first. Brigadier compares whole
            // suggestions, so it keeps entries that share a text but differ in tooltip.
            unique.putIfAbsent(expanded.getText(), expanded);
        }
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(List.copyOf(sorted));
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
