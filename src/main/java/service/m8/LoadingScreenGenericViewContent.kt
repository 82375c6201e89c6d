/*
 * Builds a loading screen that emits, in order, a white "Please Wait" title, the spinning logo,
 * the caller's text from view.message and a centered indeterminate white progress spinner, with
 * spacers between them so free space is shared around each part. It keeps no state of its own;
 * everything it shows comes from the wrapped LoadingScreenGenericView.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.lib.infinity
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.GeometryProxy
import skip.ui.GeometryReader
import skip.ui.HStack
import skip.ui.LocalizedStringKey
import skip.ui.ProgressView
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.View

private class LoadingScreenGenericViewContent(private val view: LoadingScreenGenericView): View {
    @Composable override fun Compose(context: ComposeContext): ComposeResult {
        Spacer().Compose(context)
        Text(LocalizedStringKey("Please Wait")).font(Font.title).foregroundColor(Color.white).frame(maxWidth = Double.infinity).Compose(context)

        SpinningLogoView().Compose(context)

        Spacer().Compose(context)
        Text(view.message).foregroundColor(Color.white).Compose(context)

        Spacer().Compose(context)
        // The geometry proxy is ignored here; the reader only hosts the row, whose spacers on both
        // sides push the spinner to the horizontal middle.
        GeometryReader { _: GeometryProxy ->
            ComposeBuilder { composectx: ComposeContext ->
                HStack {
                    ComposeBuilder { composectx: ComposeContext ->
                        Spacer().Compose(composectx)
                        ProgressView().tint(Color.white).Compose(composectx)
                        Spacer().Compose(composectx)
                        ComposeResult.ok
                    }
                }.Compose(composectx)
                ComposeResult.ok
            }
        }.Compose(context)
        Spacer().Compose(context)
        return ComposeResult.ok
    }
}
