package service.m8

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3

// Content of the floating toolbar's call button.
internal object FloatingToolBarCallLambda: Function3<RowScope, Composer, Int, Unit> {
    /**
     * Skips only when composer is skipping and changed reports no argument change.
     */
    override fun invoke(button: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) != 16 || !composer.skipping)
        // The trailing numbers are defaults masks; only the text argument is set.
        Text("Call", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        else
        composer.skipToGroupEnd()
    }
}
