/*
 * Downloads the icon of each badge from Badge.recordSearch into a local file, with one task per
 * badge in a task group. A task that cannot build its request or local URL, or finds the file
 * already there, returns its badge untouched. Download errors are reported, not thrown, so one
 * failure does not end the group.
 */
package welrovex.module

import service.m8.data.Badge
import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.FileUtility
import skip.lib.String
import skip.lib.aserror
import skip.lib.withTaskGroup

internal suspend fun BackgroundSync.BadgeSyncCoroutine() {
    withTaskGroup(of = Badge::class) { group ->
        for (badge in Badge.recordSearch()) {
            group.addTask {    // Get URL Request
                val request = try {    badge.serverURLRequestForBadge
            } catch (e: Throwable) {    null }

            // Failures reading either property become null above, so a throw and a missing value
            // both skip the badge.
            if (request == null)    {    return@addTask badge }

                // Get Local File URL
                val url = try {    badge.badgeIconURL }
                catch (e: Throwable) {    null }

            if (url == null)    {    return@addTask badge }

                try    {
                if (FileUtility.fileExists(url))    {
                    DLog("Skipping Badge Download (Already exists) ${String(badge.UUID)}")
                    return@addTask badge
                }

                DLog("Downloading Badge ${String(badge.UUID)}")
                FileUtility.getURLAndSaveToLocalFileIfNotExists(request, url) }
                catch (e: Throwable) {
                val error = e.aserror()
                ErrorReportController.report("Error Downloading Badge: ${error.localizedDescription}") }
                badge
            }
        }
    }
}
