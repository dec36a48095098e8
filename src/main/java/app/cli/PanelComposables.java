/*
 * Holds one composable lambda, built once when the class loads, wrapping a body that draws
 * nothing; callers get it from the singleton's getter.
 */
package app.cli;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PanelComposables {
    public static final PanelComposables INSTANCE = new PanelComposables();
    /**
     * Uses the same key as renderPanel's FunctionKeyMeta; false creates the instance untracked.
     */
    private static Function2<Composer, Integer, Unit> panelLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(-74293613,
            false, (Function2<Composer, Integer, Unit>) (composer, changed) -> renderPanel(composer, changed));

    public final Function2<Composer, Integer, Unit> getPanelLambda() {
        return panelLambda;
    }

    // Empty composable body: only skips the group when recomposition is not required.
    @Composable
    @FunctionKeyMeta(key = -74293613, startOffset = 2070, endOffset = 2072)
    private static final Unit renderPanel(Composer composer, int changed) {
        // Skipping is allowed only when the low two bits of changed equal 2; bit 0 is passed as
        // flags.
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
