package service.m8

import service.m8.data.Job
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.List
import skip.ui.NavigationLink
import skip.ui.Text
import skip.ui.View

/**
 * Edits the job's address one field at a time; each save sets the field and commits the job.
 */
internal class EditJobAddressView(private val job: Job): View {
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

    private fun addressFieldLink(title: String, value: String, set: (String) -> Unit): View {
        return NavigationLink({ TextEditView(value, title) { savedText ->
            set(savedText)
            job.commit()
        } }, { Text(verbatim = title + ": " + value) })
    }
}
