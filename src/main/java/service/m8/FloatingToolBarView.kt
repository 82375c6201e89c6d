package service.m8

import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.View

/**
 * The job card's floating toolbar; each button bumps diaryItemsChanged when it adds to the diary.
 */
internal class FloatingToolBarView(internal val viewModel: JobViewModel, private val _diaryItemsChanged: Binding<Int>): View {
    internal var diaryItemsChanged: Int
        get() = _diaryItemsChanged.wrappedValue
        set(newValue) {
            _diaryItemsChanged.wrappedValue = newValue
        }

    override fun body(): View = ComposeBuilder(FloatingToolBarViewContent(this).content)
}
