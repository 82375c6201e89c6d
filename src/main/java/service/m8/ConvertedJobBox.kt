/*
 * Wraps the converted-job banner in a layered stack sized as a full-width row with horizontal
 * padding, used as a button label above the message body.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Alignment
import skip.ui.ZStack

import skip.lib.infinity

internal class ConvertedJobBox(private val convertedJob: Job) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        ZStack {
            ComposeBuilder { composectx -> ConvertedJobContent(convertedJob).Compose(composectx) }
        }.frame(maxWidth = Double.infinity, alignment = Alignment.leading)
            .frame(height = 44.0)
            .padding(Edge.Set.horizontal).Compose(composectx)
        return ComposeResult.ok
    }
}
