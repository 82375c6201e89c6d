/*
 * Draws the sign-in screen as one column of content: a spacer, a logo chosen by colour scheme,
 * another spacer, a Sign In button and a Try for Free button, composed in that order inside one
 * replaceable group. Sign In calls loginView.setLoggedIn(true). The sheet attached to that button
 * is shown while loginView.loggedInState is true, because its binding reads and writes that state
 * on each access. The sheet body is ToggleBindingContent, which passes loginView's
 * userLoginBinding to LoginSheetView. The class is itself a function of (ComposeContext, Composer,
 * Int), and invoke only forwards to render.
 */
package mibetec.module

import android.content.Context
import androidx.compose.runtime.Composer
import service.m8.uikit.appTint
import skip.foundation.Bundle
import skip.lib.infinity
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Image
import skip.ui.View

internal class AuthScreenContent(
    private val loginView: LoginView,
    private val context: Context
): (ComposeContext, Composer, Int) -> ComposeResult {
    fun render(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {

        // endReplaceableGroup must run before render returns. A return or throw between the two
        // calls would leave the composer's groups unbalanced.
        composer.startReplaceableGroup(1210355596)
        skip.ui.Spacer()
            .Compose(composectx, composer, (skip.ui.Spacer.`$stable` shl 3) or (changed and 0b1110))

        // Only the dark scheme picks the dark asset; any other scheme, light included, picks the
        // other logo.
        val logoName = if (loginView.colorScheme == skip.ui.ColorScheme.dark) "ServiceM8_logo_dark" else "ServiceM8_Logo_smaller"
        // Bundle.module resolves the image from this module's own resources. It is scaled to fit
        // the full available width less the horizontal padding.
        Image(logoName, Bundle.module)
            .resizable()
            .scaledToFit()
            .padding(skip.ui.Edge.Set.horizontal)
            .frame(maxWidth = Double.infinity)
            .Compose(composectx, composer, changed and 0b1110 or 0x40)

        skip.ui.Spacer()
            .Compose(composectx, composer, (skip.ui.Spacer.`$stable` shl 3) or (changed and 0b1110))

        // When the sheet is dismissed it writes false through the setter, so loggedInState follows
        // it back down. The overlay draws the rounded outline over the full-width label.
        Button({ loginView.setLoggedIn(true) }, { signInLabelView() })
            .frame(maxWidth = Double.infinity)
            .overlay { outlineView() }
            .sheet(Binding({ loginView.loggedInState.wrappedValue }, { loginView.loggedInState.wrappedValue = it })) { sheetView(loginView) }
            .Compose(composectx, composer, changed and 0b1110 or 0x40)


        // Registration happens outside the app: the tap opens the sign-up web page through
        // IntentUtility.openInBrowser and changes no state in loginView.
        skip.ui.Button({
            service.m8.IntentUtility.openInBrowser(
                context,
                "https://www.jobline.example/register"
            )
        }, { tryForFreeView() })
            .frame(maxWidth = Double.infinity)
                .background(skip.ui.Color.appTint)
            .cornerRadius(skip.lib.Double(4))
                .Compose(composectx, composer, changed and 0b1110 or 0x40)

        // The result is kept in a local variable so that the group is closed before the value is
        // returned.
        val tmpreturn = skip.ui.ComposeResult.ok
        composer.endReplaceableGroup()
        return tmpreturn
    }

    override operator fun invoke(p1: ComposeContext, p2: Composer, p3: Int): ComposeResult = render(p1, p2, p3)

    private fun signInLabelView(): View {
        return ComposeBuilder(SignInLabelContent)
    }

    private fun outlineView(): View {
        return ComposeBuilder(OutlineShapeContent)
    }

    /**
     * The sheet content gets loginView passed in explicitly, and ToggleBindingContent reads its
     * binding again on every access.
     */
    private fun sheetView(loginView: LoginView): View {
        return ComposeBuilder(ToggleBindingContent(loginView))
    }

    private fun tryForFreeView(): View {
        return ComposeBuilder(TryForFreeLabelContent)
    }

}
