package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Binding
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ComposeBuilder
import skip.ui.HStack
import skip.ui.View

internal class JobCardViewFloatingToolbarContent(private val view: JobCardView) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        // The binding lets the floating toolbar change the diary item counter held by the parent
        // view.
        FloatingToolBarView(view.viewModel, Binding<Int>({ view._diaryItemsChanged.wrappedValue }, { view._diaryItemsChanged.wrappedValue = it })).Compose(composectx)
        return ComposeResult.ok
    }
}

/**
 * The job card's floating toolbar; each button bumps diaryItemsChanged when it adds to the diary.
 */
internal class FloatingToolBarView(internal val viewModel: JobViewModel, private val _diaryItemsChanged: Binding<Int>): View {
    internal var diaryItemsChanged: Int
        get() = _diaryItemsChanged.wrappedValue
        set(newValue) {
            _diaryItemsChanged.wrappedValue = newValue
        }

    // The buttons side by side along the bottom of the card.
    override fun body(): View = HStack { ComposeBuilder(FloatingToolBarViewContent(this).content) }
}
