/*
 * Decides whether a named feature flag is on by checking, in a fixed order, a stored blacklist, a
 * stored list of enabled names, three built-in per-release lists and finally the debug state. Both
 * stored lists are JSON arrays of names kept in KeyValueController settings. They are read on
 * every query, so a change made by debugForceFeatureFlag shows on the next isEnabled call.
 * Matching ignores case throughout. The file also holds two String helpers that parse and produce
 * JSON text.
 */
package service.m8.kit

import skip.foundation.Data
import skip.foundation.JSONSerialization
import skip.foundation.String
import skip.foundation.StringEncoding
import skip.foundation.utf8
import skip.lib.Array
import skip.lib.arrayOf
import skip.lib.lowercased

internal class FeatureFlag {
    /**
     * The release lists are getters, so each access builds a fresh array. Any hit in any of them
     * returns true, so the order in which isEnabled checks release 12, 11 and 10 does not change
     * the result.
     */
    companion object {
        /*
         The following properties list the feature flags we want enabled by default
         for each app release.
        */

        /** List of all the current feature flags that are enabled for the release of this branch  */
        private val featureFlagsEnabledForAppRelease10 : Array<String>
            get() = arrayOf(
                "PluginMobileApp_CameraAccelerometerOrientation",
                "PluginMobileApp_ModernJobActionMenu",
                "PluginItemSearch_Improvements",
                "PluginMobileApp_ModernCheckoutController",
                "PluginStaffTraining_LearningRoadmapV2",
                "PluginQueues_AssignableQueues",
                "ElasticSearch7_Schema_Index_Search",
                "PluginMobileApp_ModernInvoiceActionMenu",
                "PluginMobileApp_ModernJobHome",
                "PluginMobileApp_RefreshJobPaymentOnMaterialUpdate",
            )

        /** List of all the current feature flags that are enabled for the release of this branch  */
        private val featureFlagsEnabledForAppRelease11 : Array<String>
            get() = arrayOf(
                "PluginMobileApp_EditNotes",
                "PluginMaterialBundles_Support",
                "PluginMobileApp_PusherSupport",
                "PluginMobileApp_CalendarKit",
                "PluginDBODiary_Filtering",
                "PluginMobileApp_ClockOffRollback",
                "PluginMobileApp_ContactImprovements",
                "PluginMobileApp_LiveText",
                "PluginMobileApp_PrimaryDeviceElection",
                "AutoTimeTracking_MLBased",
                "PluginMobileApp_RoomScan",
                "DispatchBoard_XeroLineItemDescriptions",
                "PluginJobDispatch_StaffSchedule_ShowJobAllocations",
                "ReceivePaymentModernViewController",
                "Stripe_TapToPaySupport"
            )


        /** List of all the current feature flags that are enabled for the release of this branch  */
        private val featureFlagsEnabledForAppRelease12 : Array<String>
            get() = arrayOf(
                "MobileApp_MultiChecklist",
                "MobileApp_LiveActivities",
                "MobileApp_PDFMarkup",
                "PluginMobileApp_InboxModern",
                "JobChatbot_Enabled",
                "AIWritingHelper_Enabled",
                "MobileApp_DelayDeparture"
            )

        /** Overrides the default list of feature flags for debugging  */
        internal fun debugForceFeatureFlag(strFeatureFlagName : String, isEnabled : Boolean) {
            // Outside debug mode the call does nothing, so the stored flag settings are only
            // forced while ServiceM8KitState.isDebugEnabled is true.
            if (!ServiceM8KitState.isDebugEnabled)
                return

            // Every forced change first clears the blacklist; enabling leaves it empty and
            // disabling overwrites it, so at most one name is blacklisted after any call.
            KeyValueController.setSetting("feature_flags_blacklist_json", "")
            if (isEnabled) {
                var currentValue = arrayOf<String>()
                // The stored enabled list is kept and extended. If it is empty, not valid JSON or
                // not an array of strings, the list starts with just this name. Forcing the same
                // name twice stores it twice, which isEnabled tolerates because the first match
                // returns.
                var strVal = KeyValueController.getSetting("feature_flags_json", "")
                if (!strVal.isEmpty()) {
                    val value = strVal.getJsonArray()
                    val flagNames = value as? Array<String>

                    if (flagNames != null)
                        currentValue = flagNames
                }
                currentValue.append(strFeatureFlagName)
                strVal = JSON.encode(currentValue)
                KeyValueController.setSetting("feature_flags_json", strVal)
            }
            else {
                // Disabling leaves the name in feature_flags_json; the name still reads as off
                // because isEnabled checks the blacklist first.
                val currentValue : Array<String> = arrayOf(strFeatureFlagName)
                val strVal = JSON.encode(currentValue)
                KeyValueController.setSetting("feature_flags_blacklist_json", strVal)
            }
        }
        /** Returns if a feature flag should be enabled for the current application  */
        fun isEnabled(strFeatureFlagName : String) : Boolean {

            // Lowercasing both sides makes MobileApp_PDFMarkup and mobileapp_pdfmarkup match the
            // same entry.
            val testValue = strFeatureFlagName.lowercased()

            // Blacklisted Data
            var strVal : String?
            strVal = KeyValueController.getSetting("feature_flags_blacklist_json", "")
            // An empty setting, a parse failure or a result that is not a string array skips this
            // list rather than failing the query.
            if(!strVal.isEmpty()) {
                val value = strVal.getJsonArray()
                val flagNames = value as? Array<String>
                if (flagNames != null) {
                    for (setting in flagNames) {
                        if (setting.lowercased() == testValue)
                            return false
                    }
                }
            }

            // Plugin Data
            strVal = KeyValueController.getSetting("feature_flags_json","")
            // Stored names override the built-in lists but lose to the blacklist, so a name held
            // in both stored lists reads as false.
            if(!strVal.isEmpty()) {
                val value = strVal.getJsonArray()
                val flagNames = value as? Array<String>
                if (flagNames != null) {
                    for (setting in flagNames) {
                        if (setting.lowercased() == testValue)
                            return true
                    }
                }
            }

            // Manually Edited Feature Flags per build
            for (setting in featureFlagsEnabledForAppRelease12) {
                if (setting.lowercased() == testValue)
                    return true
            }

            // Manually Edited Feature Flags per build
            for (setting in featureFlagsEnabledForAppRelease11) {
                if (setting.lowercased() == testValue)
                    return true
            }

            // Manually Edited Feature Flags per build
            for (setting in featureFlagsEnabledForAppRelease10) {
                if (setting.lowercased() == testValue)
                    return true
            }

            // Debug mode should enable all features
            if (ServiceM8KitState.isDebugEnabled) {
                return true
            }

            return false
        }
    }
}

fun FeatureFlagEnabled(key : String) : Boolean {
    return FeatureFlag.isEnabled(key)
}

/**
 * Returns whatever JSONSerialization builds from the UTF-8 bytes, or null when parsing throws;
 * callers cast the result, so a JSON object or scalar fails the cast.
 */
fun String.getJsonArray() : Any? {
    try {
        return JSONSerialization.jsonObject(Data(this.utf8), JSONSerialization.ReadingOptions.of())
    }
    catch (e : Throwable) {
    }

    return null
}

fun String.getJsonString() : String {
    var json : Data? = null
    try {
        // fragmentsAllowed lets a bare string be serialized, so abc becomes the quoted JSON text
        // "abc"; a thrown error or undecodable output gives an empty result.
        json = JSONSerialization.data(this, JSONSerialization.WritingOptions.fragmentsAllowed)
    }
    catch (e : Throwable) {
    }

    var result = ""
    if (json != null) {
        result = String(json, encoding = StringEncoding.utf8) ?: ""
    }

    return result
}
