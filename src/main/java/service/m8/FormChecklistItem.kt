/*
 * Extends ChecklistItem with the form and job that a checklist entry belongs to, plus an
 * observable form response that starts as null.
 */
package service.m8

import service.m8.data.Form
import service.m8.data.FormResponse
import service.m8.data.JobChecklist
import service.m8.data.SMUUID

import skip.model.Observable
import skip.model.Observed

open class FormChecklistItem: ChecklistItem, Observable {
    constructor(jobCheckList: JobChecklist, form: Form, jobUUID: SMUUID): super(jobCheckList) {
        this.form = form
        this.jobUUID = jobUUID
    }

    internal val form: Form
    internal val jobUUID: SMUUID

    internal open var formResponse: FormResponse?
        get() = _formResponse.wrappedValue
        set(newValue) {
            _formResponse.wrappedValue = newValue
        }
    /**
     * Backing observable store. formResponse reads and writes go through wrappedValue so observers
     * see the changes.
     */
    internal var _formResponse = Observed<FormResponse?>(null)
}
