package app.cli

/**
 * The names in a project that flags take as values: its suites, run
 * presets, scenarios (chains included) and param profiles.
 */
data class ProjectIndex(
    val suites: List<String> = emptyList(),
    val presets: List<String> = emptyList(),
    val scenarios: List<String> = emptyList(),
    val profiles: List<String> = emptyList(),
)
