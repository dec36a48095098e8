/*
 * Checks CliCompleter against one fixed ProjectIndex. The names helper reduces a completion to its
 * suggestion names and passes a null result through unchanged. The tests cover word and flag
 * completion, tokenize's triple of finished words, partial word and start offset, and
 * insertCompletion's per-dialect quoting.
 */
package app.cli

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Jobs 1 to 3: completing, tokenizing and inserting through [CliCompleter]. */
class CliCompleterTest {

    /**
     * The space in "my suite" makes the insertion tests need quoting.
     */
    private val index = ProjectIndex(
        suites = listOf("smoke", "my suite"),
        presets = listOf("fast"),
        scenarios = listOf("login"),
        profiles = listOf("staging"),
    )

    private fun names(line: String, iosEnabled: Boolean = false) =
        CliCompleter.complete(line, index, iosEnabled)?.suggestions?.map { it.name }

    @Test
    fun completesALine() {
        val result = CliCompleter.complete("devscenario run --su", index, iosEnabled = false)
        // 16 is the length of "devscenario run ", so the partial word --su starts there.
        assertEquals(CompletionResult(16, listOf(Suggestion("--suite", "Run this suite of the project"))), result)
    }

    @Test
    fun tokenizesALine() {
        // "devscenario run --suite " is 24 characters long, so the open quote sits at 24 and the
        // partial word drops it.
        assertEquals(
            Triple(listOf("devscenario", "run", "--suite"), "my s", 24),
            CliCompleter.tokenize("devscenario run --suite \"my s"),
        )
    }

    @Test
    fun insertsACompletion() {
        // Everything from 24 onward, including the stray double quote, is replaced by the
        // Posix-quoted name and a space.
        assertEquals(
            "devscenario run --suite 'my suite' ",
            CliCompleter.insertCompletion("devscenario run --suite \"my s", 24, "my suite", ShellDialect.Posix),
        )
    }

    @Test
    fun offersTheToolThenItsCommandsAndNullWhenNothingFits() {
        assertEquals(listOf("devscenario"), names("dev"))
        assertEquals(listOf("run", "suites", "screenshots", "zephyr", "help"), names("devscenario "))
        // Matching ignores case, so RU finds run, yet the word run typed in full gets null, as do
        // unknown tools and help's arguments.
        assertEquals(listOf("run"), names("devscenario RU"))
        assertNull(names(""))
        assertNull(names("   "))
        assertNull(names("git st"))
        assertNull(names("devscenario run"))
        assertNull(names("devscenario run --suite zz"))
        assertNull(names("devscenario help "))
    }

    @Test
    fun dropsUsedFlagsButKeepsRepeatingOnes() {
        // --fail-fast is dropped once it has been used, while --env stays because it may repeat.
        val offered = names("devscenario run --fail-fast --env A=1 --")!!
        assertEquals(false, "--fail-fast" in offered)
        assertEquals(true, "--env" in offered)
        assertEquals(true, "--suite" in offered)
    }

    @Test
    fun listsTheValuesThatAFlagTakes() {
        // Names from the index keep the index's order, while driver modes, split modes and on/off
        // are fixed lists.
        assertEquals(listOf("smoke", "my suite"), names("devscenario run --suite "))
        assertEquals(listOf("fast"), names("devscenario run --preset "))
        assertEquals(listOf("login"), names("devscenario run --scenario "))
        assertEquals(listOf("staging"), names("devscenario run --profile "))
        assertEquals(listOf("uiautomator-shell", "in-app-sdk"), names("devscenario run --android-driver-mode "))
        assertEquals(listOf("wda", "in-app-sdk"), names("devscenario run --ios-driver-mode ", iosEnabled = true))
        assertEquals(listOf("split", "each"), names("devscenario run --mutate-split "))
        assertEquals(listOf("on", "off"), names("devscenario run --ios-auto-fallback ", iosEnabled = true))
    }

    @Test
    fun aDashAfterAValueFlagListsFlagsAgain() {
        // A word starting with -- after a value flag is read as a new flag, so the suite names are
        // not offered.
        val offered = names("devscenario run --suite --")!!
        assertEquals(true, "--preset" in offered)
        assertEquals(false, "smoke" in offered)
    }

    @Test
    fun offersNothingForFreeFormValuesOrPlainWords() {
        // Free-form values such as --device and plain words have no list, so both give null.
        assertNull(names("devscenario run --device "))
        assertNull(names("devscenario run some/path"))
    }

    @Test
    fun offersIosFlagsAndPlatformsOnlyWhereIosRuns() {
        // Without iOS no flag starts with --ios and --platform offers only android.
        assertNull(names("devscenario run --ios"))
        assertEquals(listOf("android"), names("devscenario run --platform "))
        assertEquals(
            listOf("--ios-physical", "--ios-driver-mode", "--ios-auto-fallback"),
            names("devscenario run --ios", iosEnabled = true),
        )
        assertEquals(listOf("android", "ios", "both"), names("devscenario run --platform ", iosEnabled = true))
    }

    @Test
    fun completesSubcommandsAndTheirFlags() {
        assertEquals(listOf("push", "check"), names("devscenario zephyr "))
        assertEquals(
            listOf("--project", "--pretty", "--zephyr-cycle", "--zephyr-cycle-name", "--zephyr-dry-run", "--zephyr-strict"),
            names("devscenario zephyr push --"),
        )
        assertEquals(listOf("--project"), names("devscenario zephyr check --"))
        // An unknown subcommand gets nothing, and so does a flag that has already been used, such
        // as --delete.
        assertNull(names("devscenario zephyr other --"))
        assertEquals(listOf("check"), names("devscenario suites "))
        assertNull(names("devscenario suites check "))
        assertEquals(listOf("unused"), names("devscenario screenshots "))
        assertEquals(listOf("--delete"), names("devscenario screenshots unused "))
        assertNull(names("devscenario screenshots unused --delete "))
        assertNull(names("devscenario screenshots other "))
    }

    @Test
    fun quotesOnlyWhatTheDialectNeeds() {
        // wordStart 2 is the end of "x ", so the name is simply appended with its trailing space.
        fun insert(name: String, dialect: ShellDialect) = CliCompleter.insertCompletion("x ", 2, name, dialect)
        for (dialect in ShellDialect.values()) {
            assertEquals("x a-b_c.d/e=f:g+h ", insert("a-b_c.d/e=f:g+h", dialect))
            assertEquals("x café ", insert("café", dialect))
        }
        // Posix leaves comma, @ and % bare, while PowerShell and Cmd quote them.
        assertEquals("x a,b@c% ", insert("a,b@c%", ShellDialect.Posix))
        assertEquals("x 'a,b@c%' ", insert("a,b@c%", ShellDialect.PowerShell))
        assertEquals("x \"a,b@c%\" ", insert("a,b@c%", ShellDialect.Cmd))
        // Posix closes the quote, escapes the apostrophe and reopens, PowerShell doubles the
        // apostrophe, and Cmd doubles double quotes.
        assertEquals("x 'it'\\''s' ", insert("it's", ShellDialect.Posix))
        assertEquals("x 'it''s' ", insert("it's", ShellDialect.PowerShell))
        assertEquals("x \"say \"\"hi\"\"\" ", insert("say \"hi\"", ShellDialect.Cmd))
        // An empty name is still written as a pair of quotes, so it stays one argument.
        assertEquals("x '' ", insert("", ShellDialect.Posix))
        assertEquals("x '' ", insert("", ShellDialect.PowerShell))
        assertEquals("x \"\" ", insert("", ShellDialect.Cmd))
    }

    @Test
    fun tokenizeGroupsQuotedWords() {
        // An unclosed quote makes everything after it, spaces included, the partial word starting
        // at 2.
        assertEquals(Triple(listOf("a"), "b c d", 2), CliCompleter.tokenize("a 'b c d"))
        // Quoted and bare pieces that touch join into one word, so a"b c"d becomes "ab cd". The
        // trailing space leaves an empty partial word at 16, the full length of the line.
        assertEquals(Triple(listOf("ab cd", "it's"), "", 16), CliCompleter.tokenize("a\"b c\"d  \"it's\" "))
    }
}
