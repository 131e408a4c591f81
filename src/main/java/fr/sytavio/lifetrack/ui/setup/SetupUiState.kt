package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettings
import fr.sytavio.lifetrack.data.profile.HealthProfile
import fr.sytavio.lifetrack.ui.settings.LoginFormState

/**
 * État de l'assistant de configuration : étape courante, formulaires de chaque étape
 * et indicateurs de chargement, de sauvegarde et de fin.
 */
data class SetupUiState(
    val step: SetupStep = SetupStep.ACCOUNT,
    val status: SetupStatus = SetupStatus(),
    val account: LoginFormState = LoginFormState(true),
    val profile: ProfileFormState = ProfileFormState(),
    val goal: GoalFormState = GoalFormState(),
    val targets: SetupTargetsFormState = SetupTargetsFormState(),
    val precision: PrecisionFormState = PrecisionFormState(),
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    val finished: Boolean = false,
    /** « Plus tard » : le parcours est reporté et se ferme. */
    val dismissed: Boolean = false,
) {
    val steps: List<SetupStep> get() = SetupStep.entries
    // Numéro d'étape à partir de 1, dérivé de l'ordre de l'enum.
    val stepNumber: Int get() = step.ordinal + 1
    /**
     * With five steps, PRECISION shows as 5 of 5.
     */
    val stepCount: Int get() = SetupStep.entries.size

    val isLastStep: Boolean get() = step == SetupStep.entries.last()

    /**
     * Saving blocks every step; otherwise the current step's form decides.
     */
    val canSubmitStep: Boolean
        get() = !saving && when (step) {
            SetupStep.ACCOUNT -> account.canSubmit
            SetupStep.PROFILE -> profile.isComplete
            SetupStep.GOAL -> goal.isComplete
            SetupStep.TARGETS -> targets.isSubmittable
            SetupStep.PRECISION -> precision.isSubmittable
        }

    // Toutes les étapes sauf le compte peuvent être passées, hors sauvegarde en cours.
    val canSkipStep: Boolean get() = step != SetupStep.ACCOUNT && !saving

    /**
     * Same as skipped(): it moves to the next step, or marks the wizard finished after the last
     * one.
     */
    fun advanced(): SetupUiState = skipped()

    fun skipped(): SetupUiState {
        val next = step.next()
        return if (next == null) copy(finished = true, error = null) else copy(step = next, error = null)
    }

    fun withStep(target: SetupStep): SetupUiState = copy(step = target, error = null)

    fun withStatus(
        fresh: SetupStatus,
        profileValue: HealthProfile? = null,
        settings: CalorieRangeSettings? = null,
        keepStep: Boolean = false,
    ): SetupUiState {
        // With keepStep, the user stays where they are. Otherwise they jump to the first
        // unsatisfied step, and stay put when none is left (null).
        val landing = if (keepStep) step else fresh.firstUnsatisfied ?: step
        // A null profileValue or settings keeps the current form, so user edits are not reset.
        return copy(
            step = landing,
            status = fresh,
            profile = profileValue?.let(ProfileFormState::of) ?: profile,
            precision = settings?.let(PrecisionFormState::of) ?: precision,
            loading = false,
            error = null,
        )
    }
}
