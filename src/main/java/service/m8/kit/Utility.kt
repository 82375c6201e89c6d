/*
 * Utility's companion holds static helpers for building HTTPS request URLs from stored settings,
 * base64 and URL-safe base64 conversion, MD5 hashing, reading the Android package name and
 * version, and producing a persistent device identifier and encoded query strings. Settings are
 * kept in a UserDefaults suite named by kAppGroupKey, and URLPlatformWithPath and
 * getDeviceIdentifier both reach that suite through getPreference and setPreference.
 * CompanionClass supplies open forwarding methods that call into the companion, and the companion
 * extends it and overrides each one, so a call such as Utility.getPreference runs the companion
 * body.
 */
package service.m8.kit

import android.content.Context
import android.content.pm.PackageManager
import skip.foundation.CharacterSet
import skip.foundation.Data
import skip.foundation.NSError
import skip.foundation.NSLocalizedDescriptionKey
import skip.foundation.ProcessInfo
import skip.foundation.String
import skip.foundation.StringEncoding
import skip.foundation.URL
import skip.foundation.URLQueryItem
import skip.foundation.UUID
import skip.foundation.Unicode
import skip.foundation.UserDefaults
import skip.foundation.addingPercentEncoding
import skip.foundation.data
import skip.foundation.replacingOccurrences
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Int
import skip.lib.NullReturnException
import skip.lib.Tuple2
import skip.lib.UInt
import skip.lib.arrayOf
import skip.lib.count
import skip.lib.dictionaryOf
import skip.lib.dropLast
import skip.lib.fatalError
import skip.lib.hasSuffix
import skip.lib.joined
import skip.lib.lowercased
import skip.lib.sref

open class Utility {
    companion object: CompanionClass() {
        override fun URLPlatformWithPath(strRequestName: String, overrideDomainName: String?): URL {
            val strCodeBase = getPreference("codebase")
            val strCfgDomainName = getPreference("https_server_domain")

            val strDomainName: String = overrideDomainName ?: strCfgDomainName

            val strEndpoint: String = if (strDomainName == "") {
                kServerSecureDomainName1
            } else {
                strDomainName
            }
            var strURI: String? = null
            // A codebase that does not parse as an integer counts as 0, so it never adds a
            // versions segment.
            if (strCodeBase == "" || (Int(strCodeBase) ?: 0) <= 0) {
                strURI = "https://" + strEndpoint + "/" + strRequestName
            } else {
                strURI = "https://" + strEndpoint + "/versions" + "/" + strCodeBase + "/" + strRequestName
            }

            if (strURI == null) {
                val errMsg = "Utility.URLPlatformWithPath: " + "Unable to generate URL string : Domain [" + strEndpoint + "] Request [" + strRequestName + "]"
                ErrorReportController.report(errMsg)
                fatalError(errMsg)
            }
            // A string that URL rejects is reported and then stops the process with fatalError, so
            // callers never receive a null URL.
            val url = (try { URL(string = strURI) } catch (_: NullReturnException) { null })
            if (url == null) {
                val errMsg = "Utility.URLPlatformWithPath: " + "Unable to generate valid URL (" + strURI + ")"
                ErrorReportController.report(errMsg)
                fatalError(errMsg)
            }
            return url.sref()
        }

        /**
         * Decoding is tried on the input as given first. If that fails, or the bytes are not valid
         * UTF-8, '=' padding is added up to a multiple of 4 and decoding is tried once more. For
         * example, a length of 10 gives (4 - 2) % 4 = 2 pad characters, and a length of 8 gives 0.
         * The result is null when both attempts fail.
         */
        override fun base64Decode(str: String): String? {
            var data = (try { Data(base64Encoded = str, options = Data.Base64DecodingOptions.of()) } catch (_: NullReturnException) { null })
            var toReturn = data?.let { String(data = it, encoding = StringEncoding.utf8) }
            if (toReturn != null) {
                return toReturn
            } else {
                var counter = (4 - str.count % 4) % 4
                var newStr = str
                for(loop in 0 until counter) {
                    newStr = newStr + "="
                }
                data = (try { Data(base64Encoded = newStr, options = Data.Base64DecodingOptions.of()) } catch (_: NullReturnException) { null })
                toReturn = data?.let { String(data = it, encoding = StringEncoding.utf8) }
            }

            return toReturn
        }

        override fun base64Encode(str: String): String {
            // The force unwrap assumes UTF-8 conversion of a Kotlin string always succeeds.
            val data = str.data(using = StringEncoding.utf8)!!
            return data.base64EncodedString()
        }

        override fun base64EncodedMD5FileHash(data: Data): String {
            val dataAsMD5 = md5FileHashAsData(data)
            // An MD5 result of null becomes the empty string, not an error.
            return dataAsMD5?.base64EncodedString() ?: ""
        }

        override fun base64URLDecode(strInput: String): Data? {
            // Convert the URL-safe alphabet back to standard base64 and restore the padding
            var base64 = strInput
                .replacingOccurrences(of = "-", with = "+")
                .replacingOccurrences(of = "_", with = "/")

            // The loop body runs at most once. A remainder of 2 adds "==", a remainder of 3 adds
            // "=", and a remainder of 0 or 1 leaves the string unchanged. For example, "YWI" (3
            // characters) becomes "YWI=".
            for(loop in 0 until 1) {
                val pendingCount = base64.count % 4
                if (pendingCount == 2) {
                    base64 += "=="
                } else if (pendingCount == 3) {
                    base64 += "="
                } else {
                    break
                }
            }
            return (try { Data(base64Encoded = base64, options = Data.Base64DecodingOptions.of()) } catch (_: NullReturnException) { null })
        }

        override fun base64URLEncode(dataInput: Data): String {
            // Standard base64 mapped to the URL-safe alphabet, without trailing padding
            var base64 = dataInput
                .base64EncodedString()
                .replacingOccurrences(of = "+", with = "-")
                .replacingOccurrences(of = "/", with = "_")
            // Every trailing '=' is removed, so "YQ==" becomes "YQ". base64URLDecode restores this
            // padding from the length.
            while (base64.hasSuffix("=")) {
                base64 = base64.dropLast()
            }
            return base64
        }

        /**
         * The password is hashed as UTF-8 text through md5String, so a conversion failure ends in
         * fatalError.
         */
        override fun encryptPassword(strPlainTextPassword: String): String {
            return md5String(strPlainTextPassword)
        }

        override fun getAppBundle(): String {
            val context: Context = ProcessInfo.processInfo.androidContext.sref()
            return context.packageName
        }

        override fun getAppVersion(): String {
            val context: Context = ProcessInfo.processInfo.androidContext.sref()
            // A null versionName is returned as "".
            return context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA).versionName ?: ""
        }

        override fun getBundleVersion(): String {
            val context: Context = ProcessInfo.processInfo.androidContext.sref()
            // longVersionCode is returned as a decimal string.
            return context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA).longVersionCode.toString()
        }

        // Returns the stored 36-character identifier, or generates and stores a new lowercase UUID
        override fun getDeviceIdentifier(): String {
            val strTmp = getPreference("device_id")
            // Only the length is checked, not the format, so any stored 36-character value is
            // accepted.
            if (strTmp.count == 36) {
                return strTmp
            }

            val toReturn = getUUID().lowercased()
            // A failed write is ignored, so the new value may not be stored and a later call could
            // generate a different identifier.
            try {
                setPreference("device_id", toReturn)
            } catch (error: Throwable) {}
            return toReturn
        }

        /**
         * Each value is turned into text by string concatenation. Name and value are
         * percent-encoded against the query-allowed set, and an entry is dropped when either
         * cannot be encoded. Pairs are joined with '&' in the dictionary's iteration order. An
         * empty dictionary gives "".
         */
        override fun percentageEscapedQueryString(from: Dictionary<String, *>): String {
            val pairs: Array<String> = arrayOf()
            for ((key, value) in from.sref()) {
                val item = URLQueryItem(name = key, value = "" + value)
                // The allowed set is fetched and trimmed again for every entry.
                val allowedCharacters = CharacterSet.urlQueryAllowed.sref()
                // '+' must be percent-encoded as well
                allowedCharacters.remove((try { Unicode.Scalar(UInt(43)) } catch (_: NullReturnException) { null })!!)
                val encodedName = item.name.addingPercentEncoding(withAllowedCharacters = allowedCharacters)
                if (encodedName != null) {
                    val itemValue = item.value
                    if (itemValue != null) {
                        val encodedValue = itemValue.addingPercentEncoding(withAllowedCharacters = allowedCharacters)
                        if (encodedValue != null) {
                            pairs.append(encodedName + "=" + encodedValue)
                        }
                    }
                }
            }
            return pairs.joined(separator = "&")
        }

        override fun getPreference(strKey: String): String {
            var strTmp = UserDefaults(suiteName = kAppGroupKey).string(forKey = strKey)
            // A missing key is logged and read as "", so callers cannot tell it apart from a
            // stored empty string.
            if (strTmp == null) {
                DLog("GetPreference FAILED: " + strKey)
                strTmp = ""
            }
            return strTmp
        }

        override fun getUUID(): String {
            return UUID().uuidString.lowercased()
        }

        @Throws(NSError::class)
        override fun md5FileHash(data: Data): String {
            // A null hash is raised as an NSError with domain "Utility" and code 0, instead of
            // returning null.
            return data.md5() ?: throw NSError(domain = "Utility", code = 0, userInfo = dictionaryOf(Tuple2(NSLocalizedDescriptionKey, "Could not convert string to data")))
        }

        override fun md5FileHashAsData(data: Data): Data? {
            return data.md5AsData()
        }

        override fun md5String(string: String): String {
            // Either a failed UTF-8 conversion or a null hash stops the process with fatalError.
            val data = string.data(using = StringEncoding.utf8) ?: fatalError("Could not convert string to data")
            return data.md5() ?: fatalError("Could not convert string to data")
        }

        override fun setPreference(strKey: String, keyValue: String) {
            // The value is written to the same suite that getPreference reads.
            UserDefaults(suiteName = kAppGroupKey).set(keyValue, forKey = strKey)
        }
    }

    /**
     * Each method forwards to the companion of the same name. The default value null for
     * overrideDomainName is declared here. The companion's override inherits it, so
     * Utility.URLPlatformWithPath can be called with only a request name.
     */
    open class CompanionClass {
        open fun URLPlatformWithPath(strRequestName: String, overrideDomainName: String? = null): URL = Utility.URLPlatformWithPath(strRequestName, overrideDomainName)
        open fun base64Decode(str: String): String? = Utility.base64Decode(str)
        open fun base64Encode(str: String): String = Utility.base64Encode(str)
        open fun base64EncodedMD5FileHash(data: Data): String = Utility.base64EncodedMD5FileHash(data)
        open fun base64URLDecode(strInput: String): Data? = Utility.base64URLDecode(strInput)
        open fun base64URLEncode(dataInput: Data): String = Utility.base64URLEncode(dataInput)
        open fun encryptPassword(strPlainTextPassword: String): String = Utility.encryptPassword(strPlainTextPassword)
        open fun getAppBundle(): String = Utility.getAppBundle()
        open fun getAppVersion(): String = Utility.getAppVersion()
        open fun getBundleVersion(): String = Utility.getBundleVersion()
        open fun getDeviceIdentifier(): String = Utility.getDeviceIdentifier()
        open fun getPreference(strKey: String): String = Utility.getPreference(strKey)
        open fun getUUID(): String = Utility.getUUID()
        @Throws(NSError::class)
        open fun md5FileHash(data: Data): String = Utility.md5FileHash(data)
        open fun md5FileHashAsData(data: Data): Data? = Utility.md5FileHashAsData(data)
        open fun md5String(string: String): String = Utility.md5String(string)
        open fun percentageEscapedQueryString(from: Dictionary<String, *>): String = Utility.percentageEscapedQueryString(from)
        open fun setPreference(strKey: String, keyValue: String) = Utility.setPreference(strKey, keyValue)
    }
}
