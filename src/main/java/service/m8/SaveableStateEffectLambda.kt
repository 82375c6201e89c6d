package service.m8

import androidx.compose.runtime.Composer
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.saveable.SaveableStateHolder
import kotlin.jvm.functions.Function2
import skip.ui.ComposeContext

internal class SaveableStateEffectLambda(private val saveableStateHolder: SaveableStateHolder): Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Recomposes unless the composer may skip and changed shows no change.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            PresentationRootView(ComposeContext(), composer, 0)
            // After each composition, clear the state saved under the key `true`.
            SideEffect({ saveableStateHolder.removeState(true) }, composer, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
