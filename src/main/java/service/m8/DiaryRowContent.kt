/*
 * Arranges the diary header's icon, title, spacer and badge in one row, centred vertically.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.VerticalAlignment

internal fun JobCardView.diaryRowContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        HStack(alignment = VerticalAlignment.center) {
            // The builder's items become the stack's children.
            diaryBadgeContent()
        }
            .Compose(composectx)
        ComposeResult.ok
    }
}
