package service.m8

import androidx.compose.runtime.Composable

import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Group
import skip.ui.View

/**
 * Wraps the view in a Group so either branch yields one view; a null background color leaves the
 * view exactly as it was.
 */
fun View.LargeButtonStyle(backgroundColor: Color? = null): View {
    return Group {
        ComposeBuilder { composectx: ComposeContext ->
            // Without a background color the view is shown unstyled
            if (backgroundColor != null) {
                this.modifier(LargeButtonStyleModifier(backgroundColor)).Compose(composectx)
            } else {
                this.Compose(composectx)
            }
            ComposeResult.ok
        }
    }
}
