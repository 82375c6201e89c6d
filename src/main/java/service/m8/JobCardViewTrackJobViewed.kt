/*
 * Suspends while EventPublisher records an App Activity event of type Job Viewed.
 */
package service.m8

import service.m8.kit.EventPublisher
import skip.lib.Tuple2
import skip.lib.dictionaryOf

internal suspend fun JobCardView.trackJobViewed() {
        EventPublisher.trackUserEvent("App Activity", dictionaryOf(
            Tuple2("Activity Type", "Job Viewed")
        ))
    }
