/*
 * Shows a tabbed home screen whose selected tab and jobs model are held in State holders that
 * survive recomposition and saved-state restoration. ComposeContent must first swap in the
 * remembered holders and read the current scene phase, then call super.ComposeContent, because
 * body binds the tab selection through _tab and watches scenePhase. Scene phase changes are
 * logged, and becoming active starts a scene sync.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import service.m8.kit.DLog

import skip.lib.String
import skip.lib.Task
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.EnvironmentValues
import skip.ui.Label
import skip.ui.ScenePhase
import skip.ui.State
import skip.ui.TabView
import skip.ui.View

class HomeView : View {
    /**
     * Set only in ComposeContent, so reading it before the first composition throws.
     */
    internal lateinit var scenePhase: ScenePhase

    internal var tab: Tab
        get() = _tab.wrappedValue
        set(newValue) {
            _tab.wrappedValue = newValue
        }
    internal var _tab: State<Tab>

    internal var jobsModel: JobsModel
        get() = _jobsModel.wrappedValue
        set(newValue) {
            _jobsModel.wrappedValue = newValue
        }
    internal var _jobsModel: State<JobsModel>

    /**
     * These arguments only seed the first composition; after that the remembered holders replace
     * them, so a restored tab wins over the default.
     */
    internal constructor(tab: Tab = Tab.jobs, jobsModel: JobsModel = JobsModel()) {
        this._tab = State(tab)
        this._jobsModel = State(jobsModel)
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // The initializer runs only when nothing is remembered or saved, so it wraps the
        // constructor's holder once; later passes get the same holder back.
        val rememberedtab by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Tab>, Any>) { mutableStateOf(_tab) }
        _tab = rememberedtab
        val rememberedjobsModel by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<JobsModel>, Any>) { mutableStateOf(_jobsModel) }
        _jobsModel = rememberedjobsModel
        this.scenePhase = EnvironmentValues.shared.scenePhase
        super.ComposeContent(composectx)
    }

    override fun body(): View {
        // The selection binding reads and writes through _tab, so switching tabs updates the
        // remembered holder that gets saved.
        return ComposeBuilder { composectx: ComposeContext ->
            TabView(selection = Binding<Tab>(get = { this@HomeView._tab.wrappedValue }, set = { this@HomeView._tab.wrappedValue = it })) {
                ComposeBuilder { composectx: ComposeContext ->
                    TabsContent(this@HomeView)(composectx)
                }
            }.onChange(of = scenePhase) { oldPhase, newPhase ->
                DLog("scenePhaseDidChange: " + String(describing = oldPhase) + " -> " + String(describing = newPhase))
                // Only a transition into active triggers the scene sync; moves to inactive or background are
                // logged and otherwise ignored.
                if (newPhase == ScenePhase.active) {
                    // The scene sync runs on the main actor.
                    Task(isMainActor = true) {
                        HomeSceneSync().run()
                    }
                }
            }.Compose(composectx)
        }
    }

    companion object {
    }
}
