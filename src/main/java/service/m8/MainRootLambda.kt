package service.m8

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import io.sentry.compose.SentryModifier.sentryTag
import kotlin.jvm.functions.Function3
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal object MainRootLambda: Function3<ComposeContext, Composer, Int, Unit> {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int) {
        // Mark whether ctx changed when the caller has not said so.
        var dirty = changed
        // 4 marks ctx as changed and 2 as unchanged; an explicit value from the caller is kept.
        if ((changed and 0xe) == 0) dirty = changed or (if (composer.changed(ctx)) 4 else 2)
        // The 0x5b mask with 18 means every argument is known to be unchanged, so the body may be
        // skipped.
        if ((dirty and 0x5b) != 18 || !composer.skipping) {
            val contentCtx = ctx.content(Modifier.sentryTag("<anonymous>"))
            val modifier = Modifier.sentryTag("<anonymous>").then(ctx.modifier.fillMaxSize())
            // Full-size box that hosts the root view; the root view composes inside it as the box's
            // child.
            ComposeBuilder { _: ComposeContext ->
                Box(modifier) { RootView().Compose(contentCtx) }
                ComposeResult.ok
            }.Compose(ctx, composer, dirty)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
