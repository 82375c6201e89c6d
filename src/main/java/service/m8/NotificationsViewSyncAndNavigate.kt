/*
 * Syncs a single job by UUID through the shared BackgroundSync and, only when the result is a
 * success, runs handleNavigation(url) on the main actor; otherwise nothing happens.
 */
package service.m8

import service.m8.data.SMUUID
import skip.foundation.URL
import skip.lib.MainActor
import skip.lib.Result
import skip.lib.arrayOf
import welrovex.module.BackgroundSync

internal suspend fun NotificationsView.syncJobAndNavigate(jobUUID: SMUUID, url: URL) {
    val result = BackgroundSync.shared.syncSpecificJobs(arrayOf(jobUUID))

    if (result is Result.SuccessCase) {
        MainActor.run {
            handleNavigation(url)
        }
    }
}
