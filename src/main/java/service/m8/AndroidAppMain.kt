package service.m8

import android.app.Application
import io.sentry.android.core.performance.AppStartMetrics
import skip.foundation.ProcessInfo

/**
 * The Android main application.
 */
open class AndroidAppMain: Application() {
    override fun onCreate() {
        // The start-metrics hooks bracket the whole of onCreate, so this call must stay first and
        // the post-create call last.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()
        logger.info("starting app")
        // initialize the skip.foundation.ProcessInfo shared instance with the application context
        ProcessInfo.launch(applicationContext)

        AppStartMetrics.onApplicationPostCreate(this)
    }

    companion object {
    }
}
