package app.cli

import ge.devtool.app.storage.HostOs

/**
 * Tab completion for the `devscenario` command line.
 *
 * Knows the commands, the flags and which of them take which value, so it
 * can offer flags for what is half-typed and names out of the project
 * index for what it completes.
 */
object CliCompleter {

    /** Everything the completer consults for one line. */
    private class CompletionContext(
        val index: ProjectIndex,
        val iosEnabled: Boolean,
    )

    /**
     * What kind of value a flag takes, so the completer knows what to
     * list. [OTHER] covers flags with free-form values (paths, numbers,
     * KEY=VALUE) that therefore have nothing to offer.
     */
    enum class ValueKind {
        SUITE, PRESET, SCENARIO, PROFILE, PLATFORM,
        ANDROID_DRIVER, IOS_DRIVER, MUTATE_SPLIT, ON_OFF,
        OTHER,
    }

    /**
     * One command-line flag. [repeats] says the flag may come more
     * than once (`--env`, `--zephyr-cycle`), so it stays on offer after
     * being used.
     */
    data class Option(
        val name: String,
        val hint: String,
        val value: ValueKind? = null,
        val repeats: Boolean = false,
    )

    private val commands = listOf(
        Suggestion("run", "Run a project, a flow or a folder of flows"),
        Suggestion("suites", "Check that every scenario is in a suite"),
        Suggestion("screenshots", "List or delete unused saved pictures"),
        Suggestion("zephyr", "Report results to Zephyr Scale, or check its setup"),
        Suggestion("help", "Show how to use it"),
    )

    private val zephyrOptions = listOf(
        Option("--zephyr-cycle", "The test cycle: KEY or PROJ=KEY", ValueKind.OTHER, repeats = true),
        Option("--zephyr-cycle-name", "Name for a new test cycle", ValueKind.OTHER),
        Option("--zephyr-dry-run", "Show what would be reported"),
        Option("--zephyr-strict", "A reporting problem fails the run"),
    )

    private val projectOption = Option("--project", "The project folder", ValueKind.OTHER)

    private val zephyrPushOptions = listOf(
        projectOption,
        Option("--pretty", "Readable output"),
    ) + zephyrOptions

    private val allOptions = listOf(
        Option("--suite", "Run this suite of the project", ValueKind.SUITE),
        Option("--preset", "Run the suite with this run preset", ValueKind.PRESET),
        Option("--scenario", "Run this scenario or chain instead of a suite", ValueKind.SCENARIO),
        Option("--profile", "The param profile to use", ValueKind.PROFILE),
        Option("--platform", "android, ios or both", ValueKind.PLATFORM),
        Option("--device", "Run on this device (serial or UDID)", ValueKind.OTHER),
        Option("--devices", "Run on exactly these devices: A,B,…", ValueKind.OTHER),
        Option("--ios-physical", "The iOS device is a physical one"),
        Option("--pretty", "Readable progress lines instead of JSON"),
        Option("--retries", "Run a failed item again, up to N more times", ValueKind.OTHER),
        Option("--fail-fast", "Stop after the first item that fails"),
        Option("--with-mocks", "Serve mocks even when none are selected"),
        Option("--no-mocks", "Serve no mocks"),
        Option("--artifact-root", "Folder for the run's artifacts", ValueKind.OTHER),
        Option("--run-id", "The run's id in its artifacts", ValueKind.OTHER),
        Option("--shard-split", "Share the runs out over N devices", ValueKind.OTHER),
        Option("--shard-all", "Every run on each of N devices", ValueKind.OTHER),
        Option("--env", "Set a variable: KEY=VALUE", ValueKind.OTHER, repeats = true),
        Option("--timeout", "Stop after this many milliseconds", ValueKind.OTHER),
        Option("--wait-timeout-ms", "Default wait for elements, in milliseconds", ValueKind.OTHER),
        Option("--filter-tag", "Only the flows with this tag", ValueKind.OTHER),
        Option("--timing", "Print where the time went"),
        Option("--timing-summary", "Same as --timing"),
        Option("--app-id", "The app's package or bundle id", ValueKind.OTHER),
        Option("--coverage", "Record which elements the steps touched"),
        Option("--update-screenshots", "Save every checked screen as its picture"),
        Option("--android-driver-mode", "uiautomator-shell or in-app-sdk", ValueKind.ANDROID_DRIVER),
        Option("--ios-driver-mode", "wda or in-app-sdk", ValueKind.IOS_DRIVER),
        Option("--android-cross-app-fallback", "Fall back to UIAutomator: on or off", ValueKind.ON_OFF),
        Option("--ios-auto-fallback", "Fall back to WDA: on or off", ValueKind.ON_OFF),
        Option("--mutate", "Measure how strong each flow is"),
        Option("--mutate-max", "Breaks per flow at most", ValueKind.OTHER),
        Option("--mutate-budget", "Total time for the breaks, e.g. 30m", ValueKind.OTHER),
        Option("--mutate-min-score", "Fail when a flow scores below N%", ValueKind.OTHER),
        Option("--mutate-units", "Break only these units: A,B", ValueKind.OTHER),
        Option("--mutate-ignore", "Elements never to break (a file)", ValueKind.OTHER),
        Option("--mutate-split", "split or each", ValueKind.MUTATE_SPLIT),
        Option("--zephyr", "Report the results to Zephyr Scale"),
    ) + zephyrOptions

    /** iOS-only flags, dropped when the host cannot run iOS. */
    private val iosFlags = setOf("--ios-physical", "--ios-driver-mode", "--ios-auto-fallback")

    private val deleteOptions = listOf(
        Option("--delete", "Delete them"),
    )

    /**
     * Completions for a command line cut at the cursor, or null when there
     * is nothing to offer.
     *
     * Returns null both when nothing matches and when the line names
     * another tool.
     */
    fun complete(
        line: String,
        index: ProjectIndex,
        iosEnabled: Boolean = HostOs.supportsIos,
    ): CompletionResult? {
        // Tokens are the finished words before the cursor; word is the one being typed and
        // wordStart is its offset in the line.
        val (tokens, word, wordStart) = tokenize(line)
        val context = CompletionContext(index, iosEnabled)
        val raw = when {
            // An empty or blank line offers nothing; "devscenario" is offered only once something
            // has been typed.
            tokens.isEmpty() ->
                listOf(Suggestion("devscenario", "Dev Scenario's command line")).takeIf { word.isNotEmpty() }
            // A line naming another tool gets no completions at all.
            tokens[0] != "devscenario" -> null
            tokens.size == 1 -> commands
            else -> completeCommand(tokens, word, context)
        }
        // Matching ignores case. A word already typed out in full offers nothing more, so a
        // finished "run" does not suggest itself again.
        val candidates = (raw ?: emptyList()).filter { match ->
            match.name.startsWith(word, ignoreCase = true) && match.name != word
        }
        // Nothing to offer comes back as null, never as an empty result.
        return if (candidates.isEmpty()) null else CompletionResult(wordStart, candidates)
    }

    /**
     * Completions after `devscenario <command>`. [tokens] hold the complete
     * words before the word being typed.
     */
    private fun completeCommand(
        tokens: List<String>,
        word: String,
        context: CompletionContext,
    ): List<Suggestion>? = when (tokens[1]) {
        "run" -> completeOptions(
            options = if (context.iosEnabled) allOptions else allOptions.filterNot { it.name in iosFlags },
            words = tokens.drop(2),
            word = word,
            context = context,
        )
        // `zephyr push` takes the project and the Zephyr flags, `zephyr
        // check` only the project.
        "zephyr" -> when (tokens.getOrNull(2)) {
            // No subcommand word is finished yet, so the subcommand itself is being typed.
            null -> listOf(
                Suggestion("push", "Report a run's results"),
                Suggestion("check", "Check the Zephyr setup"),
            )
            "push" -> completeOptions(zephyrPushOptions, tokens.drop(3), word, context)
            "check" -> completeOptions(listOf(projectOption), tokens.drop(3), word, context)
            else -> completeOptions(emptyList(), tokens.drop(3), word, context)
        }
        "suites" ->
            if (tokens.size == 2) listOf(Suggestion("check", "Fail when a scenario is in no suite"))
            else null
        "screenshots" -> if (tokens.size == 2) {
            listOf(Suggestion("unused", "Fail when a saved picture is unused"))
        } else {
            // tokens[2] is a finished subcommand here. Only "unused" takes --delete; any other
            // subcommand offers no flags.
            val options = if (tokens[2] == "unused") deleteOptions else emptyList()
            completeOptions(options, tokens.drop(3), word, context)
        }
        else -> null
    }

    /**
     * Completions for a command's flags, or for the value of the flag
     * before the cursor. [words] are the words after the command before
     * the one being typed.
     */
    private fun completeOptions(
        options: List<Option>,
        words: List<String>,
        word: String,
        context: CompletionContext,
    ): List<Suggestion>? {
        val previous = words.lastOrNull()
        // The previous word is a flag that takes a value. Typing "-" switches back to flag
        // completion, so "--suite --" lists flags rather than suites.
        val takesValue = options.firstOrNull { it.name == previous }?.value
            ?.takeIf { !word.startsWith("-") }
        // A free-form (OTHER) value gives an empty list, so nothing is offered after "--device ",
        // not even flags.
        if (takesValue != null) return completeValues(takesValue, context)
        // A typed word that is not a flag, such as a path, gets no suggestions.
        if (word.isNotEmpty() && !word.startsWith("-")) return null
        // Flags already on the line are dropped unless they may repeat; "--env" stays on offer
        // after use.
        return options
            .filter { it.repeats || it.name !in words }
            .map { Suggestion(it.name, it.hint) }
    }

    /** The names a flag's value can be, read from the project index. */
    private fun completeValues(kind: ValueKind, context: CompletionContext): List<Suggestion> {
        return when (kind) {
            ValueKind.SUITE -> context.index.suites.map { Suggestion(it, "suite") }
            ValueKind.PRESET -> context.index.presets.map { Suggestion(it, "run preset") }
            ValueKind.SCENARIO -> context.index.scenarios.map { Suggestion(it, "scenario or chain") }
            ValueKind.PROFILE -> context.index.profiles.map { Suggestion(it, "param profile") }
            // Without iOS support only "android" is offered.
            ValueKind.PLATFORM ->
                (if (context.iosEnabled) listOf("android", "ios", "both") else listOf("android"))
                    .map { Suggestion(it, "platform") }
            ValueKind.ANDROID_DRIVER -> listOf("uiautomator-shell", "in-app-sdk")
                .map { Suggestion(it, "Android driver") }
            ValueKind.IOS_DRIVER -> listOf("wda", "in-app-sdk")
                .map { Suggestion(it, "iOS driver") }
            ValueKind.MUTATE_SPLIT -> listOf("split", "each")
                .map { Suggestion(it, "how devices share the breaks") }
            ValueKind.ON_OFF -> listOf("on", "off").map { Suggestion(it, "") }
            // Free-form values have nothing to list.
            ValueKind.OTHER -> emptyList()
        }
    }

    /**
     * Splits a command line into the complete words before the word the
     * cursor is in, that word, and where it starts. Quotes group a word
     * with spaces.
     */
    fun tokenize(line: String): Triple<List<String>, String, Int> {
        val words = mutableListOf<String>()
        val current = StringBuilder()
        var wordStart = 0
        var quote: Char? = null
        // Example: for `devscenario run --suite "my s`, words are devscenario, run and --suite,
        // the word is `my s`, and wordStart is 24. That is the opening quote, so an inserted
        // completion replaces the quote as well.
        for ((index, char) in line.withIndex()) {
            when {
                // The closing quote is checked first, so the other quote character inside quotes
                // is kept literally, as in "it's".
                quote != null && char == quote -> quote = null
                quote != null -> current.append(char)
                // Quote characters are never part of the word. A closing quote does not end the
                // word either, so `a"b c"d` is the single word `ab cd`.
                char == '\'' || char == '"' -> quote = char
                char.isWhitespace() -> {
                    // Runs of whitespace add no empty words; wordStart still moves past each
                    // space.
                    if (current.isNotEmpty()) words += current.toString()
                    current.clear()
                    wordStart = index + 1
                }
                else -> current.append(char)
            }
        }
        // An unclosed quote keeps everything after it, spaces included, in the word being typed.
        return Triple(words, current.toString(), wordStart)
    }

    /**
     * What a picked completion inserts into the line: [name] at
     * [wordStart], followed by a space so the next flag can be typed
     * straight away.
     */
    fun insertCompletion(line: String, wordStart: Int, name: String, dialect: ShellDialect): String =
        line.substring(0, wordStart.coerceIn(0, line.length)) + quote(name, dialect) + " "

    /**
     * Quotes a completion for the shell the line is typed into.
     *
     * Only what needs protecting is quoted: a name made of letters, digits
     * and the dialect's safe characters is inserted as it is.
     */
    private fun quote(name: String, dialect: ShellDialect): String {
        val safe = when (dialect) {
            // Posix also leaves `,`, `@` and `%` unquoted. PowerShell and cmd give those
            // characters special meaning, so there they are quoted.
            ShellDialect.Posix -> "-_.,/=:@+%"
            ShellDialect.PowerShell, ShellDialect.Cmd -> "-_./=:+"
        }
        // isLetterOrDigit is Unicode-aware, so non-ASCII letters pass unquoted. An empty name is
        // always quoted, which keeps it as one argument.
        if (name.isNotEmpty() && name.all { it.isLetterOrDigit() || it in safe }) return name
        return when (dialect) {
            // Embedded single quotes close, escape and reopen the string.
            ShellDialect.Posix -> "'" + name.replace("'", "'\\''") + "'"
            // Inside PowerShell single quotes a quote is escaped by doubling it, so it's becomes
            // 'it''s'.
            ShellDialect.PowerShell -> "'" + name.replace("'", "''") + "'"
            // A quote inside a cmd argument is doubled.
            ShellDialect.Cmd -> "\"" + name.replace("\"", "\"\"") + "\""
        }
    }
}
