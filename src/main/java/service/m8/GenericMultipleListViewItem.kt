/*
 * Describes a list item by its ID, display title and optional image URL.
 */
package service.m8

import service.m8.data.SMUUID

import skip.foundation.URL

interface GenericMultipleListViewItem {
    val UUID: SMUUID
    val genericMultipleListViewItemTitle: String
    val genericMultipleListViewItemImageURL: URL?
}
