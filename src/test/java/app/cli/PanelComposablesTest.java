/*
 * Composes the panel slot under a real Recomposer with Example's counting applier, then disposes
 * the composition before cancelling the recomposer.
 */
package app.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import androidx.compose.runtime.Composition;
import androidx.compose.runtime.CompositionKt;
import androidx.compose.runtime.Recomposer;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.jupiter.api.Test;

/** Job 5: the panel's slot composes under the Compose runtime. */
class PanelComposablesTest {

    @Test
    void composesTheEmptyPanel() {
        Recomposer recomposer = new Recomposer(EmptyCoroutineContext.INSTANCE);
        Example.NodeCounter applier = new Example.NodeCounter();
        Composition composition = CompositionKt.Composition(applier, recomposer);
        composition.setContent(PanelComposables.INSTANCE.getPanelLambda());
        // The slot emits no nodes into the applier.
        assertEquals(0, applier.nodes);
        // A first composition that left pending invalidations would recompose again; none must
        // remain.
        assertFalse(composition.getHasInvalidations());
        composition.dispose();
        recomposer.cancel();
    }
}
