/*
 * Composes PresentationRootView and registers a SideEffect on the holder passed in by
 * MainSaveableLambda. The key true that it removes is the same key under which
 * MainSaveableLambda's provider saves state.
 */
package service.m8

import androidx.compose.runtime.Composer
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.saveable.SaveableStateHolder
import kotlin.jvm.functions.Function2
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class SaveableStateEffectLambda(private val saveableStateHolder: SaveableStateHolder): Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When called from MainSaveableLambda with changed 0, 0 and 0xb is 0, not 2, so this
        // branch always runs there.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            ComposeBuilder { _: ComposeContext ->
                PresentationRootView(ComposeContext())
                // After each composition, clear the state saved under the key `true`.
                SideEffect { saveableStateHolder.removeState(true) }
                ComposeResult.ok
            }.Compose(ComposeContext(), composer, changed)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
