/*
 * Builds the confirmation text that names the job the user is checked into. It reads
 * StateManager.shared at each composition, so the number reflects whichever job is checked in when
 * the text is drawn.
 */
package service.m8

import skip.ui.LocalizedStringKey
import skip.ui.Text

internal object CheckedInMessageContent: kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(995681152)
        val job = StateManager.shared.checkedInJob
        val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
        interpolation.appendLiteral("You are currently checked in to job #")
        // With no checked-in job, the number falls back to empty and the text reads "...job #.
        // Would you like...".
        interpolation.appendInterpolation(job?.generated_job_id ?: "")
        interpolation.appendLiteral(". Would you like to automatically check out of this job?")
        Text(LocalizedStringKey(interpolation)).Compose(composectx, composer, (changed and 0xe) or (Text.`$stable` shl 3))
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }
}
