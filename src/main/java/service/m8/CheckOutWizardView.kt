/*
 * A check-out wizard: a navigation stack opens on a job summary and maps string destinations to
 * step views, with a NavigationCoordinator shared to every step as an environment object. On
 * appear the coordinator receives the job. When a step changes the coordinator's isPresented, a
 * completed wizard first marks the job "Completed" and commits it, then asks for a review. After
 * that, onComplete runs and the parent's binding dismisses the wizard. ComposeContent restores the
 * coordinator and navigation path through rememberSaveable before each body pass, and the private
 * constructor copies the view as a MutableStruct.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext

import service.m8.data.Job
import service.m8.kit.ErrorReportController

import skip.lib.MutableStruct
import skip.lib.aserror
import skip.lib.sref
import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher
import skip.model.Published
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EmptyView
import skip.ui.NavigationPath
import skip.ui.NavigationStack
import skip.ui.State
import skip.ui.View

internal class CheckOutWizardView: View, MutableStruct {
    internal var isPresented: Boolean
        get() = _isPresented.wrappedValue
        set(newValue) {
            _isPresented.wrappedValue = newValue
        }
    /**
     * The parent owns this binding, so setting isPresented writes straight through to the caller's
     * state.
     */
    internal var _isPresented: Binding<Boolean>
    internal var job: Job
        get() = _job.wrappedValue
        set(newValue) {
            _job.wrappedValue = newValue
        }
    internal var _job: Binding<Job>
    internal var coordinator: CheckOutWizardView.NavigationCoordinator
        get() = _coordinator.wrappedValue
        set(newValue) {
            _coordinator.wrappedValue = newValue
        }
    /**
     * This fresh State only seeds the first composition; ComposeContent replaces it with the
     * remembered one, so a new coordinator made on a later pass is discarded.
     */
    internal var _coordinator: State<CheckOutWizardView.NavigationCoordinator> = State(NavigationCoordinator())
    internal var navigationPath: NavigationPath
        get() = _navigationPath.wrappedValue.sref({ this.navigationPath = it })
        set(newValue) {
            _navigationPath.wrappedValue = newValue.sref()
        }
    internal var _navigationPath: State<NavigationPath> = State(NavigationPath())
    /**
     * The setter brackets each assignment with willmutate and didmutate so struct mutation
     * tracking sees it; the constructor's assignment also goes through here.
     */
    internal var onComplete: () -> Unit = {}
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    constructor(isPresented: Binding<Boolean>, job: Binding<Job>, onComplete: () -> Unit) {
        this._isPresented = isPresented.sref()
        this._job = job.sref()
        this.onComplete = onComplete
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context = LocalContext.current.sref()
            // The path binding reads and writes the State's wrappedValue directly, bypassing the
            // navigationPath accessors.
            NavigationStack(path = Binding({ _navigationPath.wrappedValue }, { it -> _navigationPath.wrappedValue = it })) { ->
                ComposeBuilder { composectx: ComposeContext ->
                    JobSummaryView(job = job)
                        .toolbar { ComposeBuilder(ToolbarLeadingLambda(this)) }
                        .navigationDestination(String::class) { destination ->
                            ComposeBuilder { composectx: ComposeContext ->
                                when (destination) {
                                    "immediateRisksAcknowledged" -> CheckOutImmediateRisksView().Compose(composectx)
                                    "alcoholAndOtherChemicalsOrDrugs" -> CheckOutLicensedAlcoholChemicalOrDrugView().Compose(composectx)
                                    "completedJobBriefing" -> CheckOutCompletedJobBrefingView().Compose(composectx)
                                    "physicalInjuires" -> CheckOutPhysicalInjuriesView().Compose(composectx)
                                    "endOfDayDeviceCheck" -> CheckOutEndOfDayDeviceView().Compose(composectx)
                                    "clockOutSummary" -> ClockOutSUmmaryView().Compose(composectx)
                                    // "JobDetails" and "JobNotes" are the steps ContentRouteLambda holds.
                                    else -> ComposeBuilder(ContentRouteLambda(destination, this@CheckOutWizardView)).Compose(composectx)
                                }
                                ComposeResult.ok
                            }
                        }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .environmentObject(coordinator)
            .onAppear { ->
                coordinator.job = job
            }
            .onChange(of = coordinator.isPresented) { ->
                // Finalize the job when the wizard was completed, then dismiss
                if (coordinator.isCompleted) {
                    // With a null job the safe calls skip both the status change and the commit,
                    // and the review prompt still follows.
                    coordinator.job?.status = "Completed"

                    try {
                        coordinator.job?.commit()
                    } catch (error: Throwable) {
                        // The completed status was not saved: it is reported, and the wizard stays
                        // open without checking out.
                        ErrorReportController.report(error.aserror())
                        // Returning here skips the review prompt, onComplete and the dismissal.
                        return@onChange
                    }

                    // Reached only after the commit succeeded or was skipped for a null job.
                    AppReviewManager.askReview(context)
                }

                // Runs even when isCompleted is false, so a step that only changes isPresented
                // still ends the wizard.
                onComplete()

                // Writes through the parent's binding, not the coordinator's isPresented.
                isPresented = false
            }.Compose(composectx)
            ComposeResult.ok
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        val rememberedcoordinator by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<CheckOutWizardView.NavigationCoordinator>, Any>) { mutableStateOf(_coordinator) }
        _coordinator = rememberedcoordinator

        val rememberednavigationPath by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<NavigationPath>, Any>) { mutableStateOf(_navigationPath) }
        _navigationPath = rememberednavigationPath

        // Must follow both restorations so body reads the remembered coordinator and path.
        super.ComposeContent(composectx)
    }

    /**
     * Each published setter sends objectWillChange before writing, so observers are notified ahead
     * of the new value.
     */
    internal open class NavigationCoordinator: ObservableObject {
        override val objectWillChange = ObservableObjectPublisher()
        internal open var job: Job?
            get() = _job.wrappedValue
            set(newValue) {
                objectWillChange.send()
                _job.wrappedValue = newValue
            }
        internal var _job: Published<Job?> = Published(null)
        /**
         * A plain field with no notification: setting it, or completed, does not trigger the
         * wizard's onChange; a step must also change isPresented.
         */
        internal open var isCompleted = false
        internal open var isPresented: Boolean
            get() = _isPresented.wrappedValue
            set(newValue) {
                objectWillChange.send()
                _isPresented.wrappedValue = newValue
            }
        /**
         * Starts true, so the first change a step makes is normally to false.
         */
        internal var _isPresented: Published<Boolean> = Published(true)
        // The names the steps use.
        internal var selectedJob: Job?
            get() = job
            set(newValue) { job = newValue }
        // Its setter would take the JVM name of isCompleted's.
        @set:JvmName("setCompletedAlias")
        internal var completed: Boolean
            get() = isCompleted
            set(newValue) { isCompleted = newValue }
        // Its setter would take the JVM name of isPresented's.
        @set:JvmName("setPresentedAlias")
        internal var presented: Boolean
            get() = isPresented
            set(newValue) { isPresented = newValue }
    }

    /**
     * The copy wraps the source's current coordinator and path in new State boxes but shares the
     * same parent bindings and callback.
     */
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as CheckOutWizardView
        this._coordinator = State(copy.coordinator)
        this._navigationPath = State(copy.navigationPath)
        this._isPresented = copy._isPresented
        this._job = copy._job
        this.onComplete = copy.onComplete
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * Copies go through the private constructor, so a copy starts with its own State wrappers.
     */
    override fun scopy(): MutableStruct = CheckOutWizardView(this as MutableStruct)
}
