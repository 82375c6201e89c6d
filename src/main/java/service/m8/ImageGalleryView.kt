/*
 * Shows a swipeable gallery of image attachments, one at a time, with a title such as "2 of 5", a
 * share link for the current image and detail and progress content for it. The constructor wraps
 * each attachment in an item, and body builds the screen from the selected index. That index lives
 * in a State that ComposeContent swaps for a remembered copy before body runs. Swipe gestures
 * change the index, and every item's download starts when the view appears.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.Attachment
import skip.lib.Array
import skip.lib.MutableStruct
import skip.lib.arrayOf
import skip.lib.max
import skip.lib.min
import skip.lib.sref
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DragGesture
import skip.ui.LocalizedStringKey
import skip.ui.ShareLink
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

internal class ImageGalleryView : View, MutableStruct {
    internal var items: Array<ImageGallaryItem> = arrayOf()
        get() = field.sref({ this.items = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }
    private var selectedIndex: Int
        get() = _selectedIndex.wrappedValue
        set(newValue) {
            _selectedIndex.wrappedValue = newValue
        }
    private var _selectedIndex: State<Int>

    /**
     * Attachments are wrapped in their original order, so an index into items is the same as an
     * index into attachments.
     */
    internal constructor(attachments: Array<Attachment>, selectedIndex: Int) {
        this._selectedIndex = State(selectedIndex)
        for (attachment in attachments.sref()) {
            items.append(ImageGallaryItem(attachment))
        }
    }

    internal val selectedItem: ImageGallaryItem?
        get() {
            // Any index outside 0 up to count - 1 gives null, and body then puts nothing inside
            // the stack.
            if (!items.indices.contains(selectedIndex)) {
                return null
            }
            return items[selectedIndex]
        }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val selected = max(0, min(selectedIndex, items.count - 1))
            VStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    if (selectedItem != null) {
                        ComposeBuilder(ImageGalleryDetailContent(this@ImageGalleryView)).Compose(composectx)
                        ComposeBuilder(ImageGalleryProgressContent(this@ImageGalleryView)).Compose(composectx)
                    }
                    ComposeResult.ok
                }
            }
            .navigationTitle(LocalizedStringKey({
                val str = LocalizedStringKey.StringInterpolation(0, 0)
                str.appendInterpolation(selected + 1)
                str.appendLiteral(" of ")
                str.appendInterpolation(items.count)
                str
            }()))
            .onAppear { ->
                for (item in items.sref()) {
                    // Every download starts on appear, not just the selected one, so swiping to
                    // another image does not wait for its download to begin.
                    item.download()
                }
            }
            .toolbar { ->
                ComposeBuilder { composectx: ComposeContext ->
                    val link = service.m8.data.Item.generateChatLink(selectedItem?.attachment?.UUID)
                    ShareLink(item = link).Compose(composectx)
                    ComposeResult.ok
                }
            }
            .gesture(
                // A mostly horizontal swipe moves to the previous or next image
                DragGesture().onEnded { value ->
                    if (value.translation.width > 0.0 && selectedIndex > 0) {
                        // Dragging by (80, 20) moves back one image, since 20 < 80; dragging by
                        // (-80, -20) moves forward, since -20 > -80.
                        if (value.translation.height < value.translation.width) {
                            selectedIndex -= 1
                        }
                    } else if (value.translation.width < 0.0 && selectedIndex < items.count - 1) {
                        if (value.translation.height > value.translation.width) {
                            selectedIndex += 1
                        }
                    }
                }
            )
            .Compose(composectx)
            ComposeResult.ok
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable keeps the State object across recompositions through the context's
        // saver, so the constructor's index only seeds the first composition.
        val rememberedselectedIndex by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Int>, Any>) { mutableStateOf(_selectedIndex) }
        // Swapping the field means selectedIndex reads and writes the remembered state from here
        // on.
        _selectedIndex = rememberedselectedIndex

        super.ComposeContent(composectx)
    }

    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as ImageGalleryView
        // The copy gets its own State holding the current index rather than sharing the
        // original's.
        this._selectedIndex = State(copy.selectedIndex)
        this.items = copy.items
    }

    /**
     * These are the MutableStruct hooks that willmutate and didmutate in the items setter use;
     * scopy copies through the private constructor.
     */
    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = ImageGalleryView(this as MutableStruct)
}
