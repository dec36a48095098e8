package app.cli

/** One completion: the [name] inserted into the line and the [hint] shown beside it. */
data class Suggestion(
    val name: String,
    val hint: String,
)
