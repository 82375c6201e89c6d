/*
 * Renders one diary entry as a row, with the icon named by iconName on the left and, top-aligned
 * beside it, a leading-aligned column holding the heading, the subtitle and, when present, the
 * content text.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.HorizontalAlignment
import skip.ui.Image
import skip.ui.Text
import skip.ui.VStack
import skip.ui.VerticalAlignment
import skip.ui.View

class JobDiaryItemView(internal val heading: String, internal val subtitle: String, internal val content: String? = null, internal val iconName: String) : View {

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            HStack(alignment = VerticalAlignment.top) { ->
                ComposeBuilder { composectx: ComposeContext ->
                    Image(systemName = iconName).Compose(composectx)
                    VStack(alignment = HorizontalAlignment.leading) { ->
                        ComposeBuilder { composectx: ComposeContext ->
                            Text(heading).Compose(composectx)
                            Text(subtitle).Compose(composectx)
                            // A null content leaves the line out entirely, so the column then
                            // holds two texts instead of three.
                            if (content != null) {
                                Text(content).Compose(composectx)
                            }
                            // Each builder closure composes its children and then returns
                            // ComposeResult.ok.
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }
}
