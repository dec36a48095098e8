package app.cli

/**
 * What [CliCompleter.complete] offers: the [suggestions] for the word being
 * typed, which starts at [wordStart] in the line. A picked one goes in with
 * [CliCompleter.insertCompletion].
 */
data class CompletionResult(
    val wordStart: Int,
    val suggestions: List<Suggestion>,
)
