/*
 * Builds a form row in one of two modes, chosen by whether the item carries a form response. The
 * staff's uniqueName and the response pass through nested let chains. With a response, the title,
 * subtitle and completion flag come from the response, and tapping shows a sheet bound to
 * showFormResonse. Without one, tapping builds a form URL and hands it to IntentUtility.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import service.m8.data.Form
import skip.foundation.Date
import skip.lib.sref
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/**
 * A form checklist row. With a response it shows who started or completed the form and
 * opens the response in a sheet; without one it opens the form in the browser.
 */
internal class FormChecklistContent(private val view: CheckListItemView, private val item: FormChecklistItem) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        // This is read during composition because the tap closure below is not composable but
        // still needs an Android Context to open the browser.
        val context = LocalContext.current
        view.staff
            .let {
            it?.uniqueName
        }
            .let {
            staffName ->
            item.let { formItem ->
                formItem.formResponse
            }
                .let {
                formResponse ->
                if (formResponse != null) {
                    // A null staff, or a staff without a uniqueName, shows as "unknown".
                    val uniqueName = staffName ?: "unknown"
                    val dateCompleted = formResponse.timestamp
                        .let {
                        // A missing timestamp falls back to Date.distantPast, so
                        // getCompletedByText always receives a date.
                        it ?: Date.distantPast
                    }
                        .sref()


                    // Example: an incomplete response on form "Site" by "tech1" gives the title
                    // "Site  (incomplete)" (the suffix brings its own space), a subtitle starting
                    // "Started by tech1" and an unchecked box. A complete response gives "Site "
                    // and "Completed by tech1".
                    view.checkList(item.form.name + " " + (if (formResponse.form_incomplete) (" (incomplete)") else ("")), (if (formResponse.form_incomplete) ("Started by $uniqueName${view.getCompletedByText(dateCompleted)}") else ("Completed by $uniqueName${view.getCompletedByText(dateCompleted)}")), formResponse.form_incomplete == false, "icon_form") {
                        // The tap only sets the flag, and the sheet binding below reads and writes
                        // the same state through _showFormResonse.
                        view.showFormResonse = true
                    }
                        .sheet(Binding<Boolean>({ view._showFormResonse.wrappedValue }, { it -> view._showFormResonse.wrappedValue = it }), content = { ComposeBuilder { composectx: ComposeContext ->
                        FormResponseNavigationContent(formResponse = formResponse)(composectx)
                    } })

                        .Compose(composectx)

                } else {


                    // Without a response the row is always unchecked.
                    view.checkList(item.form.name, isCompleted = false, icon = "icon_form") {
                        item.form
                            .let {
                            it.uuid
                        }
                            ?.toStringValue()
                            ?.let {
                            // If the form has no uuid the chain stops and the tap does nothing.
                            // Otherwise the URL links the form to this job through the item's
                            // jobUUID.
                            Form.getFormURL(formUUID = it, regardingObject = "job", regardingObjectUUID = item.jobUUID.toStringValue())
                        }
                            ?.let {
                            url ->
                            IntentUtility.openInBrowser(context = context, url = url)
                        }
                    }
                        .Compose(composectx)

                }
            }
        }


        return ComposeResult.ok
    }
}
