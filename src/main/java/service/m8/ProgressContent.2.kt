package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal object ProgressContent: (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-163150932)
        ProgressView().Compose(ctx, composer, (ProgressView.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
