/*
 * Draws two tappable text buttons, "Job Complete" in green and "Not Complete" in red. Each tap
 * records the outcome in the coordinator's completed flag and then pushes "JobNotes" onto the
 * navigation path. Both buttons lead to the same notes screen and differ only in the flag value.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.LocalizedStringKey
import skip.ui.Text

internal class CheckOutJobButtons(private val details: CheckOutJobDetails) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Job Complete")).customButtonStyle(Color.green).padding(
            Edge.Set.vertical,
            2.0
        ).onTapGesture {
            // The flag is set before navigating, so it already holds the outcome when the JobNotes
            // screen is pushed.
            details.coordinator.completed = true
            details.navigationPath.append("JobNotes")
        }.Compose(composectx)
        Text(LocalizedStringKey("Not Complete")).customButtonStyle(Color.red).padding(
            Edge.Set.vertical,
            2.0
        ).onTapGesture {
            // Tapping either button again appends another "JobNotes" entry to the path.
            details.coordinator.completed = false
            details.navigationPath.append("JobNotes")
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
