/*
 * Wraps BodyItemContent in linvokeComposable for the given view and always reports
 * ComposeResult.ok, whatever the inner content returns.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.linvokeComposable

internal class BodyContent(private val view: CheckListItemView) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        linvokeComposable {
            BodyItemContent(view)(composectx)
        }

        return ComposeResult.ok
    }
}
