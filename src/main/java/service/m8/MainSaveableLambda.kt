/*
 * Unless the composer can skip, remembers a saveable state holder and opens a
 * SaveableStateProvider under the key true, then runs SaveableStateEffectLambda inside it with
 * that same holder.
 */
package service.m8

import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import kotlin.jvm.functions.Function2
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal object MainSaveableLambda: Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips only when the masked changed value equals 2 and the composer allows skipping;
        // otherwise the body runs.
        if ((changed and 0xb) != 2 || !composer.skipping) {
            ComposeBuilder { _: ComposeContext ->
                val saveableStateHolder = rememberSaveableStateHolder()
                // Passing changed as 0 means 0 and 0xb is 0, never 2, so the inner lambda always
                // runs its body.
                saveableStateHolder.SaveableStateProvider(true) { SaveableStateEffectLambda(saveableStateHolder).invoke(currentComposer, 0) }
                ComposeResult.ok
            }.Compose(ComposeContext(), composer, changed)
        }
        else composer.skipToGroupEnd()
    }
}
