/*
 * Defines three debug tab choices and exposes them as a Kotlin EnumEntries list in declaration
 * order.
 */
package app.cli;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DebugTab {
    Logs,
    Network,
    Terminal;

    private static final EnumEntries<DebugTab> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DebugTab> getEntries() {
        return entries;
    }
}
