/*
 * Compares DebugTab's entries with an ordered list, which fixes both the number of tabs and their
 * order.
 */
package app.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 4: the debug panel's tabs, in declaration order. */
class DebugTabTest {

    @Test
    void namesTheTabsInOrder() {
        assertEquals(List.of(DebugTab.Logs, DebugTab.Network, DebugTab.Terminal), DebugTab.getEntries());
    }
}
