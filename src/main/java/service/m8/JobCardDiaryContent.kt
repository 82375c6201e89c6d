package service.m8

import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

// Diary list of the job, bound to the diary change counter of the card.
internal fun JobCardView.diaryContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        JobDiaryView(viewModel, diaryItemsChanged = Binding({ _diaryItemsChanged.wrappedValue }, { it -> _diaryItemsChanged.wrappedValue = it }))
            .Compose(composectx)
        ComposeResult.ok
    }
}
