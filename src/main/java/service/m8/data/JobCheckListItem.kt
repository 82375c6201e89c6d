package service.m8.data

import skip.foundation.UUID

/**
 * One item of a checklist being edited; the name is changed in place through its binding.
 */
class JobCheckListItem(val id: UUID, var name: String, var completed: Boolean, var displayOrder: Int)
