/*
 * Renders one badge as a 28-by-28 image loaded asynchronously from the badge's icon URL, handing
 * the loaded image to BadgeImageContent and showing BadgePlaceholderContent until it arrives.
 */
package service.m8

import service.m8.data.Badge

import skip.ui.AsyncImage
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class BadgeIconContent(internal val badge: Badge): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        // Any exception thrown while reading badgeIconURL is swallowed, and a null URL is passed
        // to AsyncImage instead.
        AsyncImage(url = try { badge.badgeIconURL } catch (_: kotlin.Throwable) { null }, content = { it ->
            ComposeBuilder(BadgeImageContent(it))
        }, placeholder = {
            ComposeBuilder(BadgePlaceholderContent)
        }).frame(width = 28.0, height = 28.0)
            .Compose(composectx)
        return ComposeResult.ok
    }
}
