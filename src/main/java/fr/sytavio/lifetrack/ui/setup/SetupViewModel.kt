/*
 * Drives a step-by-step setup wizard (account, profile, goal, targets, precision) from one
 * SetupUiState held in a MutableStateFlow that the UI observes. Field handlers only rewrite form
 * state. onSubmitStep sends the current step to its submit function, which calls the matching
 * repository, and applyStep then either records the error or advances and re-runs refresh. refresh
 * reloads the session, profile, goal, range settings and stored calorie override to work out which
 * steps are done and to fill blank fields. Targets and precision count as done only from steps
 * confirmed in SetupProgressStore, not from stored data.
 */
package fr.sytavio.lifetrack.ui.setup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.BuildConfig
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.auth.AuthRepository
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettingsRepository
import fr.sytavio.lifetrack.data.calorierange.CheatDayMode
import fr.sytavio.lifetrack.data.goal.GoalMode
import fr.sytavio.lifetrack.data.goal.GoalRepository
import fr.sytavio.lifetrack.data.profile.ActivityLevel
import fr.sytavio.lifetrack.data.profile.BmrMethod
import fr.sytavio.lifetrack.data.profile.ProfileRepository
import fr.sytavio.lifetrack.data.profile.ProfileState
import fr.sytavio.lifetrack.data.profile.Sex
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.data.targets.TargetsRepository
import fr.sytavio.lifetrack.sync.ConfigurationValidator
import fr.sytavio.lifetrack.ui.settings.LoginFormState
import fr.sytavio.lifetrack.ui.targets.TargetNumbers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SetupViewModel(
    private val auth: AuthRepository,
    private val profiles: ProfileRepository,
    private val goals: GoalRepository,
    private val targets: TargetsRepository,
    private val range: CalorieRangeSettingsRepository,
    private val progress: SetupProgressStore,
) : ViewModel() {
    /**
     * The initial state shows the account form with the build's default server URL already filled
     * in, so a fresh install can sign in without typing a server.
     */
    private val mutable = MutableStateFlow(
        SetupUiState(account = LoginFormState(true, serverUrl = BuildConfig.DEFAULT_SERVER_URL)),
    )
    val state: StateFlow<SetupUiState> = mutable.asStateFlow()

    /**
     * Loading starts as soon as the ViewModel is created, so the first emitted status already
     * reflects any stored session.
     */
    init {
        refresh()
    }

    /**
     * keepStep is passed to withStatus on both the signed-out and signed-in paths. applyStep
     * passes true after a successful submit, while the init block and account login use the
     * default false.
     */
    fun refresh(keepStep: Boolean = false) {
        mutable.update { it.copy(loading = true) }
        viewModelScope.launch {
            // The stored session is restored and awaited before currentUser() is checked, so a
            // previously signed-in user is seen here.
            auth.restore()
            if (auth.currentUser() == null) {
                // With no user, status becomes only hasAccount=false and no other repository is
                // read.
                mutable.update { it.withStatus(SetupStatus(hasAccount = false), keepStep = keepStep) }
                return@launch
            }
            // Each read keeps only Success values. A Failure becomes null, so that part is treated
            // as not done rather than shown as an error.
            val profileResult = (profiles.profile() as? DataResult.Success)?.value
            val profile = profileResult?.profileOrNull
            val goal = (goals.activeGoal() as? DataResult.Success)?.value
            val rangeSettings = (range.settings() as? DataResult.Success)?.value
            // storedCalories is the calorie target's override value, or null when there is none or
            // the read failed.
            val storedCalories = (targets.targets() as? DataResult.Success)?.value
                ?.get(NutritionTarget.CALORIES)?.overrideValue
            val confirmed = progress.confirmedSteps
            val status = SetupStatus(
                hasAccount = true,
                hasProfile = profile != null,
                hasGoal = goal?.hasGoal == true,
                hasWeight = profile?.currentWeightKg != null,
                hasTargets = SetupStep.TARGETS in confirmed,
                hasPrecision = SetupStep.PRECISION in confirmed,
            )
            // Empty form fields are prefilled from the stored profile and targets.
            mutable.update { current ->
                current.withStatus(status, profile, rangeSettings, keepStep = keepStep).copy(
                    goal = current.goal.copy(
                        currentWeight = current.goal.currentWeight.ifBlank {
                            // ifBlank keeps whatever the user has already typed; only an empty
                            // field takes the stored weight, formatted by TargetNumbers.format.
                            profile?.currentWeightKg?.let(TargetNumbers::format).orEmpty()
                        },
                        hasStoredWeight = status.hasWeight,
                    ),
                    targets = current.targets.copy(
                        selectedMethod = current.targets.selectedMethod ?: profile?.bmrMethodEffective,
                        manualKcal = current.targets.manualKcal.ifBlank {
                            storedCalories?.let(TargetNumbers::format).orEmpty()
                        },
                    ),
                )
            }
            // A calorie suggestion is requested only when the profile result is
            // ProfileState.Configured.
            if (profileResult is ProfileState.Configured) loadSuggestion()
        }
    }

    fun onBack() {
        // previous() gives null on the first step, in which case going back does nothing.
        val previous = mutable.value.step.previous() ?: return
        mutable.update { it.withStep(previous) }
    }

    /**
     * After skipping, onStepEntered runs so that landing on the targets step still fetches a
     * suggestion.
     */
    fun onSkip() {
        if (!mutable.value.canSkipStep) return
        mutable.update { it.skipped() }
        onStepEntered()
    }

    /**
     * Dismissal is written to the progress store and also mirrored in the UI state.
     */
    fun onFinishLater() {
        progress.dismissed = true
        mutable.update { it.copy(dismissed = true) }
    }

    private fun onStepEntered() {
        if (mutable.value.step == SetupStep.TARGETS) loadSuggestion()
    }

    /**
     * Email and server URL are trimmed on every change, while the password is stored exactly as
     * typed.
     */
    fun onEmailChange(value: String) = updateAccount { it.copy(email = value.trim()) }
    fun onPasswordChange(value: String) = updateAccount { it.copy(password = value) }
    fun onServerUrlChange(value: String) = updateAccount { it.copy(serverUrl = value.trim()) }
    fun onToggleServerField() = updateAccount { it.copy(serverFieldVisible = !it.serverFieldVisible) }
    fun onAllowCleartextChange(value: Boolean) = updateAccount { it.copy(allowCleartext = value) }
    fun onTogglePasswordVisibility() = updateAccount { it.copy(passwordVisible = !it.passwordVisible) }

    /**
     * Profile and goal edits go through helpers that also clear the top-level error.
     */
    fun onHeightChange(value: String) = updateProfile { it.copy(heightCm = value) }
    fun onSexChange(value: Sex) = updateProfile { it.copy(sex = value) }
    fun onBirthdateChange(value: String) = updateProfile { it.copy(birthdate = value) }
    fun onActivityLevelChange(value: ActivityLevel) = updateProfile { it.copy(activityLevel = value) }

    fun onGoalModeChange(value: GoalMode) = updateGoal { it.copy(mode = value) }
    fun onCurrentWeightChange(value: String) = updateGoal { it.copy(currentWeight = value) }
    fun onTargetWeightChange(value: String) = updateGoal { it.copy(targetWeight = value) }
    fun onWeeklyRateChange(value: String) = updateGoal { it.copy(weeklyRate = value) }
    fun onTargetDateChange(value: String) = updateGoal { it.copy(targetDate = value) }
    fun onRecordWeighInChange(value: Boolean) = updateGoal { it.copy(recordWeighIn = value) }

    /**
     * The method is applied optimistically with calculating=true. previous is captured before the
     * update, so a failed save restores the old method and shows the message, while success
     * recomputes the suggestion for the new method.
     */
    fun onBmrMethodChange(method: BmrMethod) {
        val previous = mutable.value.targets.selectedMethod
        mutable.update { it.copy(targets = it.targets.copy(selectedMethod = method, calculating = true)) }
        viewModelScope.launch {
            when (val result = profiles.setBmrMethod(method)) {
                is DataResult.Failure -> mutable.update {
                    it.copy(targets = it.targets.copy(selectedMethod = previous, calculating = false), error = result.message)
                }
                is DataResult.Success -> loadSuggestion()
            }
        }
    }

    /**
     * The raw text is kept here; it is only parsed through parsedManual when the targets step is
     * submitted.
     */
    fun onManualCalorieChange(value: String) = mutable.update {
        it.copy(targets = it.targets.copy(manualKcal = value))
    }

    /**
     * Marks the targets form as calculating, then fetches a suggestion. A failure only clears
     * calculating and shows no error. Success hands the calorie value, label, method options and
     * chosen method to withSuggestion.
     */
    private fun loadSuggestion() {
        mutable.update { it.copy(targets = it.targets.copy(calculating = true)) }
        viewModelScope.launch {
            when (val result = targets.suggestion()) {
                is DataResult.Failure -> mutable.update {
                    it.copy(targets = it.targets.copy(calculating = false))
                }
                is DataResult.Success -> mutable.update { current ->
                    val suggestion = result.value
                    current.copy(
                        targets = current.targets.withSuggestion(
                            kcal = suggestion.get(NutritionTarget.CALORIES),
                            label = suggestion.bmrLabel,
                            options = suggestion.methods,
                            method = suggestion.bmrMethod,
                        ),
                    )
                }
            }
        }
    }

    /**
     * The new percentage is passed through the current settings' withinBounds before it is stored.
     */
    fun onPrecisionChange(value: Double) = mutable.update {
        it.copy(precision = it.precision.copy(precisionPct = it.precision.settings.withinBounds(value)))
    }

    fun onCheatDayModeChange(mode: CheatDayMode) = mutable.update {
        it.copy(precision = it.precision.copy(cheatDayMode = mode))
    }

    fun onCheatDayKcalChange(value: String) = mutable.update {
        it.copy(precision = it.precision.copy(cheatDayKcal = value))
    }

    /**
     * The step is read from the state captured before launching, so the submit matches the step
     * shown when the user tapped. saving is raised and any old error cleared before the repository
     * call.
     */
    fun onSubmitStep() {
        val current = mutable.value
        if (!current.canSubmitStep) return
        mutable.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            when (current.step) {
                SetupStep.ACCOUNT -> submitAccount()
                SetupStep.PROFILE -> submitProfile()
                SetupStep.GOAL -> submitGoal()
                SetupStep.TARGETS -> submitTargets()
                SetupStep.PRECISION -> submitPrecision()
            }
        }
    }

    /**
     * A failed login puts its message on the account form's own error, not the top-level error. On
     * success the form is replaced by a fresh one that keeps only the normalized server URL, which
     * drops the typed email and password. A full refresh then recomputes the status.
     */
    private suspend fun submitAccount() {
        val form = mutable.value.account
        when (
            val result = auth.logIn(
                serverUrl = form.serverUrl,
                email = form.email,
                password = form.password,
                allowCleartext = form.allowCleartext,
            )
        ) {
            is LoginResult.Failed -> mutable.update {
                it.copy(account = it.account.copy(error = result.message), saving = false)
            }
            is LoginResult.Success -> {
                mutable.update {
                    it.copy(
                        status = it.status.copy(hasAccount = true),
                        account = LoginFormState(
                            serverUrl = ConfigurationValidator.normalizeServerUrl(form.serverUrl),
                        ),
                        saving = false,
                    )
                }
                refresh()
            }
        }
    }

    /**
     * The profile form is turned into a draft through toDraft, and the save result goes through
     * applyStep.
     */
    private suspend fun submitProfile() {
        val draft = mutable.value.profile.toDraft() ?: return
        applyStep(profiles.save(draft))
    }

    private suspend fun submitGoal() {
        val form = mutable.value.goal
        // When the form yields a weigh-in weight, it is logged before the goal is saved. A logging
        // failure stops the step, so the goal is not saved.
        form.weighInKg()?.let { weight ->
            val logged = goals.logWeight(weight)
            if (logged is DataResult.Failure) {
                mutable.update { it.copy(saving = false, error = logged.message) }
                return
            }
        }
        applyStep(goals.save(form.toDraft() ?: return))
    }

    /**
     * A value is built for every NutritionTarget. Calories take the parsed manual entry, which may
     * be null, and each other target is resubmitted with its current override value. Reading the
     * current targets first is what supplies those other values, so a read failure aborts the
     * step.
     */
    private suspend fun submitTargets() {
        val manual = mutable.value.targets.parsedManual
        val current = when (val result = targets.targets()) {
            is DataResult.Success -> result.value
            is DataResult.Failure -> {
                mutable.update { it.copy(saving = false, error = result.message) }
                return
            }
        }
        val values = NutritionTarget.entries.associateWith { target ->
            if (target == NutritionTarget.CALORIES) manual else current[target].overrideValue
        }
        val saved = targets.save(values)
        // TARGETS is confirmed only on a successful save, and before applyStep, so the refresh it
        // triggers already sees the step as confirmed.
        if (saved is DataResult.Success) progress.confirm(SetupStep.TARGETS)
        applyStep(saved)
    }

    private suspend fun submitPrecision() {
        val form = mutable.value.precision
        // Precision is saved first, and the cheat-day settings are saved only if it succeeds.
        val precisionResult = range.setPrecisionPct(form.effectivePrecision)
        if (precisionResult is DataResult.Failure) {
            mutable.update {
                it.copy(
                    precision = it.precision.copy(blockedByMissingProfile = !it.status.hasProfile),
                    saving = false,
                    error = precisionResult.message,
                )
            }
            return
        }
        val saved = range.setCheatDay(form.effectiveMode, form.parsedCheatKcal)
        // PRECISION is confirmed only on success, before applyStep refreshes the status.
        if (saved is DataResult.Success) progress.confirm(SetupStep.PRECISION)
        applyStep(saved)
    }

    /**
     * On success the state advances first, so onStepEntered sees the new step. refresh(keepStep =
     * true) then recomputes status and prefill, passing keepStep so the step just reached is not
     * reset. On failure the step stays put and the message is shown.
     */
    private fun applyStep(result: DataResult<*>) {
        if (result is DataResult.Failure) {
            mutable.update { it.copy(saving = false, error = result.message) }
        } else {
            mutable.update { it.copy(saving = false).advanced() }
            onStepEntered()
            refresh(keepStep = true)
        }
    }

    /**
     * Account edits do not clear the top-level error, unlike the profile and goal helpers below.
     */
    private fun updateAccount(transform: (LoginFormState) -> LoginFormState) = mutable.update {
        it.copy(account = transform(it.account))
    }

    private fun updateProfile(transform: (ProfileFormState) -> ProfileFormState) = mutable.update {
        it.copy(profile = transform(it.profile), error = null)
    }

    private fun updateGoal(transform: (GoalFormState) -> GoalFormState) = mutable.update {
        it.copy(goal = transform(it.goal), error = null)
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The repositories and the progress store get the application context rather than
                // the passed-in context, so the ViewModel holds no reference to an Activity.
                val app = context.applicationContext
                SetupViewModel(
                    DataModule.authRepository(app),
                    DataModule.profileRepository(app),
                    DataModule.goalRepository(app),
                    DataModule.targetsRepository(app),
                    DataModule.calorieRangeSettingsRepository(app),
                    SetupProgressStore(app),
                )
            }
        }
    }
}
