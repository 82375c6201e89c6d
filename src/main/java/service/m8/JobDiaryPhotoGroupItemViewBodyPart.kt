/*
 * Builds the body of a job-diary photo group row: an icon beside a leading-aligned column holding
 * a heading, a gray subtitle and a row of at most three photo thumbnails. Every value shown (icon
 * name, heading, subtitle, URL list, cell size) is read from the wrapped item view each time
 * body() runs, so the part keeps no state of its own. Each thumbnail loads asynchronously with a
 * progress indicator as placeholder, and the third one gets a "+N" overlay when the item has more
 * URLs than are shown.
 */
package service.m8

import androidx.compose.runtime.remember
import skip.foundation.Bundle
import skip.ui.AsyncImage
import skip.ui.Alignment
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.Font
import skip.ui.ForEach
import skip.ui.HStack
import skip.ui.HorizontalAlignment
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.ProgressView
import skip.ui.Rectangle
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.VStack
import skip.ui.VerticalAlignment
import skip.ui.View
import skip.ui.ZStack

/**
 * Wraps the item view so its body can be built here. The item supplies every input, including the
 * cell size that each thumbnail, the badge and the thumbnail row all share.
 */
internal class JobDiaryPhotoGroupItemViewBodyPart(val item: JobDiaryPhotoGroupItemView) {

    fun body(): View {
        return ComposeBuilder {
            // The icon is framed at 36 by 36. The negative padding then shrinks the space it takes
            // in layout by 4 points on each horizontal side and 6 on each vertical side.
            composectx: ComposeContext ->
            Image(item.iconName, bundle = Bundle.module).resizable().aspectRatio(contentMode = ContentMode.fit).frame(width = 36.0, height = 36.0).padding(Edge.Set.horizontal, -4.0).padding(Edge.Set.vertical, -6.0).Compose(composectx)
            VStack(alignment = HorizontalAlignment.leading) {
                ComposeBuilder {
                    composectx: ComposeContext ->
                    val heading: String = if (item.urls.count > 1) {
                            "${item.urls.count} ${item.heading}"
                        } else {
                            // With one URL or none, the heading is shown unchanged. With five URLs
                            // and heading "Photos", the count is prefixed and it reads "5 Photos".
                            item.heading
                        }
                    // Keying remember on the heading string keeps the same localized key across
                    // recompositions and rebuilds it only when the heading text changes.
                    Text(remember(heading) {
                        {
                            val str = LocalizedStringKey.StringInterpolation(0, 0)
                            str.appendInterpolation(heading)
                            LocalizedStringKey(str)
                        }
                    }.invoke()).Compose(composectx)
                    // Unlike the heading, the subtitle key is not remembered, so it is rebuilt on
                    // every composition.
                    val subtitleStr = LocalizedStringKey.StringInterpolation(0, 0)
                    subtitleStr.appendInterpolation(item.subtitle)
                    Text(LocalizedStringKey(subtitleStr)).foregroundColor(Color.gray).Compose(composectx)
                    // The row is top-aligned, and its height is fixed to one cell height by the
                    // frame applied after the closure.
                    HStack(alignment = VerticalAlignment.top) {
                        ComposeBuilder {
                            composectx: ComposeContext ->
                            ForEach(item.urls.prefix(3), id = { it }) { url ->
                                ComposeBuilder {
                                    // Each URL in the first three is its own ForEach id.
                                    // scaledToFill plus the fixed frame makes every image cover a
                                    // cell of exactly cellWidth by cellHeight.
                                    composectx: ComposeContext ->
                                    AsyncImage(url, content = { image: Image ->
                                        ComposeBuilder {
                                            composectx: ComposeContext ->
                                            image.resizable().Compose(composectx)
                                            ComposeResult.ok
                                        }
                                    }, placeholder = {
                                        ComposeBuilder {
                                            composectx: ComposeContext ->
                                            ProgressView().Compose(composectx)
                                            ComposeResult.ok
                                        }
                                    }).scaledToFill().frame(width = item.cellWidth, height = item.cellHeight).overlay {
                                        ComposeBuilder {
                                            composectx: ComposeContext ->
                                            // The third thumbnail carries a "+N" badge when more photos exist than are shown.
                                            val plusCount: Int = item.urls.count - 3
                                            val index: Int? = item.urls.firstIndex(of = url)
                                            // A missing index counts as 0. With seven URLs,
                                            // plusCount is 4, so the thumbnail at index 2 shows
                                            // "+4". With exactly three URLs, plusCount is 0 and no
                                            // badge is drawn.
                                            if ((index ?: 0) == 2 && plusCount > 0) {
                                                ZStack {
                                                    ComposeBuilder {
                                                        composectx: ComposeContext ->
                                                        Rectangle().fill(Color.gray.opacity(0.6)).frame(width = item.cellWidth, height = item.cellHeight).Compose(composectx)
                                                        // The count is drawn in white title font on a 40
                                                        // percent black backing and centered in a frame the
                                                        // size of the cell. The key is rebuilt only when
                                                        // plusCount changes.
                                                        Text(remember(plusCount) {
                                                            {
                                                                val str = LocalizedStringKey.StringInterpolation(0, 0)
                                                                str.appendLiteral("+")
                                                                str.appendInterpolation(plusCount)
                                                                LocalizedStringKey(str)
                                                            }
                                                        }.invoke()).foregroundColor(Color.white).font(Font.title).padding(Edge.Set.vertical, 6.0).padding(Edge.Set.horizontal, 6.0).background(Color.black.opacity(0.4)).frame(width = item.cellWidth, height = item.cellHeight, alignment = Alignment.center).Compose(composectx)
                                                        ComposeResult.ok
                                                    }
                                                }.Compose(composectx)
                                            }
                                            ComposeResult.ok
                                        }
                                    }.Compose(composectx)
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)
                            ComposeResult.ok
                        }
                    }.frame(height = item.cellHeight).Compose(composectx)
                    // The trailing spacer takes the leftover vertical space in the column, which
                    // keeps the heading, subtitle and thumbnails at its top.
                    Spacer().Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
            ComposeResult.ok
        }
    }
}
