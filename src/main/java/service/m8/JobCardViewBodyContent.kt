/*
 * Builds the scrolling body of the job card. It shows an address cell with a link to an address
 * editor, the description and checklist sections, an attachment count, contacts when there are
 * any, editable job details, and a diary link. Everything is read from and written to the job
 * through the card view's view model. The small editor views linked from here each assign one
 * field on the Job and then call commit, so every edit goes through the same two-step save.
 */
package service.m8

import android.content.Context
import androidx.compose.runtime.Composable
import service.m8.data.Job
import skip.ui.Binding
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.LocalizedStringKey
import skip.ui.NavigationLink
import skip.ui.Section
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.List
import skip.ui.View
import service.m8.data.Attachment
import service.m8.data.ObjectFilter

/**
 * Holds the card view and an Android context. The context is used only to build the contacts list;
 * everything else is read through view.viewModel.job.
 */
internal class JobCardViewBodyContent(private val view: JobCardView, private val context: Context) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        // Both the getter and the setter of the binding go through the view's wrapped view model,
        // so a write from the cell assigns viewModel.job on the card's state holder.
        JobAddressCell(Binding<Job>({ view._viewModel.wrappedValue.job }, { view._viewModel.wrappedValue.job = it })).Compose(composectx)
        // Opens the field-by-field address editor for the job as it is when the body is built.
        NavigationLink({ ComposeBuilder { composectx: ComposeContext ->
            EditJobAddressView(view.viewModel.job).Compose(composectx)
            ComposeResult.ok
        } }, { ComposeBuilder { composectx: ComposeContext ->
            Text("").Compose(composectx)
            ComposeResult.ok
        } }).Compose(composectx)
        Section(LocalizedStringKey("JOB DESCRIPTION")) { ComposeBuilder { composectx: ComposeContext ->
            view.checklistNavigationContent().Compose(composectx)
            ComposeResult.ok
        } }.Compose(composectx)
        // The job's checklist, grouped by section, and the row that adds an item to it.
        view.checklistSectionsContent().Compose(composectx)
        AddChecklistRow(viewModel = view.viewModel).Compose(composectx)
        Section { ComposeBuilder { composectx: ComposeContext ->
            AttachmentsSummaryView(viewModel = view.viewModel).Compose(composectx)
            ComposeResult.ok
        } }.Compose(composectx)
        // Contacts are fetched once per composition, and that one result serves both the emptiness
        // check and the list below.
        val contacts = view.viewModel.job.getJobContacts()
        // The contacts section is only shown when the job has contacts
        if (!contacts.isEmpty) {
            Section(LocalizedStringKey("CONTACTS")) { ComposeBuilder { composectx: ComposeContext ->
                ComposeBuilder(ContactsListContent(contacts, context)).Compose(composectx)
                ComposeResult.ok
            } }.Compose(composectx)
        }
        // Each detail row is a NavigationLink whose label shows the current value and whose
        // destination edits it. The text editors save by setting the field and then committing the
        // job.
        Section(LocalizedStringKey("JOB DETAILS")) { ComposeBuilder { composectx: ComposeContext ->
            NavigationLink({ ComposeBuilder { composectx: ComposeContext ->
                TextEditView(view.viewModel.job.extRef, "External Reference") { savedText ->
                    view.viewModel.job.extRef = savedText
                    view.viewModel.job.commit()
                }.Compose(composectx)
                ComposeResult.ok
            } }, { ComposeBuilder { composectx: ComposeContext ->
                HStack { ComposeBuilder { composectx: ComposeContext ->
                    Text(LocalizedStringKey("Client Reference")).Compose(composectx)
                    Spacer().Compose(composectx)
                    // A null external reference shows as blank text.
                    Text(view.viewModel.job.extRef.orEmpty()).Compose(composectx)
                    ComposeResult.ok
                } }.Compose(composectx)
                ComposeResult.ok
            } }).Compose(composectx)
            NavigationLink({ ComposeBuilder { composectx: ComposeContext ->
                EditJobSourceView(view.viewModel.job).Compose(composectx)
                ComposeResult.ok
            } }, { ComposeBuilder { composectx: ComposeContext ->
                HStack { ComposeBuilder { composectx: ComposeContext ->
                    Text(LocalizedStringKey("Source")).Compose(composectx)
                    Spacer().Compose(composectx)
                    Text(view.viewModel.job.source).Compose(composectx)
                    ComposeResult.ok
                } }.Compose(composectx)
                ComposeResult.ok
            } }).Compose(composectx)
            NavigationLink({ ComposeBuilder { composectx: ComposeContext ->
                ComposeBuilder(CategoryPickerContent(view)).Compose(composectx)
                ComposeResult.ok
            } }, { ComposeBuilder { composectx: ComposeContext ->
                HStack { ComposeBuilder { composectx: ComposeContext ->
                    Text(LocalizedStringKey("Category")).Compose(composectx)
                    Spacer().Compose(composectx)
                    Text(view.viewModel.job.categoryName).Compose(composectx)
                    ComposeResult.ok
                } }.Compose(composectx)
                ComposeResult.ok
            } }).Compose(composectx)
            NavigationLink({ ComposeBuilder { composectx: ComposeContext ->
                TextEditView(view.viewModel.job.purchase_order_number, "PO Number") { savedText ->
                    view.viewModel.job.purchase_order_number = savedText
                    view.viewModel.job.commit()
                }.Compose(composectx)
                ComposeResult.ok
            } }, { ComposeBuilder { composectx: ComposeContext ->
                HStack { ComposeBuilder { composectx: ComposeContext ->
                    Text(LocalizedStringKey("PO Number")).Compose(composectx)
                    Spacer().Compose(composectx)
                    // An empty PO number shows a gray placeholder instead of blank text.
                    if (view.viewModel.job.purchase_order_number != "") {
                        Text(view.viewModel.job.purchase_order_number).Compose(composectx)
                    } else {
                        Text(LocalizedStringKey("No Purchase Order Number")).foregroundColor(Color.gray).Compose(composectx)
                    }
                    ComposeResult.ok
                } }.Compose(composectx)
                ComposeResult.ok
            } }).Compose(composectx)
            // Status and badges each use separate content classes for the picker and the row, and
            // each class is built from the whole card view.
            NavigationLink({ ComposeBuilder(JobStatusPickerContent(view)) }, { ComposeBuilder(StatusRowContent(view)) }).Compose(composectx)
            NavigationLink({ ComposeBuilder(BadgesSelectorContent(view)) }, { ComposeBuilder(BadgesRowContent(view)) }).Compose(composectx)
            ComposeResult.ok
        } }.Compose(composectx)
        // The diary destination and its row both come from functions on the card view itself.
        NavigationLink({ view.diaryContent() }, { view.diaryRowContent() }).Compose(composectx)
        // Leaves 80 units of empty space after the diary row at the end of the list.
        Spacer().frame(height = 80.0).Compose(composectx)
        return ComposeResult.ok
    }
}

/**
 * Edits the job's address one field at a time; each save sets the field and commits the job.
 */
internal class EditJobAddressView(private val job: Job): View {
    /**
     * Builds six links, one per address part, in the order number, street, city, state, postcode,
     * country, all made through addressFieldLink.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List {
                ComposeBuilder { composectx: ComposeContext ->
                    addressFieldLink("Number", job.geo_number) { job.geo_number = it }.Compose(composectx)
                    addressFieldLink("Street", job.geo_street) { job.geo_street = it }.Compose(composectx)
                    addressFieldLink("City", job.geo_city) { job.geo_city = it }.Compose(composectx)
                    addressFieldLink("State", job.geo_state) { job.geo_state = it }.Compose(composectx)
                    addressFieldLink("Postcode", job.geo_postcode) { job.geo_postcode = it }.Compose(composectx)
                    addressFieldLink("Country", job.geo_country) { job.geo_country = it }.Compose(composectx)
                    ComposeResult.ok
                }
            }.navigationTitle(Text(verbatim = "Address")).Compose(composectx)
        }
    }

    /**
     * The label and the editor both start from value as it was read when body ran. On save, set
     * writes the field and commit follows, so every address field shares one save path.
     */
    private fun addressFieldLink(title: String, value: String, set: (String) -> Unit): View {
        return NavigationLink({ TextEditView(value, title) { savedText ->
            set(savedText)
            job.commit()
        } }, { Text(verbatim = title + ": " + value) })
    }
}

/**
 * One row with the number of files attached to the job.
 */
internal class AttachmentsSummaryView(private val viewModel: JobViewModel): View {
    override fun body(): View {
        // Counts attachments by searching records whose related_object is job and, when the job
        // has a uuid, whose related_object_uuid matches it; with no uuid only the first filter
        // applies. The search runs again each time body is built.
        val filter = ObjectFilter()
        filter.setFieldFilter("related_object", "job")
        viewModel.job.uuid?.let { filter.setFieldFilter("related_object_uuid", it) }
        return Text(verbatim = "Attachments: " + Attachment.recordSearch(filter).count)
    }
}

/**
 * Edits the job's source; saving sets it and commits the job.
 */
internal class EditJobSourceView(private val job: Job): View {
    /**
     * Uses the same save path as the address fields: assign source, then commit.
     */
    override fun body(): View = TextEditView(job.source, "Source") { savedText ->
        job.source = savedText
        job.commit()
    }
}
