/*
 * Builds the root view: ContentView runs a startup task that logs on the main actor, gets the
 * shared AuthManager as an environment object and is tinted with the app colour.
 */
package service.m8

import androidx.compose.runtime.Composer
import service.m8.uikit.appTint
import skip.lib.MainActor
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import mibetec.module.AuthManager

internal object RootViewBody : (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(context: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-672668418)
        val result = ContentView().task(action = {
            MainActor.run {
                // androidSDK is non-null only when the SDK level was found in the environment,
                // which decides the platform word in the message.
                logger.log("Welcome to Skip on ${(if ((androidSDK != null)) "Android" else "Darwin") ?: ""}!")
                logger.warning("Skip app logs are viewable in the Xcode console for iOS; Android logs can be viewed in Studio or using adb logcat")
            }
        }).environmentObject(AuthManager.sharedInstance).tint(Color.appTint).Compose(context, composer, (changed and 14) or 64)
        composer.endReplaceGroup()
        return result
    }
}
