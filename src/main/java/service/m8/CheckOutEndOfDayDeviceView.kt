package service.m8

import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.HorizontalAlignment
import skip.ui.LocalizedStringKey
import skip.ui.NavigationLink
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.VStack
import skip.ui.View

/**
 * Check-out step: one question; Confirm goes on to the summary.
 */
internal class CheckOutEndOfDayDeviceView: View {
    constructor() {
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack(alignment = HorizontalAlignment.leading) {
                ComposeBuilder { composectx: ComposeContext ->
                    Text(LocalizedStringKey("Have your devices and equipment been checked and put away?")).Compose(composectx)
                    Spacer().Compose(composectx)
                    NavigationLink(value = "clockOutSummary") {
                        Text(LocalizedStringKey("Confirm")).customButtonStyle(Color.green)
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .padding(Edge.Set.all, 16.0)
            .navigationTitle(LocalizedStringKey("Device Check"))
            .Compose(composectx)
        }
    }
}
