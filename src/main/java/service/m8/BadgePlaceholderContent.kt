/*
 * Fills a badge slot with a progress indicator while BadgeIconContent's image is still loading;
 * being an object, it holds no state and one instance is shared.
 */
package service.m8

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

internal object BadgePlaceholderContent: ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        ProgressView().Compose(composectx)
        return ComposeResult.ok
    }
}
