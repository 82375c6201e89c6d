/*
 * Lays out a horizontal strip made of one text cell followed by one thumbnail per photo URL. The
 * constructor fixes the cell size at 88 by 88. The body nests ComposeBuilder closures: each one
 * composes its children into the given context in order, then returns ComposeResult.ok.
 * IdentifiableString wraps a plain string so that it can serve as an Identifiable value.
 */
package service.m8

import skip.foundation.URL
import skip.lib.Array
import skip.lib.Identifiable
import skip.lib.sref
import skip.ui.Alignment
import skip.ui.AsyncImage
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.ForEach
import skip.ui.HStack
import skip.ui.HorizontalAlignment
import skip.ui.Image
import skip.ui.Text
import skip.ui.TextAlignment
import skip.ui.VStack
import skip.ui.VerticalAlignment
import skip.ui.View

// Row of fixed-size cells: an icon with heading and subtitle, followed by one thumbnail per photo URL.
class JobDiaryPhotoGroupItemView: View {
    /**
     * Both dimensions are set to 88.0 by the constructor rather than passed in, and the text cell
     * and every thumbnail share them, so all cells are equal squares.
     */
    internal val cellWidth: Double
    internal val cellHeight: Double
    internal val heading: String
    internal val subtitle: String
    internal val urls: Array<URL>
    internal val iconName: String

    constructor(heading: String, subtitle: String, urls: Array<URL>, iconName: String) {
        this.cellWidth = 88.0
        this.cellHeight = 88.0
        this.heading = heading
        this.subtitle = subtitle
        this.urls = urls.sref()
        this.iconName = iconName
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            HStack(alignment = VerticalAlignment.top) { ->
                ComposeBuilder { composectx: ComposeContext ->
                    VStack(alignment = HorizontalAlignment.leading, spacing = 4.0) { ->
                        ComposeBuilder { composectx: ComposeContext ->
                            Image(systemName = iconName)
                                .font(Font.title3).Compose(composectx)
                            // The heading has no line limit, so long headings depend on the
                            // 88-point frame below to bound them.
                            Text(heading)
                                .font(Font.caption)
                                .fontWeight(Font.Weight.semibold)
                                .multilineTextAlignment(TextAlignment.leading).Compose(composectx)
                            // The subtitle is capped at two lines so that it stays inside the
                            // fixed-height cell together with the icon and the heading.
                            Text(subtitle)
                                .font(Font.caption2)
                                .foregroundStyle(Color.secondary)
                                .lineLimit(2).Compose(composectx)
                            ComposeResult.ok
                        }
                    }
                    .frame(width = cellWidth, height = cellHeight, alignment = Alignment.leading).Compose(composectx)
                    // The loop iterates offsets from 0 up to the URL count and reads each URL by
                    // index. An empty array produces only the text cell, while three URLs produce
                    // four cells in the row.
                    ForEach(0 until urls.count) { offset ->
                        ComposeBuilder { composectx: ComposeContext ->
                            val photoUrl = urls[offset]
                            // The loaded image is made resizable and scaled to fill, and then the
                            // frame and clipped() trim the overflow. This way every photo fills
                            // its 88 by 88 square whatever its aspect ratio.
                            AsyncImage(
                                url = photoUrl,
                                content = { image ->
                                    ComposeBuilder { composectx: ComposeContext ->
                                        image.resizable().scaledToFill().Compose(composectx)
                                        ComposeResult.ok
                                    }
                                },
                                placeholder = { ->
                                    ComposeBuilder { composectx: ComposeContext ->
                                        Color.gray.opacity(0.2).Compose(composectx)
                                        ComposeResult.ok
                                    }
                                }
                            )
                            .frame(width = cellWidth, height = cellHeight)
                            .clipped().Compose(composectx)
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }

    /**
     * The id is the wrapped string itself, so two wrappers holding equal strings share the same
     * identity.
     */
    class IdentifiableString: Identifiable<String> {
        override val id: String

        constructor(id: String) {
            this.id = id
        }
    }
}
