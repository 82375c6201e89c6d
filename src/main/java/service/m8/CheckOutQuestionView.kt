/*
 * Defines one open question-step view and five fixed steps that subclass it with a title, a
 * question and the route of the next step. Each step shows the localized question and a green
 * Confirm link that pushes its next string as a navigation value. The steps chain through
 * alcoholAndOtherChemicalsOrDrugs, completedJobBriefing, physicalInjuires and endOfDayDeviceCheck,
 * then clockOutSummary.
 */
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
 * A check-out step: one question; Confirm pushes the route of the next step.
 */
internal open class CheckOutQuestionView(private val title: String, private val question: String, private val next: String): View {
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack(alignment = HorizontalAlignment.leading) {
                ComposeBuilder { composectx: ComposeContext ->
                    Text(LocalizedStringKey(question)).Compose(composectx)
                    Spacer().Compose(composectx)
                    // Pushes only the route string. No answer is stored, so Confirm just moves on.
                    NavigationLink(value = next) {
                        Text(LocalizedStringKey("Confirm")).customButtonStyle(Color.green)
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .padding(Edge.Set.all, 16.0)
            .navigationTitle(LocalizedStringKey(title))
            .Compose(composectx)
        }
    }
}

/**
 * Route strings are matched as written, so a route changed here has to match whatever handles that
 * string, spelling included.
 */
internal class CheckOutImmediateRisksView: CheckOutQuestionView("Immediate Risks", "Have all immediate risks at the job site been made safe?", "alcoholAndOtherChemicalsOrDrugs")
internal class CheckOutLicensedAlcoholChemicalOrDrugView: CheckOutQuestionView("Alcohol, Chemicals or Drugs", "Have all licensed alcohol, chemicals and drugs used on the job been stored away or removed?", "completedJobBriefing")
internal class CheckOutCompletedJobBrefingView: CheckOutQuestionView("Job Briefing", "Has the client been briefed on the work completed?", "physicalInjuires")
internal class CheckOutPhysicalInjuriesView: CheckOutQuestionView("Physical Injuries", "Have any physical injuries on this job been reported?", "endOfDayDeviceCheck")
internal class CheckOutEndOfDayDeviceView: CheckOutQuestionView("Device Check", "Have your devices and equipment been checked and put away?", "clockOutSummary")
