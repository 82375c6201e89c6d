package service.m8

import mibetec.module.AuthManager

import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.LocalizedStringKey
import skip.ui.List
import skip.ui.NavigationLink
import skip.ui.NavigationStack
import skip.ui.Text
import skip.ui.View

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
                        Button(LocalizedStringKey("Sign out")) { AuthManager.sharedInstance.logout() }.Compose(composectx)
                    }
                }
            }.Compose(composectx)
        }
    }
}
