/*
 * Observable model that wraps one JobChecklist and gets a fresh UUID when constructed.
 */
package service.m8

import service.m8.data.JobChecklist
import skip.foundation.UUID
import skip.model.Observable

open class ChecklistItem(
    internal val jobCheckList : JobChecklist
) : Observable {

    internal val id : UUID = UUID()
}
