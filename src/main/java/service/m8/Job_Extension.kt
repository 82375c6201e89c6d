package service.m8

import service.m8.data.Job
import service.m8.data.JobContact
import skip.foundation.CharacterSet
import skip.foundation.trimmingCharacters
import skip.lib.Array
import skip.lib.count
import skip.lib.hasPrefix
import skip.lib.hasSuffix
import skip.lib.split
import skip.lib.sref
import skip.ui.Color

/**
 * Each line is trimmed and rebuilt with a leading newline; the final trim removes that first
 * newline and any surrounding blank space.
 */
internal fun Job.removeChecklistItems(from: String): String {
    var outputString = ""
    val lines: Array<String> = from.split(separator = '\n').sref()
    for (lineIn in lines) {
        val line = lineIn.trimmingCharacters(CharacterSet.whitespaces)

        // Hide lines that start with - or end with : and are short
        val isChecklistItem = line.hasPrefix("-") || line.count < 200 && line.hasSuffix(":")
        if (isChecklistItem) {
            continue
        }
        outputString += "\n$line"
    }
    return outputString.trimmingCharacters(CharacterSet.whitespacesAndNewlines)
}

/**
 * Status strings are matched exactly and case-sensitively; any other value, including empty, falls
 * back to gray.
 */
internal fun Job.statusColor(): Color {
    if (status == "Work Order") return Color.blue
    if (status == "Quote") return Color.orange
    if (status == "Completed") return Color.green
    if (status == "Unsuccessful") return Color.red
    return Color.gray
}

internal fun Job.statusImageName(): String {
    if (status == "Work Order") return "icon_status_work_order"
    if (status == "Quote") return "icon_status_quote"
    if (status == "Completed") return "icon_status_completed"
    if (status == "Unsuccessful") return "icon_status_unsuccessful"
    // Unknown statuses yield an empty image name.
    return ""
}

// The job table has no columns for the client reference and the source, so both are kept per
// job only while the app runs.
private val jobExtRefs = mutableMapOf<String, String>()
private val jobSources = mutableMapOf<String, String>()

internal var Job.extRef: String
    get() = jobExtRefs[uuid.toString()] ?: ""
    set(newValue) {
        jobExtRefs[uuid.toString()] = newValue
    }

internal var Job.source: String
    get() = jobSources[uuid.toString()] ?: ""
    set(newValue) {
        jobSources[uuid.toString()] = newValue
    }

// Property forms of Job's getters, as the list rows, the job card and the address cell read them.
internal val Job.companyName: String
    get() = getCompanyName()

internal val Job.jobDescriptionSnippet: String
    get() = getJobDescriptionSnippet()

internal val Job.jobContacts: Array<JobContact>
    get() = getJobContacts()

internal val Job.primaryJobContact: JobContact?
    get() = getPrimaryJobContact()
