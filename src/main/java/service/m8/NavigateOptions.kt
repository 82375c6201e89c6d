/*
 * Presents the navigate choices for a job and acts on the string the NavigateView callback
 * returns: navigate with an SMS notice to the client, check in without navigating, or just
 * navigate. Each navigating path launches the turn-by-turn intent, then records check-in and
 * navigation start in StateManager and clears the cell's navigation dialog flag.
 */
package service.m8

import service.m8.kit.ErrorReportController
import service.m8.kit.KeyValueController
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.Utility
import service.m8.kit.start

import skip.foundation.URLRequest
import skip.foundation.replacingOccurrences
import skip.lib.Dictionary
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.aserror
import skip.lib.dictionaryOf
import skip.lib.isEmpty
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

internal class NavigateOptions: View {
    private val cell: JobAddressCell
    private val context: android.content.Context
    constructor(cell: JobAddressCell, context: android.content.Context) {
        this.cell = cell
        this.context = context
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            var promptSMS = true
            // The notify-client choice is offered unless the primary contact's mobile is an empty
            // string or the prompt_for_sms_on_navigate setting, default true, is off; no contact
            // or no mobile still leaves it offered.
            if (cell.job.getPrimaryJobContact()?.mobile?.isEmpty == true || !KeyValueController.getBoolSetting("prompt_for_sms_on_navigate", true)) {
                promptSMS = false
            }
            NavigateView(canNotifyClient = promptSMS) { action ->
                when (action) {
                    "NavigateAndNotifyClient" -> {
                        var strRequestUUID = Utility.getUUID()
                        var parameters: Dictionary<String, Any> = dictionaryOf(Tuple2("strRequestUUID", strRequestUUID), Tuple2("uuid", cell.job.uuid?.toStringValue() ?: ""), Tuple2("notifyClient", 1), Tuple2("mobile", cell.job.getPrimaryJobContact()?.mobile ?: ""))
                        // The server request runs in a background task that is not awaited, so
                        // navigation starts at once; any thrown error goes to
                        // ErrorReportController rather than stopping navigation.
                        Task(true) {
                            try {
                                var request = URLRequest.URLPlatformRequestWithPath("mobile_app_navigate_v2", parameters, false, true)
                                val (statusCode, result_string, urlResult) = URLRequest.start(request)
                            } catch (error: Throwable) {
                                ErrorReportController.report(error.aserror())
                            }
                        }
                        navigateWithGoogleMAps()
                    }
                    "CheckIn" -> {
                        // Checks in directly and closes the navigation dialog without launching
                        // any map app.
                        cell.showNavigationDialog = false
                        StateManager.shared.setCheckIn(cell.job)
                    }
                    "Navigate" -> navigateWithGoogleMAps()
                }
            }.Compose(composectx)
            ComposeResult.ok
        }
    }

    fun navigateWithGoogleMAps() {
        // e.g. "1 Main St #2" gives "google.navigation:q=1+Main+St+%232&mode=d", driving mode.
        var uri = android.net.Uri.parse("google.navigation:q=" + java.net.URLEncoder.encode(cell.job.job_address ?: "", "UTF-8") + "&mode=d")
        var map_intent = android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
        // Make sure google maps is the app it opens in...
        map_intent.setPackage("com.google.android.apps.maps")
        // Starting only when an activity resolves avoids the exception startActivity throws for a
        // missing package; the check-in below happens either way.
        if (map_intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(map_intent)
        }
        // And mark the job as checked in.
        StateManager.shared.setCheckIn(cell.job)
        StateManager.shared.setNavigationStart()
        cell.showNavigationDialog = false
    }
}
