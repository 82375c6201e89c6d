/*
 * Shows the selected item's JobCardView as the root of its own NavigationStack. A new JobViewModel
 * is built from the item each time the root builder runs.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack

// Navigation stack showing the job card of the selected item
internal class SelectedJobNavigationContent(private val item: JobListItem) {

  @Composable
  fun content(composectx: ComposeContext): ComposeResult {
      NavigationStack(root = { ComposeBuilder { composectx: ComposeContext ->
          JobCardView(JobViewModel(item)).Compose(composectx)
          return@ComposeBuilder ComposeResult.ok
      } }).Compose(composectx)

      return ComposeResult.ok
  }
}
