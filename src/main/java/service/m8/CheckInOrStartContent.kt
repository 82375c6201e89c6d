/*
 * Chooses what the start control of a job row shows. If the cell's job is the state manager's
 * checked-in job, it shows a vertical stack holding ElapsedTimeContent; otherwise it shows a white
 * "Start Job" text. Each branch opens its own replaceable group inside the outer one, so the
 * composer can tell the two layouts apart when the checked-in job changes.
 */
package service.m8

import skip.ui.Color
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.VStack
import skip.ui.View

internal class CheckInOrStartContent(
    private val cell: JobAddressCell,
): kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(1289486345)
        // This uses == (equals) against checkedInJob, so when no job is checked in, the branch
        // falls to "Start Job".
        if (cell.job == cell.stateManager.checkedInJob) {
            composer.startReplaceableGroup(-320108327)
            VStack(content = { makeStartView(cell) }).Compose(composectx, composer, (changed and 0xe) or (VStack.`$stable` shl 3))
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(-317689025)
            Text(LocalizedStringKey("Start Job")).foregroundColor(Color.white).Compose(composectx, composer, (changed and 0xe) or (Text.`$stable` shl 3))
            composer.endReplaceableGroup()
        }
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }

    /**
     * Wraps an ElapsedTimeContent for the same cell in a ComposeBuilder so the VStack receives it
     * as a View.
     */
    private fun makeStartView(cell: JobAddressCell): View = skip.ui.ComposeBuilder(ElapsedTimeContent(cell))
}
