/*
 * Holds the observable state for one job's screen, built from a JobListItem. The constructor fixes
 * the order: it wraps the item and its job, reads the badges once, loads the forms, runs the
 * network hook, and only then builds the checklist items from the job's uuid. Checklist records of
 * type form become FormChecklistItem rows that carry a Form; all other records become
 * JobChecklistItem rows.
 */
package service.m8

import service.m8.data.Badge
import service.m8.data.Form
import service.m8.data.Job
import service.m8.data.JobChecklist
import service.m8.data.ObjectFilter
import skip.lib.Array
import skip.lib.Identifiable
import skip.lib.ObjectIdentifier
import skip.lib.arrayOf
import skip.lib.lowercased
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed

internal open class JobViewModel : Identifiable<ObjectIdentifier>, Observable {
    internal open var checklistItems: Array<ChecklistItem>
        get() = _checklistItems.wrappedValue.sref({ this.checklistItems = it })
        set(newValue) {
            _checklistItems.wrappedValue = newValue.sref()
        }
    internal var _checklistItems: Observed<Array<ChecklistItem>> = Observed(arrayOf())
    internal open var forms: Array<Form>
        get() = _forms.wrappedValue.sref({ this.forms = it })
        set(newValue) {
            _forms.wrappedValue = newValue.sref()
        }
    internal var _forms: Observed<Array<Form>> = Observed(arrayOf())
    internal open var isSheetPresented: Boolean
        get() = _isSheetPresented.wrappedValue
        set(newValue) {
            _isSheetPresented.wrappedValue = newValue
        }
    internal var _isSheetPresented: Observed<Boolean> = Observed(false)
    internal open var item: JobListItem
        get() = _item.wrappedValue
        set(newValue) {
            _item.wrappedValue = newValue
        }
    internal var _item: Observed<JobListItem>
    internal open var job: Job
        get() = _job.wrappedValue
        set(newValue) {
            _job.wrappedValue = newValue
        }
    internal var _job: Observed<Job>
    internal val badges: Array<Badge>

    constructor(item: JobListItem) {
        this._item = Observed(item)
        // job starts as item.job but lives in its own Observed, so assigning job later does not
        // change item, and assigning item does not change job.
        this._job = Observed(item.job)
        // badges is a val read once from the starting job; reassigning job does not refresh it.
        this.badges = item.job.getBadges()
        this._forms = Observed(setupForms())
        setupNetwork()
        // Checklist setup runs last because it reads job, which must already be set.
        this._checklistItems = Observed(setupChecklistItems())
    }

    /**
     * Has an empty body here; because it is open, a subclass can override it, and it runs before
     * the checklist items are built.
     */
    internal open fun setupNetwork() {
    }

    internal open fun setupChecklistItems(): Array<ChecklistItem> {
        // A job without a uuid gets an empty checklist, since the search below filters on
        // job_uuid.
        val uuid = job.uuid ?: return arrayOf()

        val checklistItemsFilter = ObjectFilter()
        checklistItemsFilter.setFieldFilter("job_uuid", uuid)
        val checklistItems = JobChecklist.recordSearch(checklistItemsFilter)
        // Sorts ascending by sort_order; for example, orders 3, 1, 2 come out as 1, 2, 3.
        var sortedItems = checklistItems.sorted { checklistA, checklistB -> checklistA.sort_order < checklistB.sort_order }
        return sortedItems.compactMap { checklistItemJobChecklist ->
            if (checklistItemJobChecklist.item_type.lowercased() == "form") {
                val defaultChecklistForm: Form = Form(uuid = checklistItemJobChecklist.regarding_object_uuid)
                // Touch the form data up front; failures are ignored
                try {
                    defaultChecklistForm.data
                } catch (e: Throwable) {
                }

                FormChecklistItem(jobCheckList = checklistItemJobChecklist, form = defaultChecklistForm, jobUUID = uuid)
            } else {
                JobChecklistItem(jobCheckList = checklistItemJobChecklist)
            }
        }
    }

    /**
     * Unlike the checklist search, no field filter is set on formsFilter, so the results are not
     * narrowed by job_uuid.
     */
    internal open fun setupForms(): Array<Form> {
        val formsFilter = ObjectFilter()
        val forms = Form.recordSearch(formsFilter)
        return forms
    }
}
