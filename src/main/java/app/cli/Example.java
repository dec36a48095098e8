/*
 * Runs the command-line completer and the debug panel by hand. The arguments are split into four
 * name lists and packed into a ProjectIndex. Next it prints the debug tabs and composes the panel
 * slot once through NodeCounter, then disposes the composition before cancelling its Recomposer.
 * Finally it reads standard input line by line, prints every suggestion for each line, and shows
 * the first suggestion inserted under each ShellDialect.
 */
package app.cli;

import androidx.compose.runtime.AbstractApplier;
import androidx.compose.runtime.Composition;
import androidx.compose.runtime.CompositionKt;
import androidx.compose.runtime.Recomposer;
import ge.devtool.app.storage.HostOs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Example run: lists the debug panel's tabs, composes the panel's slot once, then completes each
 * {@code devscenario} line read from standard input. Arguments name the project's own values as
 * suite=A,B preset=A scenario=A profile=A.
 */
public final class Example {

    /** The host's part of a composition: it only counts the nodes that are emitted. */
    static final class NodeCounter extends AbstractApplier<Object> {
        /**
         * Grows only in insertTopDown and never shrinks, so removals during disposal leave the
         * printed total unchanged.
         */
        int nodes;

        NodeCounter() {
            // The root is a bare Object that nothing else reads.
            super(new Object());
        }

        /**
         * Compose reports each node to both insert callbacks, so counting in just this one counts
         * each node once.
         */
        @Override
        public void insertTopDown(int index, Object instance) {
            nodes++;
        }

        @Override
        public void insertBottomUp(int index, Object instance) {
        }

        @Override
        public void remove(int index, int count) {
        }

        @Override
        public void move(int from, int to, int count) {
        }

        @Override
        protected void onClear() {
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, List<String>> names = new HashMap<>();
        for (String arg : args) {
            // The limit of 2 keeps any later '=' in the value, so suite=a=b gives key suite and
            // value a=b.
            String[] pair = arg.split("=", 2);
            // An argument with no '=' splits to one element and fails here, just as an unknown key
            // does.
            if (pair.length < 2 || !List.of("suite", "preset", "scenario", "profile").contains(pair[0])) {
                throw new IllegalArgumentException("Expected suite=, preset=, scenario= or profile=NAME,NAME: " + arg);
            }
            // A repeated key replaces the earlier list: suite=A suite=B,C leaves [B, C].
            names.put(pair[0], List.of(pair[1].split(",")));
        }
        // Kinds that were never given become empty lists, so their flags get no values.
        ProjectIndex index = new ProjectIndex(names.getOrDefault("suite", List.of()),
                names.getOrDefault("preset", List.of()), names.getOrDefault("scenario", List.of()),
                names.getOrDefault("profile", List.of()));

        System.out.println("Debug tabs: " + DebugTab.getEntries());
        Recomposer recomposer = new Recomposer(EmptyCoroutineContext.INSTANCE);
        NodeCounter applier = new NodeCounter();
        Composition composition = CompositionKt.Composition(applier, recomposer);
        // Composes the slot once, counting its emitted nodes into applier.
        composition.setContent(PanelComposables.INSTANCE.getPanelLambda());
        composition.dispose();
        recomposer.cancel();
        System.out.println("Panel composed, nodes emitted: " + applier.nodes);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            // iOS-only flags and platforms are offered only when HostOs sees a name starting with
            // Mac.
            CompletionResult result = CliCompleter.INSTANCE.complete(line, index, HostOs.INSTANCE.getSupportsIos());
            // Null stands for nothing to offer, so the lines below always have a result to read.
            if (result == null) {
                System.out.println("  no completions");
                continue;
            }
            for (Suggestion suggestion : result.getSuggestions()) {
                System.out.println("  " + suggestion.getName() + "  " + suggestion.getHint());
            }
            // The first suggestion is inserted under every dialect so that their quoting can be
            // compared side by side.
            String first = result.getSuggestions().get(0).getName();
            for (ShellDialect dialect : ShellDialect.values()) {
                System.out.println("  " + dialect + ": "
                        + CliCompleter.INSTANCE.insertCompletion(line, result.getWordStart(), first, dialect));
            }
        }
    }
}
