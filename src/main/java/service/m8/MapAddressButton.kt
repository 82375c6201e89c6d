/*
 * Offers a button that opens the job's address in whichever app handles geo URIs, and leaves the
 * button out entirely when the address is empty.
 */
package service.m8

import skip.foundation.replacingOccurrences
import skip.lib.count
import skip.lib.sref
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.View

internal class MapAddressButton: View {
    private val cell: JobAddressCell
    private val context: android.content.Context
    constructor(cell: JobAddressCell, context: android.content.Context) {
        this.cell = cell
        this.context = context
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            if (cell.job.job_address.count > 0) {
                Button(LocalizedStringKey("View Address on Map")) {
                    // Show the address in a map app
                    var uri = android.net.Uri.parse("geo:0,0?q=" + java.net.URLEncoder.encode(cell.job.job_address, "UTF-8"))
                    var map_intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                    map_intent.data = uri.sref()
                    // Without an app that handles geo URIs nothing opens.
                    try {
                        context.startActivity(map_intent)
                    } catch (e: android.content.ActivityNotFoundException) {
                        // The failure is only logged, so the tap then does nothing visible.
                        logger.info("MapIntentError: $e")
                    }
                }.Compose(composectx)
            }
            ComposeResult.ok
        }
    }
}
