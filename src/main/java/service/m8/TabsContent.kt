package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

/**
 * Tab contents of `HomeView`: jobs, notifications and more.
 */
internal fun TabsContent(view: HomeView): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    MyScheduleView(jobsModel = view.jobsModel).tabItem(fun(): View { return ComposeBuilder(JobsLabelContent) }).tag(Tab.jobs).Compose(ctx)
    NotificationsView().tabItem(fun(): View { return ComposeBuilder(NotificationsLabelContent) }).tag(Tab.notifications).Compose(ctx)
    MoreView().tabItem(fun(): View { return ComposeBuilder(MoreLabelContent) }).tag(Tab.settings).Compose(ctx)
    ComposeResult.ok
}
