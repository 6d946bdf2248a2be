// Stand-in for Brigadier's suggestions builder: keeps the suggested texts that start with what
// was typed so far.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Brigadier's builder drops only a text equal to what was typed.
        if (text.toLowerCase().startsWith(remaining.toLowerCase()) && !texts.contains(text)) texts.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(List.copyOf(texts));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
