/*
 * Enumerates the object types handled by the data layer, each with a capitalised raw name. A name
 * such as a sync type resolves to its case without regard to letter case.
 */
package service.m8.data

import skip.lib.*
import skip.lib.Array

enum class DTMTypes(override val rawValue: String, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null) : CaseIterable, RawRepresentable<String> {
    attachment(rawValue = "Attachment"),
    badge(rawValue = "Badge"),
    category(rawValue = "Category"),
    company(rawValue = "Company"),
    companyContact(rawValue = "CompanyContact"),
    diary(rawValue = "Diary"),
    form(rawValue = "Form"),
    formResponse(rawValue = "FormResponse"),
    job(rawValue = "Job"),
    jobActivity(rawValue = "JobActivity"),
    jobChecklist(rawValue = "JobChecklist"),
    jobContact(rawValue = "JobContact"),
    keyValue(rawValue = "KeyValue"),
    networkRequest(rawValue = "NetworkRequest"),
    networkUpdate(rawValue = "NetworkUpdate"),
    note(rawValue = "Note"),
    staff(rawValue = "Staff"),
    syncQueue(rawValue = "SyncQueue");

    companion object: CaseIterableCompanion<DTMTypes> {
        /**
         * The list is written out by hand, so a new case must be added here as well, or init will
         * never return it.
         */
        override val allCases: Array<DTMTypes>
            get() = arrayOf(attachment, badge, category, company, companyContact, diary, form, formResponse, job, jobActivity, jobChecklist, jobContact, keyValue, networkRequest, networkUpdate, note, staff, syncQueue)

        fun getDTMObjectTypeFromSyncType(syncType: String): DTMTypes? {
            // Goes through the top-level DTMTypes function, which calls init, so this match is
            // case-insensitive too.
            return DTMTypes(rawValue = syncType)
        }

        fun init(rawValue: String): DTMTypes? {
            // Compares lowercased strings, so "job", "Job" and "JOB" all give job, and a name
            // matching no case gives null.
            allCases.first { it.rawValue.lowercased() == rawValue.lowercased() }?.let { return it }
            return null
        }
    }
}
