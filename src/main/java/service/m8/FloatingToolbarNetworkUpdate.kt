/*
 * Sends a network update for this network request to the server on a background Task and, for
 * notes the server accepts, saves a local copy. The call returns silently if the request's own
 * uuid or either network UUID is null. Otherwise it builds a string dictionary of form fields,
 * adding content and attachment UUID only when given, and sends it through
 * URLPlatformRequestWithPath and start. Only a 200 response whose body is exactly "SUCCESS", for
 * update type "note", creates a local NetworkUpdate record.
 */
@file:JvmName("FloatingToolbarNetworkUpdateButtonKt")

package service.m8

import service.m8.data.NetworkRequest
import service.m8.data.NetworkUpdate
import service.m8.data.SMUUID
import service.m8.kit.ErrorReportController
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.Utility
import service.m8.kit.start

import skip.foundation.URLRequest
import skip.lib.*

fun NetworkRequest.postNetworkUpdate(
    networkUpdateToUUID: SMUUID?,
    fromNetworkUUID: SMUUID?,
    updateType: String,
    content: String? = null,
    withAttachmentUUID: String? = null
) {
    // The UUID is made once, before the Task, so the server record and the local NetworkUpdate
    // share the same identifier.
    var uuid = Utility.getUUID();
    // Missing identifiers end the call before any request is built, and nothing is reported.
    var networkRequestUUID = this.uuid ?: return;
    networkUpdateToUUID ?: return;
    fromNetworkUUID ?: return;


    Task {
        var dict: Dictionary<String, String> = dictionaryOf(
            Tuple2("strNetworkUpdateUUID", uuid),
            Tuple2("strNetworkRequestUUID", networkRequestUUID.toStringValue()),
            Tuple2("strNetworkUpdateTo", networkUpdateToUUID.toStringValue()),
            Tuple2("strFromNetworkUUID", fromNetworkUUID.toStringValue()),
            Tuple2("strUpdateType", updateType)
        );

        if(content != null){
            dict["strContent"] = content
        }

        if(withAttachmentUUID != null){
            dict["strDBOAttachmentUUID"] = withAttachmentUUID;
        }

        try {
            var request = URLRequest.URLPlatformRequestWithPath("mobile_NetworkUpdate_v1", dict, false);
            val (code, data) = URLRequest.start(request)
            if (code == 200 && data == "SUCCESS") {
                if (updateType == "note") {
                    val nUpdate = NetworkUpdate()
                    nUpdate.uuid = SMUUID(uuid)
                    nUpdate.active = true
                    nUpdate.network_request_uuid = this@postNetworkUpdate.uuid
                    nUpdate.to_network_uuid = networkUpdateToUUID
                    nUpdate.from_network_uuid = fromNetworkUUID
                    nUpdate.update_type = "note"
                    nUpdate.content = content ?: ""

                    // A local save failure is swallowed here, so it never reaches the outer catch
                    // and is not reported as a request failure.
                    try {
                        nUpdate.commit()
                    }catch (err: Throwable){
                        // Commit failures are ignored
                    }
                }
            }


        } catch (err: Throwable) {
            // Errors from building or sending the request are reported rather than rethrown.
            ErrorReportController.report(err.aserror());
        }
    }
}
