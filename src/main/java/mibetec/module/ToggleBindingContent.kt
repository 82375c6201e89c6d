package mibetec.module

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/**
 * Sheet content that hands LoginSheetView a binding to loginView.userLoginBinding.
 */
internal class ToggleBindingContent(private val loginView: LoginView): (ComposeContext, Composer, Int) -> ComposeResult {
    fun render(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(-934489826)
        // Reads and writes go through loginView on every access rather than copying the value, so
        // edits made inside LoginSheetView land in loginView's binding.
        fun readvalue(): Boolean {
            return loginView.userLoginBinding.wrappedValue
        }
        fun writevalue(newValue: Boolean) {
            loginView.userLoginBinding.wrappedValue = newValue
        }
        LoginSheetView(skip.ui.Binding({ readvalue() }, { writevalue(it) })).Compose(composectx, composer, changed and 0b1110 or 0x40)
        val tmpreturn = skip.ui.ComposeResult.ok
        composer.endReplaceableGroup()
        return tmpreturn
    }

    override operator fun invoke(p1: ComposeContext, p2: Composer, p3: Int): ComposeResult = render(p1, p2, p3)
}
