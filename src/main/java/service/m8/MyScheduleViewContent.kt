/*
 * Builds the schedule screen for MyScheduleView. When the user state set contains the checked-in
 * or navigating-to-job state, a tappable StateView banner comes first. Below it, a plain List
 * shows one section per key of jobsModel.jobsList, each with a header and a button per job,
 * followed by an unscheduled-jobs section. Each tap assigns view.selectedItem, which is how
 * selection reaches the view.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.lib.sref
import skip.ui.Button
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.ForEach
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.ProgressView
import skip.ui.Text

// Schedule list: state banner, jobs grouped by date, then unscheduled jobs
internal class MyScheduleViewContent(private val view: MyScheduleView) {

  @Composable
  fun content(composectx: ComposeContext): ComposeResult {
      // Either state is enough to show the banner, because the check is a membership test on the
      // state set.
      if (view.stateManager.intCurrentUserState.contains(StateManager.UserStateControllerState.checkedInState) || view.stateManager.intCurrentUserState.contains(StateManager.UserStateControllerState.navigatingToJobState)) {
        // The tap reads StateManager.shared, not view.stateManager. If there is no checked-in job,
        // the tap does nothing; otherwise the job opens with null as its second item argument.
        StateView().onTapGesture(perform = {
            (StateManager.shared.checkedInJob)?.let{ job ->
                view.selectedItem = JobListItem(job, null)
            }
        }).Compose(composectx)
      }

      List(content = { ComposeBuilder { composectx: ComposeContext ->
          if (view.jobsModel.jobsList.isEmpty == false) {
            // Sorting the keys fixes the section order, so it does not depend on the map's
            // iteration order.
            val orderedSections = view.jobsModel.jobsList.keys.sorted()

            // Map keys are unique, so each key can serve as its own section id.
            ForEach(orderedSections, id = { it }, content = { key -> ComposeBuilder { composectx: ComposeContext ->
                val sectionName = view.getSectionTitleFromDate(key)

                // The lookup can return null, which is handled below.
                val sectionItems = view.jobsModel.jobsList[key].sref()

                // Interpolation inserts the computed title as a value instead of using it as a
                // literal localization key.
                Text({
                    val str = LocalizedStringKey.StringInterpolation(0, 0)
                    str.appendInterpolation(sectionName)
                    LocalizedStringKey(str)
                }()).foregroundStyle(Color.secondary).padding(Edge.Set.vertical, 8.0).padding(Edge.Set.horizontal, 24.0).Compose(composectx)

                // When the lookup returns null, the section shows only its header.
                sectionItems?.let { items ->
                    ForEach(items, id = { it }, content = { item -> ComposeBuilder { composectx: ComposeContext ->
                        Button(action = {
                            view.selectedItem = item

                        }, label = { ComposeBuilder { composectx: ComposeContext ->
                            JobListItemView(item).Compose(composectx)
                            return@ComposeBuilder ComposeResult.ok
                        } }).Compose(composectx)
                        return@ComposeBuilder ComposeResult.ok
                    } }).Compose(composectx)
                };
                return@ComposeBuilder ComposeResult.ok
            } }).Compose(composectx)
          } else {
            // An empty list means "still loading" until the first sort sets the flag, and "no
            // jobs" after that.
            if (view.jobsModel.boolModelSortedOnce == false) {
                ProgressView().Compose(composectx)
            } else {
                Text(LocalizedStringKey(stringLiteral = "No Jobs Scheduled")).Compose(composectx)
            }

          };

          // This section does not depend on jobsList, so it can appear under the spinner or the
          // empty message.
          if (view.jobsModel.unscheduledJobs.count > 0) {
            Text(LocalizedStringKey(stringLiteral = "Unscheduled Jobs")).foregroundStyle(Color.secondary).padding(Edge.Set.vertical, 8.0).padding(Edge.Set.horizontal, 24.0).Compose(composectx)

            // Each item is its own id, so equal items would share an id.
            ForEach(view.jobsModel.unscheduledJobs, id = { it }, content = { item -> ComposeBuilder { composectx: ComposeContext ->
                Button(action = {
                    view.selectedItem = item

                }, label = { ComposeBuilder { composectx: ComposeContext ->
                        JobListItemView(item).Compose(composectx)
                        return@ComposeBuilder ComposeResult.ok
                    } }
                ).Compose(composectx)
                return@ComposeBuilder ComposeResult.ok
            } }).Compose(composectx)
          };
          return@ComposeBuilder ComposeResult.ok
      } }).navigationTitle(Text(LocalizedStringKey(stringLiteral = "My Schedule"))).listStyle(ListStyle.plain).Compose(composectx)

      return ComposeResult.ok
  }
}
