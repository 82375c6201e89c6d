/*
 * Tracks one staff member's working state (clocked on, navigating to a job, checked in, on break,
 * smart labour) as a bit set, and keeps a job-activity database, a key-value store and a server in
 * step with it. UI entry points such as setCheckIn and clockOff call action methods that fill in
 * times and job data and then route their flag changes through changeUserStateAddFlags. That
 * method posts the new state and calls userStateDidChange, which runs exit handlers, stores the
 * new set, runs enter handlers and saves the set as JSON. The same JSON shape is read back by
 * restoreUserStateFromDB and handleIncomingUserState. Entering the checked-in flag starts a
 * one-second timer that publishes elapsed-time strings to subscribers.
 */
package service.m8

import service.m8.data.DatabaseTransactionManagement
import service.m8.data.DatabaseTransactionManagementError
import service.m8.data.Job
import service.m8.data.JobActivity
import service.m8.data.SMUUID
import service.m8.data.Staff
import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.KSettingUserStateKey
import service.m8.kit.KeyValueController
import service.m8.kit.USER_STATE_OBJECT_KEY_CHECKIN_REGARDING_JOB_UUID
import service.m8.kit.USER_STATE_OBJECT_KEY_CHECKIN_START_DATE
import service.m8.kit.USER_STATE_OBJECT_KEY_CLOCKOFF_DATE
import service.m8.kit.USER_STATE_OBJECT_KEY_CLOCKON_START_DATE
import service.m8.kit.USER_STATE_OBJECT_KEY_CURRENT_STATE
import service.m8.kit.USER_STATE_OBJECT_KEY_JOB_UUID
import service.m8.kit.USER_STATE_OBJECT_KEY_NAVIGATION_START
import service.m8.kit.USER_STATE_OBJECT_KEY_NONCE
import service.m8.kit.USER_STATE_OBJECT_KEY_STAFF_UUID
import service.m8.kit.USER_STATE_OBJECT_KEY_TIMESTAMP
import service.m8.kit.USER_STATE_OBJECT_KEY_TRAVEL_TIME_IN_SECONDS
import service.m8.kit.Utility
import service.m8.kit.jsonString
import service.m8.kit.objectFromJSONString
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.start

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.foundation.RunLoop
import skip.foundation.Timer
import skip.foundation.URLRequest
import skip.foundation.intValue
import skip.lib.Dictionary
import skip.lib.Hasher
import skip.lib.MutableStruct
import skip.lib.Never
import skip.lib.OptionSet
import skip.lib.RawRepresentable
import skip.lib.String
import skip.lib.Tuple2
import skip.lib.Task
import skip.lib.aserror
import skip.lib.dictionaryOf
import skip.lib.invoke
import skip.lib.sref
import skip.model.AnyCancellable
import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher
import skip.model.PassthroughSubject
import skip.model.Published
import skip.model.publish

import mibetec.module.AuthManager

/**
 * The single shared instance lives in the companion. clockOff, getNavigationEnd and two of the
 * elapsed-time helpers read StateManager.shared rather than the receiver, so on any other instance
 * they still see the shared instance's values.
 */
internal open class StateManager: ObservableObject {
    /**
     * Every published setter below sends on this before storing, so observers are told of a change
     * before the new value is in place.
     */
    override val objectWillChange = ObservableObjectPublisher()
    
    /**
     * init returns the first case whose rawValue matches exactly, or null: "checkedIn" gives
     * checkedIn, while "CheckedIn" gives null.
     */
    internal enum class State(override val rawValue: String): RawRepresentable<String> {
        checkedOut("checkedOut"),
        navigating("navigating"),
        checkedIn("checkedIn");
        companion object {
            fun init(rawValue: String): State? = enumValues<State>().firstOrNull { it.rawValue == rawValue }
        }
    }

    /**
     * init(2u) gives automated, and any raw value other than 1 or 2 gives null.
     */
    internal enum class UserStateClockOnOffType(override val rawValue: UInt): RawRepresentable<UInt> {
        manual(1u),
        automated(2u);
        companion object {
            fun init(rawValue: UInt): UserStateClockOnOffType? = enumValues<UserStateClockOnOffType>().firstOrNull { it.rawValue == rawValue }
        }
    }

    /**
     * Same lookup as UserStateClockOnOffType: 1 and 2 map to cases, and anything else gives null.
     */
    internal enum class UserStateCheckInOutType(override val rawValue: UInt): RawRepresentable<UInt> {
        manual(1u),
        automated(2u);
        companion object {
            fun init(rawValue: UInt): UserStateCheckInOutType? = enumValues<UserStateCheckInOutType>().firstOrNull { it.rawValue == rawValue }
        }
    }
    
    private var dateFormatterstorage: DateFormatter? = null
    /**
     * Created on first read with the pattern yyyy-MM-dd HH:mm:ss and reused after that. It formats
     * and parses the dates in the state JSON, so a replacement set here must read the same text it
     * writes, because date(from:) returns null for text it cannot parse.
     */
    internal open var dateFormatter: DateFormatter
        get() {
            if (dateFormatterstorage == null) {
                dateFormatterstorage = DateFormatter()
                dateFormatterstorage!!.dateFormat = "yyyy-MM-dd HH:mm:ss"
            }
            return dateFormatterstorage!!
        }
        set(newValue) {
            dateFormatterstorage = newValue
        }
    
    /**
     * Travel seconds before check-in. endNavigation sets it; checkin and handleState_Checkin_Exit
     * reset it to 0. It is serialized only when above zero, and checkOut copies it into
     * travel_time_in_seconds.
     */
    internal open var includeSecondsOfTravel = 0
    
    /**
     * Incremented on each local state change before the JSON is built, so the posted and saved
     * state carries the new count. Incoming state overwrites it.
     */
    private var intNonce: Int = 0
    
    /**
     * Holds the one live tick subscription. startElapsedTimer replaces it and stopElapsedTimer
     * cancels and clears it.
     */
    private var timer: AnyCancellable? = null

    /**
     * A bit set over an Int: each named state is one bit, except clockedOffState, which is 0, the
     * empty set. equals and hashCode use only rawValue, so two values with the same bits are equal
     * and work as allStates keys.
     */
    internal class UserStateControllerState: OptionSet<UserStateControllerState, Int>, MutableStruct {
        override var rawValue: Int

        override val rawvaluelong: ULong
            get() = rawValue.toULong()

        override fun makeoptionset(rawvaluelong: ULong): UserStateControllerState = UserStateControllerState(rawValue = rawvaluelong.toInt())

        /**
         * didmutate runs in finally, so the MutableStruct mutation count stays balanced even if
         * the assignment throws.
         */
        override fun assignoptionset(target: UserStateControllerState) {
            willmutate()
            try {
                assignfrom(target)
            } finally {
                didmutate()
            }
        }

        internal constructor(rawValue: Int) {
            this.rawValue = rawValue
        }

        private fun assignfrom(target: UserStateControllerState) {
            this.rawValue = target.rawValue
        }

        override var supdate: ((Any) -> Unit)? = null
        override var smutatingcount = 0
        /**
         * The copy carries only rawValue; its update callback and mutation count start fresh.
         */
        override fun scopy(): MutableStruct = UserStateControllerState(rawValue)

        override fun equals(other: Any?): Boolean {
            if (other !is UserStateControllerState) {
                return false
            }
            return rawValue == other.rawValue
        }

        override fun hashCode(): Int {
            return Hasher.combine(1, rawValue)
        }

        /**
         * Appends "Name (raw), " for each allStates entry that contains reports for this value,
         * leaving a trailing separator. Entries follow the dictionary's iteration order. For
         * rawValue 5 the text includes "Clocked On (1), " and "Checked In (4), ".
         */
        internal fun printDescription(): String {
            var theString: String = ""
            for ((state, name) in StateManager.UserStateControllerState.allStates) {
                if (contains(state)) {
                    theString = theString + "${name} (${state.rawValue}), "
                }
            }
            return theString
        }

        companion object {

            /**
             * The bits are on 1, navigating 2, checked in 4, break 8 and smart labour 16, so a raw
             * value of 7 means clocked on, navigating and checked in.
             */
            internal val clockedOffState: UserStateControllerState = UserStateControllerState(rawValue = 0)
            internal val clockedOnState: UserStateControllerState = UserStateControllerState(rawValue = 1 shl 0)
            internal val navigatingToJobState: UserStateControllerState = UserStateControllerState(rawValue = 1 shl 1)
            internal val checkedInState: UserStateControllerState  = UserStateControllerState(rawValue = 1 shl 2)
            internal val onBreakState: UserStateControllerState = UserStateControllerState(rawValue = 1 shl 3)
            internal val smartLabourOnState: UserStateControllerState = UserStateControllerState(rawValue = 1 shl 4)

            /**
             * ORs the raw values together: of(checkedInState, navigatingToJobState) is 4 or 2,
             * which is 6. With no arguments it gives 0, the clocked-off set.
             */
            fun of(vararg options: UserStateControllerState): UserStateControllerState {
                var result = 0
                for (opt in options) result = result or opt.rawValue
                return UserStateControllerState(result)
            }

            internal val allStates: Dictionary<UserStateControllerState, String> = dictionaryOf(
                Tuple2(clockedOffState, "Clocked Off"),
                Tuple2(clockedOnState, "Clocked On"),
                Tuple2(navigatingToJobState, "Navigating to Job"),
                Tuple2(checkedInState, "Checked In"),
                Tuple2(onBreakState, "On Break"),
                Tuple2(smartLabourOnState, "Smart Labour On")
            )
        }
    }
    
    /**
     * restoreUserStateFromDB passes restore, and handleIncomingUserState only writes the source
     * into its log line.
     */
    internal enum class UserStateControllerSource(override val rawValue: UInt): RawRepresentable<UInt> {
        local(1u),
        remote(2u),
        restore(3u);

        companion object {
            fun init(rawValue: UInt): UserStateControllerSource? = UserStateControllerSource.values().firstOrNull { it.rawValue == rawValue }
        }
    }
    
    /**
     * Overrides every CompanionClass member. The factory functions map a raw value to an enum
     * case, or to null, through each enum's init.
     */
    companion object: CompanionClass() {
        override val shared = StateManager()

        override fun State(rawValue: String): StateManager.State? = StateManager.State.init(rawValue = rawValue)

        override fun UserStateCheckInOutType(rawValue: UInt): StateManager.UserStateCheckInOutType? = StateManager.UserStateCheckInOutType.init(rawValue = rawValue)

        override fun UserStateClockOnOffType(rawValue: UInt): StateManager.UserStateClockOnOffType? = StateManager.UserStateClockOnOffType.init(rawValue = rawValue)

        override fun UserStateControllerSource(rawValue: UInt): StateManager.UserStateControllerSource? = StateManager.UserStateControllerSource.init(rawValue = rawValue)
    }

    /**
     * Its open members forward to StateManager.Companion, which overrides each one, so calls
     * through either end at the enum lookups and the single shared instance.
     */
    open class CompanionClass {
        internal open fun State(rawValue: String): StateManager.State? = StateManager.Companion.State(rawValue = rawValue)

        internal open fun UserStateCheckInOutType(rawValue: UInt): StateManager.UserStateCheckInOutType? = StateManager.Companion.UserStateCheckInOutType(rawValue = rawValue)

        internal open fun UserStateClockOnOffType(rawValue: UInt): StateManager.UserStateClockOnOffType? = StateManager.Companion.UserStateClockOnOffType(rawValue = rawValue)

        internal open fun UserStateControllerSource(rawValue: UInt): StateManager.UserStateControllerSource? = StateManager.Companion.UserStateControllerSource(rawValue = rawValue)

        internal open val shared: StateManager
            get() = StateManager.Companion.shared
    }
    
    /**
     * Seconds between elapsed-time ticks.
     */
    private val interval = 1.0
    /**
     * Cancels any earlier subscription first, so repeated check-in entries leave only one timer
     * ticking. Each tick on the main run loop, in common mode, sends calculateCurrentStateTime's
     * string, or "00:00:00" if that is null.
     */
    internal open fun startElapsedTimer() {
        timer?.cancel()
        timer = Timer.publish(interval, null, RunLoop.main, RunLoop.Mode.common).autoconnect().sink { _ ->
            publisher?.send(calculateCurrentStateTime() ?: "00:00:00")
        }
    }
    
    /**
     * Called from both handleState_Checkin_Exit and handleState_ClockOn_Exit; with no timer set it
     * does nothing.
     */
    internal open fun stopElapsedTimer() {
        timer?.cancel()
        timer = null
    }
    
    /**
     * A PassthroughSubject keeps no last value, so a new subscriber sees nothing until the next
     * tick. Its Never failure type means it cannot fail with an error.
     */
    private val publisher = PassthroughSubject<String, Never>()
    
    /**
     * The caller holds the returned AnyCancellable and cancels it to stop receiving ticks.
     */
    internal open fun subscribe(subscriber: (String) -> Unit): AnyCancellable {
        return publisher.sink(subscriber)
    }
    
    // MARK: Published variables
    internal var _intCurrentUserState: Published<UserStateControllerState> = Published(UserStateControllerState.of())
    /**
     * The getter's sref closure writes a mutated copy back through the setter. That is how
     * formUnion and subtract in changeUserStateAddFlags change the stored set and send
     * objectWillChange.
     */
    internal open var intCurrentUserState: UserStateControllerState
        get() = _intCurrentUserState.wrappedValue.sref({ this.intCurrentUserState = it })
        set(newValue) { objectWillChange.send(); _intCurrentUserState.wrappedValue = newValue.sref() }

    // MARK: -- Checked in variables
    internal var _checkedInJob: Published<Job?> = Published(null)
    /**
     * Set by setCheckIn and by incoming state, and cleared on check-in exit. checkOut reads its
     * UUID and completion_date.
     */
    internal open var checkedInJob: Job?
        get() = _checkedInJob.wrappedValue
        set(newValue) { objectWillChange.send(); _checkedInJob.wrappedValue = newValue }

    internal var _checkInUUID: Published<SMUUID?> = Published(null)
    /**
     * Key of the JobActivity record for the current check-in. checkin makes a new one, and
     * checkOut and handleState_Checkin_Enter look the record up by it. handleState_Checkin_Exit
     * leaves it unchanged.
     */
    internal open var checkInUUID: SMUUID?
        get() = _checkInUUID.wrappedValue
        set(newValue) { objectWillChange.send(); _checkInUUID.wrappedValue = newValue }

    // MARK: -- Clocked on variables
    internal var _clockOnTime: Published<Date?> = Published(null)
    /**
     * Serialized only while the clockedOn bit is set.
     */
    internal open var clockOnTime: Date?
        get() = _clockOnTime.wrappedValue.sref({ this.clockOnTime = it })
        set(newValue) {
            objectWillChange.send()
            _clockOnTime.wrappedValue = newValue.sref()
        }

    internal var _lastClockOff: Published<Date?> = Published(null)
    /**
     * Serialized only while the clockedOn bit is clear.
     */
    internal open var lastClockOff: Date?
        get() = _lastClockOff.wrappedValue.sref({ this.lastClockOff = it })
        set(newValue) {
            objectWillChange.send()
            _lastClockOff.wrappedValue = newValue.sref()
        }

    // MARK: -- Checkin variables
    internal var _checkedInTime: Published<Date?> = Published(null)
    /**
     * Start of the current check-in. It is also the base of getNavigationEnd and of the elapsed
     * check-in time.
     */
    internal open var checkedInTime: Date?
        get() = _checkedInTime.wrappedValue.sref({ this.checkedInTime = it })
        set(newValue) {
            objectWillChange.send()
            _checkedInTime.wrappedValue = newValue.sref()
        }

    internal var _navigationStart: Published<Date?> = Published(null)
    /**
     * Kept if already set when navigation starts again, and cleared on check-in exit.
     */
    internal open var navigationStart: Date?
        get() = _navigationStart.wrappedValue.sref({ this.navigationStart = it })
        set(newValue) {
            objectWillChange.send()
            _navigationStart.wrappedValue = newValue.sref()
        }

    /**
     * Adds the travel seconds to the shared check-in time. A check-in at 10:00:00 with 600 travel
     * seconds gives 10:10:00; with no check-in time the result is null.
     */
    internal open fun getNavigationEnd(): Date? {
        val userStateManager = shared
        return userStateManager.checkedInTime?.addingTimeInterval(includeSecondsOfTravel.toDouble())
    }

    // MARK: Functions
    internal open fun setCheckIn(job: Job) {
        DLog("--- UI setCheckIn")
        
        // Set before checkin runs, so the posted JSON and the fallback record in
        // handleState_Checkin_Enter both have the job UUID.
        checkedInJob = job
        try {
            // Errors are reported and not rethrown, so checkedInJob stays set even if check-in
            // fails.
            checkin(job.UUID)
        } catch (e: Throwable) {
            ErrorReportController.report(e.aserror())
        }
    }
    
    internal open fun setCheckOutOfJob() {
        DLog("--- UI setCheckOutOfJob")
        
        // With no checked-in job the stamp is skipped, and checkOut then reports the missing job
        // and returns without changing any flags.
        checkedInJob?.completion_date = Date()
        checkOut()
    }
    
    internal open fun setNavigationStart() {
        DLog("--- UI setNavigationStart")
        
        startNavigationStateToJob()
    }
    
    internal open fun setNavigationEnd() {
        DLog("--- UI setNavigationEnd")
        
        endNavigation()
    }
    
    internal open fun clockOn() {
        DLog("-- clockOn")
        
        // Set before the flag change, because changeUserStateAddFlags serializes after adding
        // clockedOn and only then includes the clock-on date.
        clockOnTime = Date()
        changeUserStateAddFlags(eventName = "CLOCK_ON", addFlags = UserStateControllerState.of(UserStateControllerState.clockedOnState))
    }
    
    internal open fun clockOff() {
        DLog("-- clockOff");
        
        // Acts on the shared instance, not the receiver.
        val userStateManager = shared
        val currentState = userStateManager.intCurrentUserState
        
        if (currentState.contains(UserStateControllerState.checkedInState)) {
            // As setCheckOutOfJob does: checkOut copies this into the activity's end_date.
            userStateManager.checkedInJob?.completion_date = Date()
            userStateManager.checkOut()
        }
        
        // Set before the flag change, because after every bit is removed the serializer takes the
        // clock-off branch and includes this date.
        lastClockOff = Date()
        // Removing every named bit leaves 0: a previous value of 1 becomes 0, which triggers
        // handleState_ClockOn_Exit and stops the timer.
        changeUserStateAddFlags(
            eventName = "CLOCK_OFF",
            removeFlags = UserStateControllerState.of(UserStateControllerState.checkedInState,
                UserStateControllerState.clockedOffState,
                UserStateControllerState.clockedOnState,
                UserStateControllerState.navigatingToJobState,
                UserStateControllerState.onBreakState,
                UserStateControllerState.smartLabourOnState)
        )
    }
    
    internal open fun checkin(jobUUID: SMUUID) {
        DLog("-- checkin")
        // clockon automatically if not already clocked on
        if (!intCurrentUserState.contains(UserStateControllerState.clockedOnState)) {
            // clockOn posts its own CLOCK_ON event, so checking in while clocked off sends two
            // events, CLOCK_ON and then CHECK_IN.
            clockOn()
        }
        // need to set up check in: regarding job UUID, SMUUID, time
        checkedInTime = Date()
        // A fresh UUID each time, so every check-in gets its own JobActivity record. Travel
        // seconds restart from zero for it.
        checkInUUID = SMUUID(Utility.getUUID())
        includeSecondsOfTravel = 0
        val newJobActive = JobActivity()
        newJobActive.uuid = checkInUUID
        newJobActive.active = true
        newJobActive.activity_was_recorded = true
        newJobActive.start_date = checkedInTime ?: Date()
        newJobActive.staff_uuid = Staff.currentStaffMemberUUID()
        newJobActive.job_uuid = jobUUID
        
        try {
            // handleState_Checkin_Enter looks the record up again and creates it if it is missing.
            newJobActive.commit()
        } catch (e: Throwable) {
            ErrorReportController.report(e.aserror())
        }
        
        // If the checkedIn bit was already set, for example by startNavigationStateToJob,
        // userStateDidChange sees no entry, and handleState_Checkin_Enter and the timer start do
        // not run again.
        changeUserStateAddFlags(
            eventName = "CHECK_IN",
            addFlags = UserStateControllerState.of(UserStateControllerState.checkedInState)
        )
    }
    
    internal open fun checkOut() {
        // The log falls back to "nil" when there is no check-in UUID.
        DLog("-- checkout: ${checkInUUID?.toStringValue() ?: "nil"}, travel time: $includeSecondsOfTravel")
        
        // Reading UUID can throw; a throw is treated the same as a missing job.
        val jobUUID = try {
            checkedInJob?.UUID
        } catch (e: Throwable) {
            null
        }
        // Returns before any database or flag change, so the state stays checked in.
        if (jobUUID == null) {
            ErrorReportController.report("Unable to checkOut of job as jobUUID is nil")
            return
        }
        
        // Find job activity by checkInUUID
        var jobActivityManagement: JobActivity

        // Kotlin tries catch clauses in order, so the UuidNotFoundCase clause must stay ahead of
        // the general Throwable one. Otherwise a missing record would abort the check-out instead
        // of recreating it.
        try {
            jobActivityManagement = JobActivity(checkInUUID)
            jobActivityManagement.getData()
        } catch (unfc: DatabaseTransactionManagementError.UuidNotFoundCase) {
            // If not found, create the new JobActivity that was missed
            jobActivityManagement = JobActivity()
            
            jobActivityManagement.uuid = checkInUUID
            jobActivityManagement.active = true
            jobActivityManagement.activity_was_recorded = true
            jobActivityManagement.start_date = checkedInTime ?: Date()
            jobActivityManagement.staff_uuid = Staff.currentStaffMemberUUID()
            jobActivityManagement.job_uuid = jobUUID
            
            try {
                jobActivityManagement.commit()
            } catch (e: Throwable) {
                ErrorReportController.report(e.aserror())
            }
        } catch (e: Throwable) {
            // Any other lookup failure aborts the check-out with the flags unchanged.
            ErrorReportController.report(e.aserror())
            return
        }
        
        // If time included travel
        jobActivityManagement.travel_time_in_seconds = includeSecondsOfTravel.toDouble()
        // end_date comes from the job's completion_date, which setCheckOutOfJob and clockOff set.
        jobActivityManagement.end_date = checkedInJob?.completion_date

        // A commit failure is only reported; the flags below are still cleared.
        try {
            jobActivityManagement.commit()
        } catch (e: Throwable) {
            ErrorReportController.report(e.aserror())
        }
        // Removes the checked-in and navigating bits (7 becomes 1). handleState_Checkin_Exit then
        // clears the job, times and travel seconds, so those values must be copied above before
        // this call.
        changeUserStateAddFlags(
            eventName = "CHECK_OUT",
            removeFlags = UserStateControllerState.of(UserStateControllerState.checkedInState,
                UserStateControllerState.navigatingToJobState))
    }
    
    internal open fun startNavigationStateToJob() {
        DLog("-- startNavigationStateToJob")
        
        // An existing start time is kept, so restarting navigation does not reset the travel
        // measurement.
        if (navigationStart == null) {
            navigationStart = Date()
        }
        
        // Adds 6 and removes 8: a previous value of 9 (clocked on and on break) gives 15, then 7.
        // The navigating and check-in enter handlers run in that order.
        changeUserStateAddFlags(
            eventName = "TRAVEL_START",
            addFlags = UserStateControllerState.of(UserStateControllerState.checkedInState, UserStateControllerState.navigatingToJobState),
            removeFlags = UserStateControllerState.of(UserStateControllerState.onBreakState)
        )
    }
    
    internal open fun endNavigation() {
        DLog("-- endNavigation")
        
        // Calculate and store travel seconds
        if (navigationStart != null) {
            // timeIntervalSinceNow is negative for a past date: a start 90.4 seconds ago gives
            // -90.4, which truncates to -90 and is negated to 90.
            includeSecondsOfTravel = -navigationStart!!.timeIntervalSinceNow.toInt()
            DLog("includeSecondsOfTravel: $includeSecondsOfTravel")
        }

        // Only navigating is removed, so the check-in stays active and the travel seconds survive
        // into the JSON and into checkOut.
        changeUserStateAddFlags(
            eventName = "TRAVEL_END",
            removeFlags = UserStateControllerState.of(UserStateControllerState.navigatingToJobState)
        )
    }
    
    /**
     * The single place where local actions change flags. It applies the adds, then the removes,
     * posts the resulting state to the server, and runs the enter and exit handlers.
     */
    internal open fun changeUserStateAddFlags(
        eventName: String,
        eventDate: Date = Date(),
        addFlags: UserStateControllerState = UserStateControllerState.of(),
        removeFlags: UserStateControllerState = UserStateControllerState.of()
    ) {
        // A separate formatter with the fixed pattern, so the event timestamp keeps its format
        // even if the dateFormatter property is replaced.
        val dateFormatter = DateFormatter()
        dateFormatter.dateFormat = "yyyy-MM-dd HH:mm:ss"
        // Bumped before the JSON is built, so the posted state carries the new count.
        intNonce += 1

        // Snapshot taken before mutation, so userStateDidChange can tell which bits were entered
        // or left.
        val previousState = intCurrentUserState.sref()

        if (!addFlags.isEmpty()) {
            intCurrentUserState.formUnion(addFlags)
        }
        // Removal runs after addition, so a bit named in both ends up cleared.
        if (!removeFlags.isEmpty()) {
            intCurrentUserState.subtract(removeFlags)
        }
        
        // Built after the flag change, so user_state_json describes the new state, and it is sent
        // as a JSON string.
        val postParameters = dictionaryOf(
            Tuple2("event_uuid", Utility.getUUID()),
            Tuple2("timestamp", dateFormatter.string(from = eventDate)),
            Tuple2("user_state_json", getCurrentUserStateAsJSONObject()),
            Tuple2("event_name", eventName),
            Tuple2("user_state_is_stale", false)
        )
        
        DLog("Posting User State Change...")
        
        // The request runs asynchronously on the main actor, and the handlers below run without
        // waiting for it. Local state therefore never depends on the server's reply.
        Task(isMainActor = true) {
            try {
                val (code, data) = URLRequest.start(URLRequest.URLPlatformRequestWithPath(strRequestName = "mobile_user_state_change_v2", postData = postParameters))
                
                // A non-200 reply is only reported together with the posted data; the local state
                // is not rolled back.
                if (code != 200) {
                    ErrorReportController.report("Failed to Update User State - Code $code ${String(describing = data)}",
                        data = dictionaryOf(Tuple2("postData", postParameters)))
                }
            } catch (e: Throwable) {
                ErrorReportController.report(e.aserror())
            }
        }
        // Notify that local UI needs to update
        userStateDidChange(previousState, intCurrentUserState)
    }
    
    /**
     * Writes the same JSON that is posted. userStateDidChange calls this after every transition.
     */
    internal open fun saveCurrentStateToDB() {
        DLog("Saving UserState to KeyValueStore DB...")
        KeyValueController.setSetting(KSettingUserStateKey, getCurrentUserStateAsJSONObject())
    }
    
    internal open fun restoreUserStateFromDB() {
        var dictFromDB: Dictionary<String, Any>? = null

        try {
            // A read or parse failure is swallowed and leaves dictFromDB null, which falls through
            // to the initial-state branch below.
            dictFromDB = KeyValueController.getSetting(KSettingUserStateKey, "").objectFromJSONString() as? Dictionary<String, Any>
        } catch (e: Throwable) {
        }
        
        DLog("restoreUserStateFromDB... ${String(describing = dictFromDB)}")
        
        if (dictFromDB != null) {
            if (dictFromDB[USER_STATE_OBJECT_KEY_CURRENT_STATE] != null) {
                // restore state
                // Check Staff UUID in object is not empty
                if ((dictFromDB[USER_STATE_OBJECT_KEY_STAFF_UUID] as? String) != "") {
                    // A stored staff UUID that does not match the current staff member is dropped
                    // inside handleIncomingUserState, leaving the state unchanged.
                    handleIncomingUserState(dictFromDB!!, UserStateControllerSource.restore)
                } else {
                    if (AuthManager.sharedInstance.isUserAuthenticated()) {
                        // Treats an authenticated user as clocked on: the ClockOn enter handler
                        // runs, 1 is stored and saved. No event is posted and clockOnTime is left
                        // as is, so the saved JSON has a clock-on date only if one was already
                        // set.
                        userStateDidChange(UserStateControllerState.clockedOffState, UserStateControllerState.clockedOnState)
                    } else {
                        // Sets 0 directly, so no handlers run and nothing is saved.
                        intCurrentUserState = UserStateControllerState.clockedOffState
                    }
                }
            } else {
                // need to init the state
                if (AuthManager.sharedInstance.isUserAuthenticated()) {
                    userStateDidChange(UserStateControllerState.clockedOffState, UserStateControllerState.clockedOnState)
                } else {
                    intCurrentUserState = UserStateControllerState.clockedOffState
                }
            }
        } else {
            if (AuthManager.sharedInstance.isUserAuthenticated()) {
                userStateDidChange(UserStateControllerState.clockedOffState, UserStateControllerState.clockedOnState)
            } else {
                intCurrentUserState = UserStateControllerState.clockedOffState
            }
        }
    }
    
    /**
     * Exit handlers run first, innermost state first (navigating, then checked in, then clocked
     * on). Then the new set is stored, then the enter handlers run in the same order, and finally
     * the set is saved. A bit present in both sets triggers no handler.
     */
    internal open fun userStateDidChange(from: UserStateControllerState, to: UserStateControllerState, wasChangeStale: Boolean = false) {
        DLog("userStateDidChange $from to $to")
        if (from.contains(UserStateControllerState.navigatingToJobState) && (to.contains(UserStateControllerState.navigatingToJobState)).not()) {
            handleState_NavigatingToJob_Exit()
        }
        if (from.contains(UserStateControllerState.checkedInState) && (to.contains(UserStateControllerState.checkedInState)).not()) {
            handleState_Checkin_Exit()
        }
        if (from.contains(UserStateControllerState.clockedOnState) && (to.contains(UserStateControllerState.clockedOnState)).not()) {
            handleState_ClockOn_Exit()
        }
        
        // Changes made through changeUserStateAddFlags have already stored this set; assigning it
        // again matters for the restore and incoming-state callers.
        intCurrentUserState = to
        
        if (to.contains(UserStateControllerState.navigatingToJobState) && (from.contains(UserStateControllerState.navigatingToJobState)).not()) {
            handleState_NavigatingToJob_Enter()
        }
        if (to.contains(UserStateControllerState.checkedInState) && (from.contains(UserStateControllerState.checkedInState)).not()) {
            handleState_Checkin_Enter()
        }
        if (to.contains(UserStateControllerState.clockedOnState) && (from.contains(UserStateControllerState.clockedOnState)).not()) {
            handleState_ClockOn_Enter()
        }
        
        // Saved last, so the stored JSON reflects any fields the handlers just cleared or set.
        saveCurrentStateToDB()
    }
    
    // State enter and exit handlers, called from userStateDidChange
    internal open fun handleState_Checkin_Enter() {
        DLog("handleState_Checkin_Enter")
        
        // Find job activity by checkInUUID
        val jobActivityManagement: DatabaseTransactionManagement = JobActivity(checkInUUID)
        
        // A record missing under checkInUUID is recreated from the current fields, and other
        // errors are only reported. The timer starts in every case.
        try {
            jobActivityManagement.getData()
        } catch (unfc: DatabaseTransactionManagementError.UuidNotFoundCase) {
            val newJobActive = JobActivity()
            
            newJobActive.uuid = checkInUUID
            newJobActive.active = true
            newJobActive.activity_was_recorded = true
            newJobActive.start_date = checkedInTime ?: Date()
            newJobActive.staff_uuid = Staff.currentStaffMemberUUID()
            newJobActive.job_uuid = checkedInJob?.uuid
            
            try {
                newJobActive.commit()
            } catch (e: Throwable) {
                ErrorReportController.report(e.aserror())
            }
        } catch (e: Throwable) {
            ErrorReportController.report(e.aserror())
        }
        
        startElapsedTimer()
    }
    
    internal open fun handleState_ClockOn_Enter() {
        DLog("handleState_ClockOn_Enter")
    }
    
    internal open fun handleState_NavigatingToJob_Enter() {
        DLog("handleState_NavigatingToJob_Enter")
    }
    
    /**
     * Resets the check-in fields and stops the timer. The next checkin supplies fresh values.
     */
    internal open fun handleState_Checkin_Exit() {
        DLog("handleState_Checkin_Exit")
        
        checkedInJob = null
        checkedInTime = null
        navigationStart = null
        includeSecondsOfTravel = 0
        stopElapsedTimer()
    }
    
    /**
     * Stops the timer even when no check-in was active, so clocking off always ends the ticks.
     */
    internal open fun handleState_ClockOn_Exit() {
        DLog("handleState_ClockOn_Exit")
        
        stopElapsedTimer()
    }
    
    internal open fun handleState_NavigatingToJob_Exit() {
        DLog("handleState_NavigatingToJob_Exit")
    }
    
    internal open fun handleIncomingUserState(dictUserState: Dictionary<String, Any>, source: UserStateControllerSource) {
        // Is this object relevant to local staff UUID
        if (((dictUserState[USER_STATE_OBJECT_KEY_STAFF_UUID] as? String) == Staff.currentStaffMemberUUID().toStringValue()).not()) {
            return
        }
        
        val previousState = intCurrentUserState.sref()
        // A missing or non-Int state reads as 0, which means clocked off.
        val currentState = UserStateControllerState((dictUserState[USER_STATE_OBJECT_KEY_CURRENT_STATE] as? Int) ?: 0)
        
        DLog("handleIncomingUserState: previousState: $previousState to $currentState, lastEventSource: $source")
        
        // Adopted, so the next local change counts on from the incoming value.
        if ((dictUserState[USER_STATE_OBJECT_KEY_NONCE] as? Number) != null) {
            intNonce = (dictUserState[USER_STATE_OBJECT_KEY_NONCE] as Number).intValue
        }
        
        // Fill in variables
        if (currentState.contains(UserStateControllerState.clockedOnState)) {
            // Each field is assigned only when its key is present. Fields with missing keys keep
            // their earlier values.
            if ((dictUserState[USER_STATE_OBJECT_KEY_CLOCKON_START_DATE] as? String) != null) {
                clockOnTime = dateFormatter.date(from = dictUserState[USER_STATE_OBJECT_KEY_CLOCKON_START_DATE]!! as String)
            }
        } else {
            if ((dictUserState[USER_STATE_OBJECT_KEY_CLOCKOFF_DATE] as? String) != null) {
                lastClockOff = dateFormatter.date(from = dictUserState[USER_STATE_OBJECT_KEY_CLOCKOFF_DATE]!! as String)
            }
        }
        if (currentState.contains(UserStateControllerState.checkedInState)) {
            // Fill in checked in variables
            if ((dictUserState[USER_STATE_OBJECT_KEY_CHECKIN_START_DATE] as? String) != null) {
                checkedInTime = dateFormatter.date(from = dictUserState[USER_STATE_OBJECT_KEY_CHECKIN_START_DATE]!! as String)
            }
            // Only when a job UUID is present are the check-in UUID, travel seconds and navigation
            // start read. Job load errors are ignored, and checkedInJob keeps the Job built from
            // the UUID.
            if ((dictUserState[USER_STATE_OBJECT_KEY_JOB_UUID] as? String) != null) {
                val uuid = SMUUID(dictUserState[USER_STATE_OBJECT_KEY_JOB_UUID] as String)
                checkedInJob = Job(uuid)
                try {
                    checkedInJob?.getData()
                } catch (e: Throwable) {
                }
                if ((dictUserState[USER_STATE_OBJECT_KEY_CHECKIN_REGARDING_JOB_UUID] as? String) != null) {
                    checkInUUID = SMUUID(dictUserState[USER_STATE_OBJECT_KEY_CHECKIN_REGARDING_JOB_UUID] as String)
                }
                if ((dictUserState[USER_STATE_OBJECT_KEY_TRAVEL_TIME_IN_SECONDS] as? Int) != null) {
                    includeSecondsOfTravel = dictUserState[USER_STATE_OBJECT_KEY_TRAVEL_TIME_IN_SECONDS] as Int
                }
                if ((dictUserState[USER_STATE_OBJECT_KEY_NAVIGATION_START] as? String) != null) {
                    navigationStart = dateFormatter.date(from = dictUserState[USER_STATE_OBJECT_KEY_NAVIGATION_START]!! as String)
                }
            }
        }
        // Navigating state may carry its own start and job without the check-in keys.
        if (currentState.contains(UserStateControllerState.navigatingToJobState)) {
            if ((dictUserState[USER_STATE_OBJECT_KEY_NAVIGATION_START] as? String) != null) {
                navigationStart = dateFormatter.date(from = dictUserState[USER_STATE_OBJECT_KEY_NAVIGATION_START]!! as String)
            }
            // Fill in checked in job UUID
            if ((dictUserState[USER_STATE_OBJECT_KEY_JOB_UUID] as? String) != null) {
                val uuid = SMUUID(dictUserState[USER_STATE_OBJECT_KEY_JOB_UUID] as String)
                checkedInJob = Job(uuid)
                try {
                    checkedInJob?.getData()
                } catch (e: Throwable) {
                }
            }

            // Falls back to now when no start arrived, so navigation timing always has a base.
            if (navigationStart == null) {
                navigationStart = Date()
            }
        }
        
        // Compares against the state held before this call, so only bits that actually changed run
        // their handlers.
        userStateDidChange(previousState, currentState)
    }
    
    /**
     * Runs from the shared check-in time until now; "00:00:00" if there is none.
     */
    internal open fun calculateElapsedCheckinTime(): String {
        val startTime: Date? = StateManager.shared.checkedInTime
        val endTime: Date = Date()
        return elapsedTimeFormatted(startTime, endTime)
    }
    
    /**
     * Runs from the navigation end (check-in plus travel seconds) until now.
     */
    internal open fun calculateElapsedJobTime(): String {
        val startTime: Date? = getNavigationEnd()
        val endTime: Date = Date()
        return elapsedTimeFormatted(startTime, endTime)
    }
    
    /**
     * Spans from the navigation start to the navigation end; if either is null the result is
     * "00:00:00".
     */
    internal open fun calculateElapsedNavigationTime(): String {
        val startTime: Date? = StateManager.shared.navigationStart
        val endTime: Date? = getNavigationEnd()
        return elapsedTimeFormatted(startTime, endTime)
    }
    
    /**
     * Exact equality: only a set holding just the navigating bit (raw 2) takes the check-in
     * branch, while any other value, such as 7, takes the job-time branch.
     */
    internal open fun calculateCurrentStateTime(): String {
        if (intCurrentUserState == UserStateControllerState.navigatingToJobState) {
            return calculateElapsedCheckinTime()
        }
        return calculateElapsedJobTime()
    }
    
    /**
     * Truncates to whole seconds and splits them: 3725 gives 1 hour, 125 / 60 = 2 minutes and 125
     * % 60 = 5 seconds, so "01:02:05".
     */
    internal open fun elapsedTimeFormatted(start: Date?, end: Date?): String {
        if (start != null && end != null) {
            val timeElapsed: Int = end.timeIntervalSince(start).toInt()
            val hours = timeElapsed / 3600
            val minutes = (timeElapsed % 3600) / 60
            val seconds = (timeElapsed % 3600) % 60
            return String(format = "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            return ("00:00:00")
        }
    }
    
    /**
     * The shared format for the post, the key-value store and the restore path. Keys appear only
     * when their state bit calls for them.
     */
    internal open fun getCurrentUserStateAsJSONObject(): String {
        val rootDictionary = dictionaryOf<String, Any?>()
        
        // Stored as the raw bit value, which handleIncomingUserState reads back as an Int.
        rootDictionary[USER_STATE_OBJECT_KEY_CURRENT_STATE] = intCurrentUserState.rawValue
        rootDictionary[USER_STATE_OBJECT_KEY_TIMESTAMP] = dateFormatter.string(from = Date())
        rootDictionary[USER_STATE_OBJECT_KEY_STAFF_UUID] = Staff.currentStaffMemberUUID().toStringValue()
        rootDictionary[USER_STATE_OBJECT_KEY_NONCE] = intNonce
        
        // Add clock on information
        if (intCurrentUserState.contains(UserStateControllerState.clockedOnState)) {
            if (clockOnTime != null) {
                rootDictionary[USER_STATE_OBJECT_KEY_CLOCKON_START_DATE] = dateFormatter.string(from = clockOnTime!!)
            }
        } else {
            // Add last clock off time
            if (lastClockOff != null) {
                rootDictionary[USER_STATE_OBJECT_KEY_CLOCKOFF_DATE] = dateFormatter.string(from = lastClockOff!!)
            }
        }
        
        // If checked in, then add check in information
        if (intCurrentUserState.contains(UserStateControllerState.checkedInState)) {
            // A null check-in time is written as the current time.
            rootDictionary[USER_STATE_OBJECT_KEY_CHECKIN_START_DATE] = dateFormatter.string(from = checkedInTime ?: Date())
            rootDictionary[USER_STATE_OBJECT_KEY_JOB_UUID] = checkedInJob?.uuid?.toStringValue()
            rootDictionary[USER_STATE_OBJECT_KEY_CHECKIN_REGARDING_JOB_UUID] = checkInUUID?.toStringValue()
            // Zero travel seconds are left out, so a reader keeps its current value for that
            // field.
            if (includeSecondsOfTravel > 0) {
                rootDictionary[USER_STATE_OBJECT_KEY_TRAVEL_TIME_IN_SECONDS] = includeSecondsOfTravel
            }
            if (navigationStart != null) {
                rootDictionary[USER_STATE_OBJECT_KEY_NAVIGATION_START] = dateFormatter.string(from = navigationStart!!)
            }
        }
        
        // Add navigating information
        if (intCurrentUserState.contains(UserStateControllerState.navigatingToJobState)) {
            // When both bits are set, this writes the same job UUID and navigation start as the
            // check-in block above, with equal values.
            rootDictionary[USER_STATE_OBJECT_KEY_JOB_UUID] = checkedInJob?.uuid?.toStringValue()
            if (navigationStart != null) {
                rootDictionary[USER_STATE_OBJECT_KEY_NAVIGATION_START] = dateFormatter.string(from = navigationStart!!)
            }
        }
        
        return rootDictionary.jsonString()
    }
}
