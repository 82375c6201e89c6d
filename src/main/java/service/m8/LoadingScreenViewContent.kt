/*
 * Draws the first-sync loading screen: a white "Please Wait" title, the spinning logo, a fixed
 * sync message and a progress indicator chosen from view.syncProgress.progress. At one percent or
 * below it shows an indeterminate white spinner; above that it shows a blue determinate bar sized
 * to half the width this screen's geometry reader is given.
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

internal class LoadingScreenViewContent(private val view: LoadingScreenView): View {
    @Composable override fun Compose(context: ComposeContext): ComposeResult {
        Spacer().Compose(context)
        Text(LocalizedStringKey("Please Wait")).font(Font.title).foregroundColor(Color.white).frame(maxWidth = Double.infinity).Compose(context)

        SpinningLogoView().Compose(context)

        Spacer().Compose(context)
        Text(LocalizedStringKey("ServiceM8 is syncing for the first time.")).foregroundColor(Color.white).Compose(context)
        Spacer().Compose(context)

        // Unlike the generic screen, the geometry proxy is read here, so the bar width can follow
        // the space the reader receives.
        GeometryReader { geometry: GeometryProxy ->
            ComposeBuilder { composectx: ComposeContext ->
                HStack {
                    ComposeBuilder { composectx: ComposeContext ->
                        Spacer().Compose(composectx)
                        // Determinate progress bar once syncing has measurably started
                        if (view.syncProgress.progress > 0.01) {
                            // Example: progress 0.3 in a reader 400 wide gives a padded bar 200
                            // wide filled to 30%, while a value of exactly 0.01 still takes the
                            // spinner branch.
                            ProgressView(value = view.syncProgress.progress).tint(Color.blue).frame(width = geometry.size.width * 0.5).padding().Compose(composectx)
                        } else {
                            ProgressView().tint(Color.white).Compose(composectx)
                        }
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
