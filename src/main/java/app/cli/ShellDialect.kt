/*
 * Names the three shells whose quoting rules insertCompletion tells apart.
 */
package app.cli

/** The shell a command line is typed into, which decides how a completion is quoted. */
enum class ShellDialect {
    Posix, PowerShell, Cmd,
}
