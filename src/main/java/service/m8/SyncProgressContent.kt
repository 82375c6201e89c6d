package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

// Shows a progress indicator while the sync progress model reports activity
internal class SyncProgressContent(private val view: MyScheduleView) {

  @Composable
  fun content(composectx: ComposeContext): ComposeResult {
      // The indicator is shown only while isSyncing is true; otherwise nothing is drawn.
      if (view.syncProgressModel.isSyncing) {
        ProgressView().Compose(composectx)
      };
      return ComposeResult.ok
  }
}
