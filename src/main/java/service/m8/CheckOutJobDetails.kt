/*
 * Shows a plain list for the coordinator's selected job, built from an info view, a location view
 * and a details section, under the title "Checkout Job Details". The coordinator is read from the
 * environment in ComposeContent, which must set it before the body is composed, because the body
 * reads it. The navigation path is a binding supplied by the caller, so reads and writes go
 * through to the caller's path.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.lib.sref
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Environment
import skip.ui.EnvironmentValues
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.NavigationPath
import skip.ui.View

internal class CheckOutJobDetails: View {
    internal var coordinator: CheckOutWizardView.NavigationCoordinator
        get() = _coordinator.wrappedValue
        set(newValue) {
            _coordinator.wrappedValue = newValue
        }
    /**
     * Holds no coordinator until ComposeContent assigns the environment object to it.
     */
    internal var _coordinator = Environment<CheckOutWizardView.NavigationCoordinator>()
    internal var navigationPath: NavigationPath
        get() = _navigationPath.wrappedValue.sref({ this.navigationPath = it })
        set(newValue) {
            _navigationPath.wrappedValue = newValue.sref()
        }
    internal var _navigationPath: Binding<NavigationPath>

    constructor(navigationPath: Binding<NavigationPath>) {
        _navigationPath = navigationPath
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List {
                ComposeBuilder { composectx: ComposeContext ->
                    CheckOutJobInfoView(job = coordinator.selectedJob).Compose(composectx)
                    CheckOutJobLocationView(job = coordinator.selectedJob).Compose(composectx)
                    // Receives this view itself rather than the selected job.
                    CheckOutJobDetailsSection(this)(composectx)
                    ComposeResult.ok
                }
            }
            .listStyle(ListStyle.plain)
            .navigationTitle(LocalizedStringKey("Checkout Job Details"))
            .Compose(composectx)
        }
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Resolve the navigation coordinator from the environment before composing the body
        _coordinator.wrappedValue = EnvironmentValues.shared.environmentObject(CheckOutWizardView.NavigationCoordinator::class)!!
        // Runs after the coordinator is assigned, so the body sees a resolved coordinator.
        super.ComposeContent(composectx)
    }
}
