/*
 * Asks the Play in-app review API to show a review prompt, but only when a stored setting allows
 * it. The review request completes asynchronously, and the review is launched from its completion
 * listener using the app's current activity.
 */
package service.m8

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import service.m8.kit.KeyValueController
import skip.lib.sref
import skip.ui.UIApplication

class AppReviewManager {
    companion object {
        internal fun askReview(context: Context) {
            // Returns before contacting the review service unless the setting
            // "eligible_for_review" is true; it counts as false when unset.
            if (!KeyValueController.getBoolSetting("eligible_for_review", defaultValue = false)) return

            val reviewManager: ReviewManager = ReviewManagerFactory.create(context)
            reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo: ReviewInfo = task.result
                    // The review flow needs an activity to launch from; when there is none, the
                    // prompt is skipped.
                    val activity: AppCompatActivity? =
                        UIApplication.shared.androidActivity.sref() as AppCompatActivity?
                    if (activity != null) {
                        val flow = reviewManager.launchReviewFlow(activity, reviewInfo)

                        flow.addOnCompleteListener { _ ->
                            // Optional: handle success or failure
                        }
                    }
                }
            }
        }
    }
}
