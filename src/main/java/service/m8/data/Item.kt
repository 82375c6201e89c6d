package service.m8.data

import service.m8.kit.Utility

/**
 * Links that share an item with someone else.
 */
object Item {
    /**
     * The attachment's file on the server, or an empty link when there is no attachment.
     */
    fun generateChatLink(uuid: SMUUID?): String {
        // A null uuid gives an empty string, so callers must treat "" as no link.
        if (uuid == null) return ""
        return Utility.URLPlatformWithPath("MobileSync_GetAttachment?uuid=" + uuid.toStringValue(), null).absoluteString
    }
}
