/*
 * Lays out the leading part of a diary row. It first draws an icon loaded by owner.iconName from
 * the module bundle. Beside it is a leading-aligned column of heading, gray subtitle and an
 * optional content line, all read from the owner.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.foundation.Bundle
import skip.lib.Double
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.HorizontalAlignment
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.VStack
import skip.ui.View

internal class DiaryItemLeadingContent(
    private val owner: JobDiaryItemView
) {
    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        // The negative padding lets the 36 by 36 frame take less layout space than it draws, which
        // pulls the icon tighter against its neighbours. The horizontal footprint becomes 36 - 2·4
        // = 28 points and the vertical one 36 - 2·6 = 24 points.
        Image(
            owner.iconName,
            Bundle.module
        ).resizable().aspectRatio(
            contentMode = ContentMode.fit
        ).frame(
            width = 36.0,
            height = 36.0
        ).padding(
            Edge.Set.horizontal,
            -4.0
        ).padding(
            Edge.Set.vertical,
            -6.0
        ).Compose(composectx)
        VStack(HorizontalAlignment.leading) { content(owner) }.Compose(composectx)
        return ComposeResult.ok
    }

    private fun content(owner: JobDiaryItemView): View = ComposeBuilder { composectx: ComposeContext ->
        Text({
            // The key is built from a single interpolated value with no literal text, so the
            // heading is shown as it is.
            val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
            interpolation.appendInterpolation(owner.heading)
            LocalizedStringKey(interpolation)
        }()).Compose(composectx)
        Text({
            val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
            interpolation.appendInterpolation(owner.subtitle)
            LocalizedStringKey(interpolation)
        }()).foregroundColor(Color.gray).Compose(composectx)
        // The content line is composed only for non-null content and gets 2 points of vertical
        // padding. The heading and subtitle are composed in every case.
        if (owner.content != null) {
            Text({
                val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
                interpolation.appendInterpolation(owner.content)
                LocalizedStringKey(interpolation)
            }()).padding(
                Edge.Set.vertical,
                Double(2)
            ).Compose(composectx)
        }
        ComposeResult.ok
    }
}
