/*
 * Shows a "Job Details" section with the travel and job time rows. Below it sits a padded column
 * holding the complete and not-complete buttons, which receive the same CheckOutJobDetails so
 * their taps update its coordinator and navigation path.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Section
import skip.ui.VStack

internal class CheckOutJobDetailsSection(private val details: CheckOutJobDetails) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Section(LocalizedStringKey("Job Details")) {
            ComposeBuilder { composectx: ComposeContext ->
                CheckOutJobDetailsRow(
                    composectx
                )
            }
        }.Compose(composectx)
        // The buttons sit outside the Section, so they are not grouped under the "Job Details"
        // header.
        VStack {
            ComposeBuilder { composectx: ComposeContext ->
                CheckOutJobButtons(details).invoke(
                    composectx
                )
            }
        }.padding().Compose(composectx)
        return ComposeResult.ok
    }
}
