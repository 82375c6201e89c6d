/*
 * Finds and creates the app's folders (documents, a per-account cache folder, the system caches
 * directory) and downloads a URL to a local file only when that file is missing. The companion
 * object extends CompanionClass and overrides each of its open members with the real file-system
 * work. CompanionClass's own members forward to the companion, so a subclass can replace single
 * operations and fall through to the real ones for the rest. Folder lookups create missing
 * directories as a side effect and report failures to the server instead of throwing.
 */
package service.m8.kit

import skip.foundation.FileAttributeKey
import skip.foundation.FileManager
import skip.foundation.HTTPURLResponse
import skip.foundation.URL
import skip.foundation.URLRequest
import skip.foundation.URLSession
import skip.lib.Async
import skip.lib.Dictionary
import skip.lib.Error
import skip.lib.aserror
import skip.lib.fatalError
import skip.lib.hasPrefix
import skip.lib.hasSuffix

open class FileUtility {
    open class CompanionClass {
        /*** File Util ***/
        open suspend fun getURLAndSaveToLocalFileIfNotExists(urlRequest : URLRequest, atFileURL : URL) = FileUtility.getURLAndSaveToLocalFileIfNotExists(urlRequest, atFileURL)
        open fun fileExists(atPath : String) : Boolean = FileUtility.fileExists(atPath)
        open suspend fun getURLAndSaveToLocalFileIfNotExists(urlRequest : URLRequest, atPath : String) = FileUtility.getURLAndSaveToLocalFileIfNotExists(urlRequest, atPath)
        open fun fileExists(atFileURL : URL) : Boolean = FileUtility.fileExists(atFileURL)
        /**
         * Defaults are declared here, so calls through FileUtility get intermediate directories
         * and no attributes even though the override repeats no defaults.
         */
        open fun createDirectory(atPath : String, withIntermediateDirectories : Boolean = true, attributes : Dictionary<FileAttributeKey, Any>? = null) = FileUtility.createDirectory(atPath, withIntermediateDirectories, attributes)
        open fun documentDirectory() : URL = FileUtility.documentDirectory()
        open val accountCacheFolder : URL
            get() = FileUtility.accountCacheFolder
        open fun getFilePathForFileInDocumentsDirectory(filePath : String) : String = FileUtility.getFilePathForFileInDocumentsDirectory(filePath)
        open fun getURLFileInAccountCacheFolder(strFileName : String) : URL = FileUtility.getURLFileInAccountCacheFolder(strFileName)
        open fun getURLFileInDocumentsDirectory(strFileName : String) : URL = FileUtility.getURLFileInDocumentsDirectory(strFileName)
        open fun getURLFileInTemporaryCacheDirectory(strFileName : String) : URL = FileUtility.getURLFileInTemporaryCacheDirectory(strFileName)
    }
    companion object: CompanionClass() {
        /*** File Util ***/
        /** Returns a file exists at a provided url */
        override fun fileExists(atFileURL : URL) : Boolean {
            // Uses relativePath, so the URL is checked as a local file path.
            return FileManager.default.fileExists(atFileURL.relativePath)
        }
        /** Returns a file exists at a provided path */
        override fun fileExists(atPath : String) : Boolean {
            return FileManager.default.fileExists(atPath)
        }
        /** Creates a directory at the provided path with an option to create intermediate paths */
        override fun createDirectory(atPath : String, withIntermediateDirectories : Boolean, attributes : Dictionary<FileAttributeKey, Any>?) {
            FileManager.default.createDirectory(atPath, withIntermediateDirectories, attributes)
        }
        override suspend fun getURLAndSaveToLocalFileIfNotExists(urlRequest : URLRequest, atFileURL : URL) {
            Async.run {
                // The URL form reuses the path form, so the documents-folder check and the
                // skip-if-present rule apply to both.
                getURLAndSaveToLocalFileIfNotExists(urlRequest, atFileURL.relativePath)
            }
        }
        override suspend fun getURLAndSaveToLocalFileIfNotExists(urlRequest: URLRequest, atPath: String) {
            Async.run {
                val documentsPath = documentDirectory()
                // A path outside the documents directory stops the app through fatalError rather
                // than throwing an error the caller could catch. The test is a plain string prefix
                // on relativePath, and calling documentDirectory also creates that folder if it is
                // missing.
                if(!atPath.hasPrefix(documentsPath.relativePath)) {
                    fatalError("All file downloads must be within the app documents directory (${atPath})")
                }
                // Any file already at the path, whatever its content, counts as done and no
                // request is sent.
                if(fileExists(atPath)) {
                    // skip case
                    return@run
                }

                // Download the file
                try {
                    val (data, response) = URLSession.shared.data(urlRequest)
                    val httpResponse = response as? HTTPURLResponse
                    if(httpResponse == null) {
                        // Failed to get HTTP response
                        throw FileUtilityError.fileDownloadFailure
                    }
                    // Only status 200 is accepted: 404 gives fileNotFoundFailure, and any other
                    // code, such as 204 or 500, gives fileDownloadFailure, all before anything is
                    // written.
                    if(httpResponse.statusCode == 404) {
                        // File not found
                        throw FileUtilityError.fileNotFoundFailure
                    }
                    else if(httpResponse.statusCode != 200) {
                        // HTTP call failed
                        throw FileUtilityError.fileDownloadFailure
                    }

                    // Save the file to the filesystem
                    try {
                        data.write(to = URL(atPath))
                    }
                    catch(e : Throwable) {
                        // A write error is logged and reported with the request URL, then sorted
                        // by its localized text: the permission phrase gives
                        // diskWriteNoPermissionFailure and anything else gives
                        // diskWriteUnknownFailure, both carrying the original error.
                        val error : Error = e.aserror()

                        DLog("DiskWriteFailure: ${error.localizedDescription}")
                        ErrorReportController.reportErrorToServer("FileUtility.getURLAndSaveToLocalFileIfNotExists:Failed to save to disk ${error.localizedDescription}: ${urlRequest.url?.absoluteString ?: ""}")
                        if(error.localizedDescription.contains("You don’t have permission")) {
                            throw FileUtilityError.diskWriteNoPermissionFailure(error)
                        }
                        else {
                            throw FileUtilityError.diskWriteUnknownFailure(error)
                        }
                    }
                }
                catch(e : Throwable) {
                    // Rethrows unchanged, so HTTP errors, disk errors and errors from URLSession
                    // all reach the caller.
                    throw e
                }
            }
        }
        override fun documentDirectory() : URL {
            val urlDocumentDirectory = URL.documentsDirectory
            var strDocumentDirectory = urlDocumentDirectory.relativePath
            // Each call checks the disk. If the folder cannot be created, the error is only
            // reported and the URL is still returned.
            if(!fileExists(strDocumentDirectory)) {
                try {
                    createDirectory(strDocumentDirectory, withIntermediateDirectories = true, attributes = null)
                }
                catch(e : Throwable) {
                    val error : Error = e.aserror()
                    ErrorReportController.reportErrorToServer("FileUtility.documentDirectory:Failed to create documents folder (${error.localizedDescription}) ${urlDocumentDirectory.absoluteString}")
                }
            }
            return urlDocumentDirectory
        }

        override val accountCacheFolder : URL
            get() {
                // The folder name ends with the kSettingDBTarget setting, which is read on every
                // access, so each stored target gets its own cache folder and a change of target
                // sends later lookups to a new one.
                val urlCacheFolder = getURLFileInDocumentsDirectory("ServiceM8AccountCache_" + KeyValueController.getSetting(kSettingDBTarget, "") + "/")
                val strCacheFolder = urlCacheFolder.relativePath
                if(!fileExists(strCacheFolder)) {
                    // Create the folder if it doesn't exist
                    try {
                        createDirectory(strCacheFolder, withIntermediateDirectories = true, attributes = null)
                    }
                    catch(e : Throwable) {
                        val error : Error = e.aserror()
                        ErrorReportController.reportErrorToServer("FileUtility.getAccountCacheFolder:Failed to create cache folder: ${error.localizedDescription} : ${strCacheFolder}")
                    }
                }
                return urlCacheFolder
            }
        override fun getFilePathForFileInDocumentsDirectory(filePath : String) : String {
            // No separator is inserted, so filePath needs its own leading slash unless
            // relativePath already ends with one.
            return "${documentDirectory().relativePath}${filePath}"
        }
        override fun getURLFileInAccountCacheFolder(strFileName : String) : URL {
            var strURLCacheFolder = accountCacheFolder.relativePath
            // Adding a missing slash keeps the file name apart from the folder name: /x/Cache_a
            // plus img.png gives /x/Cache_a/img.png, not /x/Cache_aimg.png.
            if(!strURLCacheFolder.hasSuffix("/")) {
                strURLCacheFolder += "/"
            }
            return URL("${strURLCacheFolder}${strFileName}")
        }
        override fun getURLFileInDocumentsDirectory(strFileName : String) : URL {
            var strURLDocumentsFolder = documentDirectory().relativePath
            if(!strURLDocumentsFolder.hasSuffix("/")) {
                strURLDocumentsFolder += "/"
            }
            return URL("${strURLDocumentsFolder}${strFileName}")
        }
        override fun getURLFileInTemporaryCacheDirectory(strFileName : String) : URL {
            // Unlike the documents and account folders, the caches directory is neither checked
            // nor created here.
            var cachesPath = URL.cachesDirectory.relativePath
            if(!cachesPath.hasSuffix("/")) {
                cachesPath += "/"
            }
            return URL("${cachesPath}${strFileName}")
        }
    }
}
