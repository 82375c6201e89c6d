package service.m8

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import io.sentry.compose.SentryModifier.sentryTag
import kotlin.jvm.functions.Function3
import skip.ui.ComposeContext

internal object MainRootLambda: Function3<ComposeContext, Composer, Int, Unit> {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int) {
        // Mark whether ctx changed when the caller has not said so.
        var dirty = changed
        // 4 marks ctx as changed and 2 as unchanged; an explicit value from the caller is kept.
        if ((changed and 0xe) == 0) dirty = changed or (if (composer.changed(ctx)) 4 else 2)
        // The 0x5b mask with 18 means every argument is known to be unchanged, so the body may be
        // skipped.
        if ((dirty and 0x5b) != 18 || !composer.skipping) {
            val tmpCtx = ctx.content(Modifier.sentryTag("<anonymous>"))
            val modifier = Modifier.sentryTag("<anonymous>").then(ctx.modifier.fillMaxSize())
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            // Full-size box layout node that hosts the root view.
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materializeModifier(modifier)
            val factory = ComposeUiNode.Constructor
            // A missing applier means this node cannot be emitted, so it fails here.
            if (composer.applier == null) invalidApplier()
            composer.startReusableNode()
            // A new node is created on the first insertion; on recomposition the existing node is
            // reused.
            if (composer.inserting) composer.createNode(factory) else composer.useNode()
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written only when inserting or when it differs from the remembered
            // one, which avoids redundant node updates.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materialized, ComposeUiNode.SetModifier)
            // The root view composes inside the node before endNode closes it, so it becomes the
            // box's child.
            RootView().Compose(tmpCtx, composer, RootView.`$stable` shl 3)
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
