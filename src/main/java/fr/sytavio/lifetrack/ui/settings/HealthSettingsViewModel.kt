package fr.sytavio.lifetrack.ui.settings

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettingsRepository
import fr.sytavio.lifetrack.data.calorierange.CheatDayMode
import fr.sytavio.lifetrack.data.goal.ActiveGoal
import fr.sytavio.lifetrack.data.goal.GoalMode
import fr.sytavio.lifetrack.data.goal.GoalRepository
import fr.sytavio.lifetrack.data.physiological.FeedingMode
import fr.sytavio.lifetrack.data.physiological.PhysiologicalRepository
import fr.sytavio.lifetrack.data.physiological.PhysiologicalStateKind
import fr.sytavio.lifetrack.data.profile.ActivityLevel
import fr.sytavio.lifetrack.data.profile.BmrMethod
import fr.sytavio.lifetrack.data.profile.ProfileRepository
import fr.sytavio.lifetrack.data.profile.Sex
import fr.sytavio.lifetrack.data.targets.TargetsRepository
import fr.sytavio.lifetrack.ui.setup.GoalFormState
import fr.sytavio.lifetrack.ui.setup.ProfileFormState
import fr.sytavio.lifetrack.ui.targets.TargetNumbers

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the health settings screen: the health profile, the goal and weekly pace, the BMR
 * method, the cheat day and the declared physiological state.
 *
 * Every derived value shown here (BMR method, effective cheat-day settings, physiological state)
 * comes straight from the repositories and is never recomputed in the UI layer. This ViewModel
 * only forwards user input to the repositories and reads the results back out for display.
 *
 * Every repository call is suspending, so each action runs in [viewModelScope] and flips a
 * `saving` flag meanwhile.
 *
 * @param profiles Health profile repository — read + written here.
 * @param goals Goal and weight repository.
 * @param targets Suggested BMR methods.
 * @param range Calorie range settings, including the cheat day.
 * @param physiological Declared physiological states — read + written here; validation happens
 * inside the repository, not here.
 */
class HealthSettingsViewModel(
    private val profiles: ProfileRepository,
    private val goals: GoalRepository,
    private val targets: TargetsRepository,
    private val range: CalorieRangeSettingsRepository,
    private val physiological: PhysiologicalRepository,
) : ViewModel() {
    /**
     * All state changes go through update, so each change is applied atomically against the latest
     * value.
     */
    private val mutable = MutableStateFlow(HealthSettingsUiState())

    /**
     * Observable screen state, read by
     * [HealthSettingsScreen][fr.sytavio.lifetrack.ui.settings.HealthSettingsScreen].
     */
    val state: StateFlow<HealthSettingsUiState> = mutable.asStateFlow()

    /**
     * Loads on creation. onResume skips reloading only while a form is being edited.
     */
    init {
        refresh()
    }

    /**
     * Re-fetches on each appearance, but only when the user is not mid-edit (a yet-unsaved
     * profile, goal or physiological form).
     */
    fun onResume() {
        // Refresh rebuilds the profile form from the stored profile and overwrites goal fields
        // from the active goal, so refreshing mid-edit would throw away typed input.
        val current = mutable.value
        val editing =
            current.editingProfile || current.editingGoal ||
                current.isEditingPhysiological
        if (!editing) {
            refresh()
        }
    }

    /**
     * Re-reads the profile, the active goal, the BMR suggestion, the cheat-day settings and the
     * physiological state.
     */
    fun refresh() {
        // Set before launching so the loading indicator appears at once.
        mutable.update { it.copy(loading = true) }
        viewModelScope.launch {
            // The reads run one after another, and any failure becomes null. Profile, active goal
            // and BMR methods are then cleared, while the profile form and cheat-day fields keep
            // their current values.
            val profile = (profiles.profile() as? DataResult.Success)?.value?.profileOrNull
            val active = (goals.activeGoal() as? DataResult.Success)?.value
            val methods = (targets.suggestion() as? DataResult.Success)?.value
            val cheatSettings = (range.settings() as? DataResult.Success)?.value
            // Kept as a DataResult so that "no declared state" (a null value after Success) can be
            // told apart from a failed read.
            val physio = physiological.state()
            mutable.update { current ->
                current.copy(
                    loading = false,
                    profile = profile,
                    profileForm = profile?.let(ProfileFormState::of) ?: current.profileForm,
                    activeGoal = active,
                    goalForm = seedGoalForm(current.goalForm, active, profile?.currentWeightKg),
                    methods = methods?.methods ?: emptyList(),
                    selectedMethod = profile?.bmrMethodEffective ?: methods?.bmrMethod,
                    cheatMode = cheatSettings?.cheatDayMode ?: current.cheatMode,
                    cheatKcal =
                        cheatSettings?.cheatDayKcal?.toString() ?: current.cheatKcal,
                    // A failed read keeps what was shown, so the section stays in place.
                    physiological = if (physio is DataResult.Success) physio.value else current.physiological,
                )
            }
        }
    }

    // --- Goal form --------------------------------------------------------------------------

    /**
     * Fills the goal form from the active goal, keeping the form's own values where the goal
     * has none. The current weight falls back to the profile's weight, then to the trend weight;
     * when neither is known, a weigh-in has to be recorded with the goal.
     */
    private fun seedGoalForm(
        current: GoalFormState,
        active: ActiveGoal?,
        profileWeightKg: Double?,
    ): GoalFormState {
        val goal = active?.goal
        // The profile weight wins over the trend weight. If both are null the form forces a
        // weigh-in.
        val knownWeightKg = profileWeightKg ?: active?.trendWeightKg
        return current.copy(
            mode = goal?.mode ?: current.mode,
            // Don't clobber a weight the user is typing.
            currentWeight =
                if (current.currentWeight.isNotBlank()) {
                    current.currentWeight
                } else {
                    knownWeightKg?.let(TargetNumbers::format).orEmpty()
                },
            targetWeight = goal?.let { TargetNumbers.format(it.targetWeightKg) } ?: current.targetWeight,
            weeklyRate = goal?.weeklyRateKg?.let(TargetNumbers::format) ?: current.weeklyRate,
            recordWeighIn = knownWeightKg == null,
            hasStoredWeight = knownWeightKg != null,
        )
    }

    fun onGoalModeChange(value: GoalMode) = updateGoalForm { it.copy(mode = value) }

    fun onCurrentWeightChange(value: String) = updateGoalForm { it.copy(currentWeight = value) }

    fun onTargetWeightChange(value: String) = updateGoalForm { it.copy(targetWeight = value) }

    fun onWeeklyRateChange(value: String) = updateGoalForm { it.copy(weeklyRate = value) }

    fun onTargetDateChange(value: String) = updateGoalForm { it.copy(targetDate = value) }

    fun onRecordWeighInChange(value: Boolean) = updateGoalForm { it.copy(recordWeighIn = value) }

    // --- Health profile ---------------------------------------------------------------------

    fun onEditProfile() =
        mutable.update { it.copy(editingProfile = true, profileForm = profileForm(it), error = null) }

    fun onCancelProfile() = mutable.update { it.copy(editingProfile = false, error = null) }

    fun onHeightChange(value: String) = updateProfileForm { it.copy(heightCm = value) }

    fun onSexChange(value: Sex) = updateProfileForm { it.copy(sex = value) }

    fun onBirthdateChange(value: String) = updateProfileForm { it.copy(birthdate = value) }

    fun onActivityLevelChange(value: ActivityLevel) = updateProfileForm { it.copy(activityLevel = value) }

    fun onSaveProfile() {
        // An incomplete or unparsable form returns silently, with no saving flag and no message.
        val draft = mutable.value.profileForm.toDraft() ?: return
        mutable.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            val result = profiles.save(draft)
            mutable.update {
                when (result) {
                    is DataResult.Success ->
                        it.copy(saving = false, editingProfile = false, profile = result.value)
                    is DataResult.Failure ->
                        it.copy(saving = false, error = result.message)
                }
            }
            // Reloads derived values such as the effective BMR method, which depend on the saved
            // profile.
            if (result is DataResult.Success) refresh()
        }
    }

    // --- Goal and weekly pace ---------------------------------------------------------------

    fun onEditGoal() = mutable.update { it.copy(editingGoal = true, error = null) }

    fun onCancelGoal() = mutable.update { it.copy(editingGoal = false, error = null) }

    fun onSaveGoal() {
        // Captured once so the weigh-in and the goal draft come from the same form snapshot.
        val form = mutable.value.goalForm
        val draft = form.toDraft() ?: return
        mutable.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // Record the form's weigh-in first; a failure stops before the goal is saved.
            form.weighInKg()?.let { weigh ->
                when (val result = goals.logWeight(weigh)) {
                    is DataResult.Failure -> {
                        mutable.update { it.copy(saving = false, error = result.message) }
                        // Leaves editingGoal set so the form stays open with the failure message.
                        return@launch
                    }
                    is DataResult.Success -> Unit
                }
            }
            // Reached only when no weigh-in was needed or it succeeded. If this save then fails,
            // the weigh-in is still recorded.
            val result = goals.save(draft)
            mutable.update {
                when (result) {
                    is DataResult.Success ->
                        it.copy(saving = false, editingGoal = false)
                    is DataResult.Failure ->
                        it.copy(saving = false, error = result.message)
                }
            }
            if (result is DataResult.Success) refresh()
        }
    }

    // --- BMR method -------------------------------------------------------------------------

    /**
     * The stored BMR-method choice, applied immediately (no separate save gate): the picked
     * method is shown right away, [HealthSettingsUiState.saving] is set until the write lands, then the screen reloads.
     */
    fun onBmrMethodChange(method: BmrMethod) {
        // The picked method is shown before the write, and saving stays true until the result
        // arrives. The reload happens only on success.
        val previous = mutable.value.selectedMethod
        mutable.update { it.copy(saving = true, selectedMethod = method, error = null) }
        viewModelScope.launch {
            val result = profiles.setBmrMethod(method)
            mutable.update {
                when (result) {
                    is DataResult.Success -> it.copy(saving = false)
                    is DataResult.Failure ->
                        it.copy(saving = false, selectedMethod = previous, error = result.message)
                }
            }
            if (result is DataResult.Success) refresh()
        }
    }

    // --- Cheat day mode ---------------------------------------------------------------------

    fun onCheatModeChange(mode: CheatDayMode) =
        mutable.update { it.copy(cheatMode = mode, error = null) }

    fun onCheatKcalChange(value: String) =
        mutable.update { it.copy(cheatKcal = value, error = null) }

    fun onSaveCheatDay() {
        val state = mutable.value
        // Nothing is sent unless the state's own validity check passes. The mode and kcal sent are
        // the state's derived values, not the raw text.
        if (!state.canSaveCheatDay) return
        val mode = state.cheatModeEffective
        val kcal = state.parsedCheatKcal
        mutable.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // No refresh follows. Instead the stored mode and kcal are written back from the
            // result, and a null kcal shows as an empty field.
            val result = range.setCheatDay(mode, kcal)
            mutable.update {
                when (result) {
                    is DataResult.Success ->
                        it.copy(
                            saving = false,
                            cheatMode = result.value.cheatDayMode,
                            cheatKcal = result.value.cheatDayKcal?.toString() ?: "",
                        )
                    is DataResult.Failure ->
                        it.copy(saving = false, error = result.message)
                }
            }
        }
    }

    // --- Physiological states ---------------------------------------------------------------

    fun onDeclarePhysiological(kind: PhysiologicalStateKind) =
        mutable.update {
            // The form is seeded from the currently declared state, if any, for the chosen kind.
            it.copy(
                physioForm = PhysiologicalFormState.of(kind, it.physiological),
                error = null,
            )
        }

    fun onCancelPhysiological() = mutable.update { it.copy(physioForm = null, error = null) }

    fun onLastPeriodChange(value: String) =
        updatePhysiologicalForm { it.copy(lastPeriodOn = value) }

    fun onDueDateChange(value: String) =
        updatePhysiologicalForm { it.copy(dueDate = value) }

    fun onChildBirthdateChange(value: String) =
        updatePhysiologicalForm { it.copy(childBirthdate = value) }

    fun onFeedingModeChange(value: FeedingMode) =
        updatePhysiologicalForm { it.copy(feedingMode = value) }

    fun onExpressedMilkChange(value: String) =
        updatePhysiologicalForm { it.copy(expressedMilkMlPerDay = value) }

    fun onSavePhysiological() {
        // Without an open form there is nothing to save. An invalid draft also returns silently.
        val form = mutable.value.physioForm ?: return
        val draft = form.toDraft() ?: return
        mutable.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // Validation happens in the repository, and its rejection message is surfaced as
            // error.
            val result = physiological.save(draft)
            mutable.update {
                when (result) {
                    is DataResult.Success ->
                        it.copy(
                            saving = false,
                            physioForm = null,
                            physiological = result.value,
                        )
                    is DataResult.Failure ->
                        it.copy(saving = false, error = result.message)
                }
            }
            if (result is DataResult.Success) refresh()
        }
    }

    fun onEndPhysiological() {
        mutable.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // On success the form is closed and the refresh below reloads the now-ended state.
            val result = physiological.end()
            mutable.update {
                when (result) {
                    is DataResult.Success -> it.copy(saving = false, physioForm = null)
                    is DataResult.Failure -> it.copy(saving = false, error = result.message)
                }
            }
            if (result is DataResult.Success) refresh()
        }
    }

    /**
     * Clears both messages so one that has been shown is not shown again.
     */
    fun onMessageShown() {
        mutable.update { it.copy(error = null, message = null) }
    }

    /**
     * The stored profile wins, so edits from a cancelled session are dropped. With no profile yet,
     * the existing form is reused.
     */
    private fun profileForm(state: HealthSettingsUiState): ProfileFormState =
        state.profile?.let(ProfileFormState::of) ?: state.profileForm

    private fun updateProfileForm(transform: (ProfileFormState) -> ProfileFormState) {
        // Any edit clears a pending failure message.
        mutable.update { it.copy(profileForm = transform(it.profileForm), error = null) }
    }

    private fun updateGoalForm(transform: (GoalFormState) -> GoalFormState) {
        mutable.update { it.copy(goalForm = transform(it.goalForm), error = null) }
    }

    private fun updatePhysiologicalForm(
        transform: (PhysiologicalFormState) -> PhysiologicalFormState,
    ) {
        // Edits are ignored when no physiological form is open.
        mutable.update { state ->
            state.copy(physioForm = state.physioForm?.let(transform), error = null)
        }
    }

    companion object {
        /** Builds the ViewModel with its repositories from [DataModule]. */
        fun factory(context: Context): ViewModelProvider.Factory =
            viewModelFactory {
                // Runs once, when the provider first creates this ViewModel.
                initializer {
                    // The repositories get the application context rather than the passed one,
                    // which may be an Activity that the ViewModel outlives.
                    val appContext = context.applicationContext
                    HealthSettingsViewModel(
                        profiles = DataModule.profileRepository(appContext),
                        goals = DataModule.goalRepository(appContext),
                        targets = DataModule.targetsRepository(appContext),
                        range = DataModule.calorieRangeSettingsRepository(appContext),
                        physiological = DataModule.physiologicalRepository(appContext),
                    )
                }
            }
    }
}
