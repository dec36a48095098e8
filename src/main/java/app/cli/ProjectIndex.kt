package app.cli

/**
 * The names in a project that flags take as values: its suites, run
 * presets, scenarios (chains included) and param profiles.
 */
data class ProjectIndex(
    val suites: List<String>,
    val presets: List<String>,
    val scenarios: List<String>,
    val profiles: List<String>,
)
