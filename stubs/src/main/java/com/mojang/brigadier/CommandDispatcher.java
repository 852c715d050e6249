// Stand-in for Brigadier's CommandDispatcher: walks the registered tree word by word to run a
// command or to complete its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public ArgumentBuilder<S> register(ArgumentBuilder<S> literal) {
        // Unlike Brigadier, which merges a re-registered literal into the existing node, this
        // drops the old node and its children.
        root.children.removeIf(c -> c.name.equals(literal.name));
        root.children.add(literal);
        return literal;
    }

    /** Whether a command of that first word is registered. */
    public boolean knows(String word) {
        return root.children.stream().anyMatch(c -> c.name.equals(word));
    }

    private static <S> ArgumentBuilder<S> step(ArgumentBuilder<S> node, String word, Map<String, Object> args) {
        for (ArgumentBuilder<S> child : node.children) {
            if (child.type == null && child.name.equals(word)) return child;
        }
        for (ArgumentBuilder<S> child : node.children) {
            if (child.type != null) {
                // Any word is taken by the first argument child and never fails to parse.
                args.put(child.name, child.type.parse(word));
                return child;
            }
        }
        return null;
    }

    public int execute(String input, S source) {
        ArgumentBuilder<S> node = root;
        Map<String, Object> args = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            node = step(node, word, args);
            // Failures throw IllegalArgumentException here, where Brigadier throws
            // CommandSyntaxException.
            if (node == null) throw new IllegalArgumentException("Unknown or incomplete command");
        }
        if (node.command == null) throw new IllegalArgumentException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source, args));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        String last = words[words.length - 1];
        ArgumentBuilder<S> node = root;
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < words.length - 1 && node != null; i++) node = step(node, words[i], args);
        SuggestionsBuilder literals = new SuggestionsBuilder(last);
        List<Suggestion> all = new ArrayList<>();
        for (ArgumentBuilder<S> child : node == null ? List.<ArgumentBuilder<S>>of() : node.children) {
            if (child.type == null) literals.suggest(child.name);
            else if (child.suggestions != null) all.addAll(child.suggestions.getSuggestions(
                    new CommandContext<>(source, args), new SuggestionsBuilder(last)).join().getList());
        }
        all.addAll(literals.buildFuture().join().getList());
        // Argument suggestions come before literal ones and stay unsorted, while Brigadier sorts
        // them ignoring case.
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
