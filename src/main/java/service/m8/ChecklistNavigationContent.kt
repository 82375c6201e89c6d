package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationLink

// Link from the description summary row to the description editor.
internal fun JobCardView.checklistNavigationContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        NavigationLink({
            // The first block is the destination that opens on tap, and the second block is the
            // row shown in the list.
            descriptionFieldContent()
        }, {
            checklistSummaryRowContent()
        })
            .Compose(composectx)
        ComposeResult.ok
    }
}
