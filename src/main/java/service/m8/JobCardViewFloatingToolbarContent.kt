package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Binding
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class JobCardViewFloatingToolbarContent(private val view: JobCardView) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        // The binding lets the floating toolbar change the diary item counter held by the parent
        // view.
        FloatingToolBarView(view.viewModel, Binding<Int>({ view._diaryItemsChanged.wrappedValue }, { view._diaryItemsChanged.wrappedValue = it })).Compose(composectx)
        return ComposeResult.ok
    }
}
