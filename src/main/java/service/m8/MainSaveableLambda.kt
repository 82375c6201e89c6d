package service.m8

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import kotlin.jvm.functions.Function2

internal object MainSaveableLambda: Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) != 2 || !composer.skipping) {
            // The holder is remembered, so the same one survives recomposition.
            val saveableStateHolder = rememberSaveableStateHolder(composer, 0)
            // The content is keyed by true, which is the same key SaveableStateEffectLambda
            // clears.
            saveableStateHolder.SaveableStateProvider(true, rememberComposableLambda(-1609998420, true, SaveableStateEffectLambda(saveableStateHolder), composer, 54), composer, 566)
        }
        else composer.skipToGroupEnd()
    }
}
