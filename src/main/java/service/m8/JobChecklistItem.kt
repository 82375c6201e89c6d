/*
 * Builds an observable item by passing a JobChecklist to its superclass.
 */
package service.m8

import service.m8.data.JobChecklist
import skip.model.Observable

open class JobChecklistItem : ChecklistItem, Observable {
    constructor(jobCheckList: JobChecklist) : super(jobCheckList)
}
