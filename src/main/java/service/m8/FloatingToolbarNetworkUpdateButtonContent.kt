/*
 * Shows the compose sheet behind the floating toolbar's network update button and posts what is
 * entered as network updates. On appear, it builds a NetworkRequest from the job's active network
 * request UUID and loads its data. The post callback then uses that request. Non-empty text goes
 * out as one "note" update, and each attachment with a UUID goes out as its own "base64file"
 * update. Every update has the request's from and to networks swapped, so it is addressed to the
 * request's originating network.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Attachment
import service.m8.data.NetworkRequest

import skip.lib.*
import skip.lib.Array
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import service.m8.kit.ErrorReportController
import skip.lib.aserror

internal class FloatingToolbarNetworkUpdateButtonContent {
    constructor(button: FloatingToolbarNetworkUpdateButton) {
        this.button = button
    }

    private val button: FloatingToolbarNetworkUpdateButton

    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        // If onAppear has not yet set networkRequest, posting does nothing.
        ComposeMessageView(placeHolder = button.placeholderText, title = "Network Message", buttonTitle = "Post", jobUUID = button.job.uuid) { text: String, attachments: Array<Attachment> ->
            val networkRequest = button.networkRequest ?: return@ComposeMessageView
            if (!text.isEmpty){
                networkRequest.postNetworkUpdate(
                    networkUpdateToUUID = networkRequest.from_network_uuid, // Note we're doing this in reverse
                    fromNetworkUUID = networkRequest.to_network_uuid, // Note we're doing this in reverse
                    updateType = "note",
                    content = text
                )
            }

            // Attachments are posted separately from the text, so a message with only attachments
            // still sends. Attachments without a UUID are skipped.
            for (attachment in attachments.sref()) {
                val attachment_uuid = attachment.uuid?.toStringValue() ?: continue
                networkRequest.postNetworkUpdate(
                    networkUpdateToUUID = networkRequest.from_network_uuid, // Note we're doing this in reverse
                    fromNetworkUUID = networkRequest.to_network_uuid, // Note we're doing this in reverse
                    updateType = "base64file",
                    content = null,
                    withAttachmentUUID = attachment_uuid
                )
            }
        }.onAppear({
            button.networkRequest = NetworkRequest(button.job.active_network_request_uuid)
            // A failed load is reported, and networkRequest keeps the newly built instance.
            try {
                button.networkRequest?.getData()
            } catch (err: Throwable) {
                ErrorReportController.report(err.aserror())
            }
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
