/*
 * Suspending wrapper that asks the view's jobsModel to sort itself.
 */
package service.m8

internal suspend fun sortJobsModel(view: MyScheduleView) {
    view.jobsModel.sortModel()
}
