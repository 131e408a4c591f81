package fr.sytavio.lifetrack.ui.training

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.PlanningScreen
import fr.sytavio.lifetrack.data.training.PlanningWrite
import fr.sytavio.lifetrack.data.training.TrainingPlanningRepository
import java.time.LocalTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.settings.startIntentSafely

/**
 * Drafts and screen state for training planning.
 *
 * Availability is saved as a sorted weekday list.
 * Reminder drafts are saved whole: enabled flag, time and lead days together.
 *
 * Reminder state is the server's schedule plus notification permissions and the Android exact-alarm capability.
 */
class TrainingPlanningViewModel(
    private val repository: TrainingPlanningRepository,
    val platform: ReminderPlatform,
) : ViewModel() {
    private val mutable = MutableStateFlow(TrainingPlanningUiState())

    val state: StateFlow<TrainingPlanningUiState> = mutable.asStateFlow()

    private var notices = 0L

    init {
        refresh()
    }

    /**
     * Reloads the schedule when the screen becomes visible again.
     *
     * Permissions are re-read here as well.
     */
    fun onResume() {
        readPermissions()
        refresh()
    }

    /**
     * Toggles one weekday in the availability draft.
     *
     * The draft stays in memory until Save succeeds.
     *
     * - Parameter weekday: Weekday to toggle.
     */
    fun onWeekdayToggled(weekday: Int) {
        mutable.update { it.copy(draftWeekdays = it.weekdays.toggledWeekday(weekday)) }
    }

    /** Clears every weekday without saving. */
    fun onWeekdaysCleared() {
        mutable.update { it.copy(draftWeekdays = emptySet()) }
    }

    /**
     * Saves the drafted weekday set as the user's recurring availability.
     *
     * Does nothing when there is no draft or a write is already running.
     */
    fun onAvailabilitySave() {
        val weekdays = mutable.value.draftWeekdays ?: return
        if (mutable.value.busy) return
        // busy is set before the coroutine starts, so a second tap that arrives before the write
        // begins is already rejected.
        mutable.update { it.copy(busy = true, notice = null) }
        viewModelScope.launch {
            // The set is sent in ascending order, so a draft of {5, 1, 3} is saved as [1, 3, 5].
            settle(repository.setAvailability(weekdays.sorted())) {
                mutable.update { if (it.draftWeekdays == weekdays) it.copy(draftWeekdays = null) else it }
            }
        }
    }

    /**
     * Changes whether planned sessions get reminders.
     *
     * Enabling asks for notification permission immediately and opens the time picker when no time is set yet.
     *
     * - Parameter enabled: New reminder switch state.
     */
    fun onRemindersEnabled(enabled: Boolean) {
        // The draft is written before any save because saveReminders reads the reminder values
        // from current state, not from this argument.
        mutable.update { current -> current.copy(draftReminders = current.reminders.copy(enabled = enabled)) }
        if (!enabled) {
            saveReminders()
            return
        }
        // Permission is requested on every enable, whether or not a time already exists.
        platform.requestNotificationPermission()
        // Without a time, nothing is saved yet. The save waits for onTimeChosen, and dismissing
        // the picker leaves only the draft.
        if (mutable.value.reminders.time == null) {
            mutable.update { it.copy(timePickerOpen = true) }
        } else {
            saveReminders()
        }
    }

    /**
     * Saves the number of days before a session when the reminder should fire.
     *
     * Values are clamped to 0..1.
     *
     * - Parameter leadDays: Selected lead time in days.
     */
    fun onLeadDaysChosen(leadDays: Int) {
        // Out-of-range choices are pulled into range, for example 3 becomes 1 and -2 becomes 0.
        mutable.update { current ->
            current.copy(draftReminders = current.reminders.copy(leadDays = leadDays.coerceIn(0, 1)))
        }
        saveReminders()
    }

    /** Shows the time picker. */
    fun onTimePickerOpened() {
        mutable.update { it.copy(timePickerOpen = true) }
    }

    /** Closes the time picker without saving a time. */
    fun onTimePickerDismissed() {
        mutable.update { it.copy(timePickerOpen = false) }
    }

    /**
     * Saves the selected reminder time of day and closes the picker.
     *
     * - Parameter time: Local reminder time.
     */
    fun onTimeChosen(time: LocalTime) {
        mutable.update { current ->
            current.copy(
                draftReminders = current.reminders.copy(time = time),
                timePickerOpen = false,
            )
        }
        saveReminders()
    }

    private fun saveReminders() {
        // Enabled flag, time and lead days are read together so the server always receives one
        // complete reminder configuration.
        val reminders = mutable.value.reminders
        // While another write runs, the new values stay in the draft and no write is issued yet;
        // a finishing reminder write sends a draft that changed meanwhile.
        if (mutable.value.busy) return
        mutable.update { it.copy(busy = true, notice = null) }
        viewModelScope.launch {
            settle(
                repository.setReminders(
                    enabled = reminders.enabled,
                    time = reminders.time,
                    leadDays = reminders.leadDays,
                ),
            ) { mutable.update { if (it.draftReminders == reminders) it.copy(draftReminders = null) else it } }
            val draft = mutable.value.draftReminders
            if (draft != null && draft != reminders && !mutable.value.remindersIncomplete) saveReminders()
        }
    }

    /**
     * Applies a repository write to state and, after success, updates the local alarms.
     *
     * `Refused` keeps the draft; only success clears the draft fields.
     *
     * - Parameters:
     *   - result: Applied server schedule, refusal or unavailable.
     *   - onApplied: Callback that discards draft fields once the write is applied.
     */
    private suspend fun settle(
        result: PlanningWrite<PlanningScreen>,
        onApplied: () -> Unit,
    ) {
        when (result) {
            is PlanningWrite.Ok -> {
                // Drafts are dropped before the server schedule is stored, so the screen shows the
                // confirmed values rather than the draft.
                onApplied()
                mutable.update { current ->
                    current.copy(
                        screen = result.value,
                        error = null,
                        unavailable = false,
                        staleLabel = null,
                        busy = false,
                        notice = notice(R.string.training_saved),
                    )
                }
                // Alarms follow only a server-confirmed schedule, never a draft.
                rearm(result.value)
            }
            is PlanningWrite.Refused ->
                mutable.update { it.copy(busy = false, notice = notice(serverMessage = result.message)) }

            // The draft survives, so the user's changes are still on screen once the service
            // returns.
            PlanningWrite.Unavailable ->
                mutable.update { it.copy(unavailable = true, busy = false, notice = null) }
        }
    }

    /**
     * Reloads the schedule from the server.
     *
     * Stale data is displayed, but a 404 is reported as unavailable rather than as an error.
     */
    fun refresh() {
        readPermissions()
        viewModelScope.launch {
            // Loading is set inside the coroutine, so a refresh and a save can overlap and each
            // clears only its own flag.
            mutable.update { it.copy(loading = true) }
            when (val result = repository.planning()) {
                is DataResult.Success -> {
                    mutable.update { current ->
                        current.copy(
                            loading = false,
                            screen = result.value,
                            error = null,
                            unavailable = false,
                            staleLabel = result.staleness?.label,
                        )
                    }
                    rearm(result.value)
                }

                is DataResult.Failure -> {
                    // A 404 shows the unavailable state with no error message.
                    val unavailable = result.httpStatus == HTTP_NOT_FOUND
                    mutable.update {
                        it.copy(
                            loading = false,
                            error = if (unavailable) null else result.message,
                            unavailable = unavailable,
                        )
                    }
                }
            }
        }
    }

    /**
     * Brings the local reminders in line with the server-confirmed schedule.
     *
     * Enabling schedules upkeep and re-arms the reminders; disabling disarms them.
     *
     * - Parameter screen: Applied server-owned schedule whose reminder configuration should become effective.
     */
    private fun rearm(screen: PlanningScreen) {
        viewModelScope.launch {
            if (screen.reminders.enabled) {
                // Upkeep is scheduled before the alarms are re-armed.
                platform.scheduleUpkeep()
                platform.rearm()
            } else {
                platform.disarm()
            }
            // Permissions are read after the platform calls, so the screen reflects any change
            // they caused.
            readPermissions()
        }
    }

    /** Clears the notice once the screen has shown it. */
    fun onNoticeShown() {
        mutable.update { it.copy(notice = null) }
    }

    /** Re-reads the platform permission snapshot for notifications and exact alarms. */
    private fun readPermissions() {
        mutable.update {
            it.copy(
                notificationsAllowed = platform.notificationsAllowed(),
                exactAlarms = platform.exactAlarmsAllowed(),
            )
        }
    }

    /**
     * Each notice gets a fresh id, so two identical "saved" notices in a row (ids 1 and 2) are
     * still shown twice.
     */
    private fun notice(text: Int = R.string.training_saved, serverMessage: String? = null): TrainingNotice =
        TrainingNotice(
            id = ++notices,
            text = text,
            serverMessage = serverMessage,
            isError = serverMessage != null,
        )

    companion object {
        const val HTTP_NOT_FOUND = 404

        /** Factory that builds the view model from the application context. */
        fun factory(context: Context): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // The application context is used so the view model does not hold an Activity
                    // beyond its lifetime.
                    val applicationContext = context.applicationContext
                    TrainingPlanningViewModel(
                        repository = DataModule.trainingPlanningRepository(applicationContext),
                        platform = AndroidReminderPlatform(applicationContext),
                    )
                }
            }
    }
}

/**
 * Point d'entrée de l'écran de planification : construit le ViewModel, relie la plateforme de rappels
 * à la demande de permission de notification et rafraîchit l'état à chaque reprise.
 */
@Composable
fun TrainingPlanningRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Both the platform and the factory use the application context, so neither holds on to the
    // Activity.
    val platform = remember(context) { AndroidReminderPlatform(context.applicationContext) }
    val factory = remember(context, platform) {
        viewModelFactory {
            initializer {
                TrainingPlanningViewModel(
                    DataModule.trainingPlanningRepository(context.applicationContext),
                    platform,
                )
            }
        }
    }
    // The factory is only used on first creation; later compositions get the instance already in
    // the store.
    val viewModel: TrainingPlanningViewModel = viewModel(factory = factory)
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The state is refreshed whether the permission was granted or refused.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        viewModel.onResume()
    }
    // Used as a one-time effect: attach runs once per platform and launcher pair, not on every
    // recomposition. After a recreation the view model keeps the platform it was built with, so
    // that is the one given the new launcher.
    val attached = viewModel.platform as AndroidReminderPlatform
    remember(attached, launcher) {
        // La permission POST_NOTIFICATIONS n'existe qu'à partir d'Android 13.
        attached.attach {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.launch("android.permission.POST_NOTIFICATIONS")
            }
        }
        attached
    }
    // Every resume refreshes the state, which picks up changes made in system settings; pause has
    // nothing to undo.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        onPauseOrDispose { }
    }
    // Remembered so the screen receives the same action lambdas across recompositions.
    val actions = remember(viewModel, context) {
        viewModel.actions(
            onOpenNotificationSettings = { openNotificationSettings(context) },
            onOpenExactAlarmSettings = { openExactAlarmSettings(context) },
        )
    }
    TrainingPlanningScreen(
        state,
        actions,
        modifier,
        remember(nav) { nav::openTrainingProgram },
        remember(nav) { nav::openTrainingLive },
    )
}

private fun TrainingPlanningViewModel.actions(
    onOpenNotificationSettings: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
): TrainingPlanningActions = TrainingPlanningActions(
    ::refresh,
    ::onWeekdayToggled,
    ::onWeekdaysCleared,
    ::onAvailabilitySave,
    ::onRemindersEnabled,
    ::onLeadDaysChosen,
    ::onTimePickerOpened,
    ::onTimePickerDismissed,
    ::onTimeChosen,
    ::onNoticeShown,
    onOpenNotificationSettings,
    onOpenExactAlarmSettings,
)

/** Ouvre les réglages de notification de l'application, ou à défaut sa fiche système. */
private fun openNotificationSettings(context: Context) {
    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        .putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
    // If the notification settings screen cannot be opened, the app details screen is tried
    // instead.
    if (!context.startIntentSafely(intent)) {
        context.startIntentSafely(appDetails(context))
    }
}

/** Ouvre l'autorisation des alarmes exactes (Android 12+), ou à défaut la fiche système. */
private fun openExactAlarmSettings(context: Context) {
    // Below Android 12 this does nothing, since exact alarms need no user grant there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val intent = Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
            .setData(Uri.fromParts("package", context.packageName, null))
        if (!context.startIntentSafely(intent)) {
            context.startIntentSafely(appDetails(context))
        }
    }
}

private fun appDetails(context: Context): Intent =
    Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        .setData(Uri.fromParts("package", context.packageName, null))

/** This set with [weekday] added, or removed when it is already in. */
private fun Set<Int>.toggledWeekday(weekday: Int): Set<Int> = if (weekday in this) this - weekday else this + weekday
