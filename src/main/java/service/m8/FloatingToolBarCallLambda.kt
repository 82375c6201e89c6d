package service.m8

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

// Content of the floating toolbar's call button.
internal object FloatingToolBarCallLambda: Function3<RowScope, Composer, Int, Unit> {
    /**
     * Skips only when composer is skipping and changed reports no argument change.
     */
    override fun invoke(button: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) != 16 || !composer.skipping)
        // Only the text argument is set; the rest keep their defaults.
        ComposeBuilder { _: ComposeContext -> Text("Call"); ComposeResult.ok }.Compose(ComposeContext(), composer, changed)
        else
        composer.skipToGroupEnd()
    }
}
