package welrovex.module

import service.m8.kit.FeatureFlagEnabled

/**
 * Whether records are synced as one graph stream (the server's MobileApp_GraphSync flag).
 */
internal class CheckGraphSyncEnabledAction(private val sync: BackgroundSync) : suspend () -> Boolean {
    /**
     * The answer rests on this exact flag name, so it must match the server's spelling.
     */
    override suspend fun invoke(): Boolean = FeatureFlagEnabled("MobileApp_GraphSync")
}
