/*
 * Draws a rounded, translucent yellow backdrop with a localized notice that names the job number
 * this message was converted to.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.RoundedRectangle
import skip.ui.Text

internal class ConvertedJobContent(private val convertedJob: Job) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        // It is emitted before the text, so inside the enclosing ZStack the text is layered above
        // the backdrop.
        RoundedRectangle(cornerRadius = 16.0).fill(Color.yellow.opacity(0.2)).frame(height = null).Compose(composectx)
        Text({
            // The key is built from a literal plus the interpolated generated_job_id, and the
            // trailing call runs the block immediately.
            val str = LocalizedStringKey.StringInterpolation(0, 0)
            str.appendLiteral("This message was converted to job #")
            str.appendInterpolation(convertedJob.generated_job_id)
            LocalizedStringKey(str)
        }()).Compose(composectx)
        return ComposeResult.ok
    }
}
