/*
 * Adds optional URL constants for bundled PNG status and media icons, each resolved once from the
 * module bundle.
 */
package service.m8

import skip.foundation.Bundle
import skip.foundation.URL

/**
 * Getters return stored top-level values, so every access reuses the URL looked up when the file's
 * properties initialise.
 */
val URL.Companion.completedImageUrl: URL?
    get() = completedImageUrlStorage
/**
 * Null when the bundle has no matching resource, so callers must handle a missing icon.
 */
private val completedImageUrlStorage = Bundle.module.url("icon_status_completed", "png")
val URL.Companion.noteImageUrl: URL?
    get() = noteImageUrlStorage
private val noteImageUrlStorage = Bundle.module.url("icon_note", "png")
val URL.Companion.photoImageUrl: URL?
    get() = photoImageUrlStorage
private val photoImageUrlStorage = Bundle.module.url("icon_photo", "png")
val URL.Companion.quoteImageUrl: URL?
    get() = quoteImageUrlStorage
private val quoteImageUrlStorage = Bundle.module.url("icon_status_quote", "png")
val URL.Companion.unsuccessfulImageUrl: URL?
    get() = unsuccessfulImageUrlStorage
private val unsuccessfulImageUrlStorage = Bundle.module.url("icon_status_unsuccessful", "png")
val URL.Companion.videoImageUrl: URL?
    get() = videoImageUrlStorage
private val videoImageUrlStorage = Bundle.module.url("icon_video", "png")
val URL.Companion.workOrderImageUrl: URL?
    get() = workOrderImageUrlStorage
private val workOrderImageUrlStorage = Bundle.module.url("icon_status_work_order", "png")
