/*
 * Builds a multiple-selection list of the badges returned by Badge.recordSearch(), marking those
 * already on the job. On save, the chosen items' UUIDs are written to the job as one JSON string
 * and the job is committed. Errors raised while saving are passed to ErrorReportController rather
 * than thrown.
 */
package service.m8

import service.m8.data.Badge
import service.m8.kit.ErrorReportController
import service.m8.kit.jsonString

import skip.lib.aserror
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class BadgesSelectorContent(internal val view: JobCardView): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        val badges = Badge.recordSearch()
        val items = badges.compactMap { badge ->
            val isActive = view.viewModel.badges.contains(badge)
            val viewItem = BadgeListViewItem(badge = badge)
            IdentifiableGenericMultipleListViewItem(item = viewItem, isSelected = isActive)
        }
        // The callback receives an array of list items; only their UUIDs are serialized, and the
        // result replaces the job's previous badges value entirely.
        GenericMultipleListView(items, title = "Badges", onSave = { it: skip.lib.Array<IdentifiableGenericMultipleListViewItem> ->
            do {
                try {
                    view.viewModel.job.badges = jsonString(it.map({ it.UUID.toStringValue() }))
                    view.viewModel.job.commit()
                } catch (error: Throwable) {
                    ErrorReportController.report(error.aserror())
                }
            } while (false)
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
