/*
 * Assembles the home screen's three tabs; each tab view is tagged with its Tab value and gets its
 * label from a shared label builder. The jobs tab receives the HomeView's jobsModel. The file also
 * defines the More tab view, which lists a navigation link to the inbox and a sign-out button.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View
import mibetec.module.AuthManager
import skip.ui.Button
import skip.ui.LocalizedStringKey
import skip.ui.List
import skip.ui.NavigationLink
import skip.ui.NavigationStack
import skip.ui.Text

/**
 * Tab contents of `HomeView`: jobs, notifications and more.
 */
internal fun TabsContent(view: HomeView): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    MyScheduleView(jobsModel = view.jobsModel).tabItem(fun(): View { return ComposeBuilder(JobsLabelContent) }).tag(Tab.jobs).Compose(ctx)
    NotificationsView().tabItem(fun(): View { return ComposeBuilder(NotificationsLabelContent) }).tag(Tab.notifications).Compose(ctx)
    MoreView().tabItem(fun(): View { return ComposeBuilder(MoreLabelContent) }).tag(Tab.settings).Compose(ctx)
    ComposeResult.ok
}

/**
 * The "More" tab: the inbox and signing out.
 */
class MoreView: View {
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            NavigationStack {
                List {
                    ComposeBuilder { composectx: ComposeContext ->
                        NavigationLink(destination = { InboxView() }) { Text(LocalizedStringKey("Inbox")) }.Compose(composectx)
                        // A tap logs out through the shared AuthManager instance, with no
                        // confirmation step.
                        Button(LocalizedStringKey("Sign out")) { AuthManager.sharedInstance.logout() }.Compose(composectx)
                    }
                }
            }.Compose(composectx)
        }
    }
}
